/*
 * Serializable base for data beans that only adds a transient slideView slot for the list row
 * showing the item.
 */
package com.selbemex.view.base;

import com.selbemex.view.ui.SlideView;

import java.io.Serializable;

/**
 * 描述: 所有实体类的父类
 */
public class BaseBean implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * 列表中显示该条数据的可滑动条目（只在客户端使用，不参与序列化）
     */
    public transient SlideView slideView;

}
