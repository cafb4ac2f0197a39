package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 绑定结果
 */
public class BindingResp extends BaseBean{
}
