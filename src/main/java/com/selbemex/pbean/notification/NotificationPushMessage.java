/*
 * Data holder for a message push payload: the msgtoid and msgfromid strings, a type, a total, a
 * list of strings in data and the notification texts, all stored and returned unchanged by plain
 * accessors.
 */
package com.selbemex.pbean.notification;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 推送数据
 */
public class NotificationPushMessage extends BaseBean{

	private String msgtoid;
	private String msgfromid;
	private String type;
	/**
	 * Kept as a String, so callers must parse it before using it as a number.
	 */
	private String total;
	/**
	 * getData returns this same list reference, so changes made through it show here.
	 */
	private List<String> data;
	private String notification;
	private String notificationdes;

	public String getMsgtoid() {
		return msgtoid;
	}
	public void setMsgtoid(String msgtoid) {
		this.msgtoid = msgtoid;
	}
	public String getMsgfromid() {
		return msgfromid;
	}
	public void setMsgfromid(String msgfromid) {
		this.msgfromid = msgfromid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public List<String> getData() {
		return data;
	}
	public void setData(List<String> data) {
		this.data = data;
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
