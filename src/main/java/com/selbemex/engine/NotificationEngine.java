/*
 * requestNotifications keeps one response; getCommonData and getPersonalLetterData each parse that
 * same body, so the caller picks one per URL.
 */
package com.selbemex.engine;

import com.selbemex.data.CommentData;
import com.selbemex.data.PersonalLetterData;
import com.selbemex.view.base.BaseEngine;

/**
 * 消息：私信、评论、回复
 */
public interface NotificationEngine extends BaseEngine {

	public boolean requestNotifications(String url);
	public CommentData getCommonData();
	public PersonalLetterData getPersonalLetterData();
}
