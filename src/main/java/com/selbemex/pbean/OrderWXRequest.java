package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 微信支付请求
 */
public class OrderWXRequest extends BaseBean{
}
