package com.selbemex.pbean.notification;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 推送数据
 */
public class NotificationPushOrder extends BaseBean{
}
