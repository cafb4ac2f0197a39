package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 编辑精选
 */
public class FeatruedInfo extends BaseBean{
}
