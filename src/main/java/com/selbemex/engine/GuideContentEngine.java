/*
 * The boolean getGuideContentInfo(url) fetches and the no-argument overload parses, sharing one
 * kept response with interactGuide; getGuideContentInfoByLocal parses any JSON string the caller
 * supplies, such as one saved from getGuideContentStr.
 */
package com.selbemex.engine;

import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

/**
 * 教程详情，以及收藏、关注、点赞、评论等交互
 */
public interface GuideContentEngine extends BaseEngine {

	public boolean getGuideContentInfo(String url);
	public GuideContent getGuideContentInfo();
	// 教程详情的原始json
	public String getGuideContentStr();
	public GuideContent getGuideContentInfoByLocal(String json);

	// 交互请求(POST)，结果由下面的方法解析
	public boolean interactGuide(String url, HashMap<String, String> params);
	public CommonResp collectGuide();
	public CommonResp attentGuide();
	public CommonResp supportGuide();
	public CommonResp commentGuide();
}
