/*
 * Data holder for a push payload with a url, a name and the notification and notificationdes
 * strings; all four are plain string fields with matching getters and setters, null until set.
 */
package com.selbemex.pbean.notification;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 推送数据
 */
public class NotificationPushGcate extends BaseBean{

	private String url;
	private String name;
	private String notification;
	private String notificationdes;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
