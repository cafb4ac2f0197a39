/*
 * Both upRecentInfo overloads return only success and keep the response, so either getter parses
 * whichever request ran last, not a response of its own.
 */
package com.selbemex.engine;

import com.selbemex.pbean.CGuideEditInfo;
import com.selbemex.pbean.CommonResp;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

/**
 * 发布教程：upRecentInfo(url) 获取教程编辑信息(GET)，upRecentInfo(url, params) 提交教程信息(POST)
 */
public interface CreateGuideEngine extends BaseEngine {

	public boolean upRecentInfo(String url);
	public boolean upRecentInfo(String url, HashMap<String, String> params);
	// 提交基本信息的返回
	public CommonResp getUpInfoRep();
	// 编辑教程时获取的教程信息
	public CGuideEditInfo getGuideInfo();
}
