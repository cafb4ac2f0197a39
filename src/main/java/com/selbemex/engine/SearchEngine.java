/*
 * Both guideGuidesInfo overloads also keep the body they return, so getGuideListInfo or
 * getSearchGuidesInfo can parse it afterwards without another request.
 */
package com.selbemex.engine;

import com.selbemex.pbean.GuideListGuideInfo;
import com.selbemex.pbean.SearchGuidesInfo;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

/**
 * 教程列表(GET)、搜索教程(POST)；返回响应体，失败为null
 */
public interface SearchEngine extends BaseEngine {

	public String guideGuidesInfo(String url);
	public String guideGuidesInfo(String url, HashMap<String, String> params);
	public GuideListGuideInfo getGuideListInfo();
	public SearchGuidesInfo getSearchGuidesInfo();
}
