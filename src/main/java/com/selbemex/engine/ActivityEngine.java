/*
 * requestActivityInfo fetches and keeps one response; the caller then picks getActivityToAllInfo
 * or getActivityToMeInfo, both parsing that same kept body.
 */
package com.selbemex.engine;

import com.selbemex.pbean.ActivityToAllInfo;
import com.selbemex.pbean.ActivityToMeInfo;
import com.selbemex.view.base.BaseEngine;

/**
 * 动态（全部动态、好友动态、@我的）
 */
public interface ActivityEngine extends BaseEngine {

	public boolean requestActivityInfo(String url);
	public ActivityToAllInfo getActivityToAllInfo();
	public ActivityToMeInfo getActivityToMeInfo();
}
