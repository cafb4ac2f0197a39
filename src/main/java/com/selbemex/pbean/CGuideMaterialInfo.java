package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 创建教程的材料
 */
public class CGuideMaterialInfo extends BaseBean{
}
