/*
 * Data holder for a push payload carrying an id plus the notification and notificationdes strings,
 * each stored and returned unchanged by plain accessors and null until set.
 */
package com.selbemex.pbean.notification;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 推送数据
 */
public class NotificationPushOpus extends BaseBean{

	private String id;
	private String notification;
	private String notificationdes;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNotification() {
		return notification;
	}
	public void setNotification(String notification) {
		this.notification = notification;
	}
	public String getNotificationdes() {
		return notificationdes;
	}
	public void setNotificationdes(String notificationdes) {
		this.notificationdes = notificationdes;
	}

}
