/*
 * Holds one push-notification payload as a plain data bean: a pushtype string plus eleven payload
 * objects, one for each jump target such as message, course, member, event, topic, home page,
 * portfolio or purchase. Each accessor only reads or stores the field reference, with no
 * validation or defaults. Nothing in this class links the pushtype value to which payload field is
 * filled, so readers must null-check the field they need.
 */
package com.selbemex.pbean.notification;

import com.selbemex.view.base.BaseBean;

/**
 * 友盟推送数据实体
 */
public class NotificationPush extends BaseBean{
	/**
	 * 推送消息类型
	 */
	private String pushtype;
	/**
	 * 消息
	 */
	private NotificationPushMessage message;
	/**
	 * 课程
	 */
	private NotificationPushCourse course;
	/**
	 * 会员
	 */
	private NotificationPushMember member;
	/**
	 * 活动
	 */
	private NotificationPushEvent event;
	/**
	 * 帖子详情
	 */
	private NotificationPushTopic topic;
	/**
	 * 跳转课程
	 */
	private NotificationPushGcate gcate;
	/**
	 * 跳转名人堂列表
	 */
	private NotificationPushTop topren;
	/**
	 * 跳转课程列表
	 */
	private NotificationPushTop topcourse;
	/**
	 * 跳转首页
	 */
	private NotificationPushHome home;
	/**
	 * 跳转作品集页面
	 */
	private NotificationPushOpus opus;
	/**
	 * 跳转购买
	 */
	private NotificationPushOrder order;
	/**
	 * Returns the type string exactly as stored; it stays null until setPushtype is called, since
	 * no default is assigned.
	 */
	public String getPushtype() {
		return pushtype;
	}
	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}
	public NotificationPushMessage getMessage() {
		return message;
	}
	public void setMessage(NotificationPushMessage message) {
		this.message = message;
	}
	public NotificationPushCourse getCourse() {
		return course;
	}
	public void setCourse(NotificationPushCourse course) {
		this.course = course;
	}
	public NotificationPushMember getMember() {
		return member;
	}
	public void setMember(NotificationPushMember member) {
		this.member = member;
	}
	public NotificationPushEvent getEvent() {
		return event;
	}
	public void setEvent(NotificationPushEvent event) {
		this.event = event;
	}
	public NotificationPushTopic getTopic() {
		return topic;
	}
	public void setTopic(NotificationPushTopic topic) {
		this.topic = topic;
	}
	public NotificationPushGcate getGcate() {
		return gcate;
	}
	public void setGcate(NotificationPushGcate gcate) {
		this.gcate = gcate;
	}
	/**
	 * topren and topcourse share the NotificationPushTop type, so one payload shape serves both
	 * the hall-of-fame list jump and the course list jump; only the field it sits in tells them
	 * apart.
	 */
	public NotificationPushTop getTopren() {
		return topren;
	}
	public void setTopren(NotificationPushTop topren) {
		this.topren = topren;
	}
	public NotificationPushTop getTopcourse() {
		return topcourse;
	}
	public void setTopcourse(NotificationPushTop topcourse) {
		this.topcourse = topcourse;
	}
	public NotificationPushHome getHome() {
		return home;
	}
	public void setHome(NotificationPushHome home) {
		this.home = home;
	}
	public NotificationPushOpus getOpus() {
		return opus;
	}
	public void setOpus(NotificationPushOpus opus) {
		this.opus = opus;
	}
	public NotificationPushOrder getOrder() {
		return order;
	}
	public void setOrder(NotificationPushOrder order) {
		this.order = order;
	}
	
}
