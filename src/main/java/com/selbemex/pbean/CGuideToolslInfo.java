package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 创建教程的工具
 */
public class CGuideToolslInfo extends BaseBean{
}
