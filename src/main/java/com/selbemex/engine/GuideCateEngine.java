/*
 * getGuideCateInfo fetches and keeps a response; getGuideCateCateInfo then parses it into
 * GuideCatesInfo.
 */
package com.selbemex.engine;

import com.selbemex.pbean.GuideCatesInfo;
import com.selbemex.view.base.BaseEngine;

/**
 * 教程分类
 */
public interface GuideCateEngine extends BaseEngine {

	public boolean getGuideCateInfo(String url);
	public GuideCatesInfo getGuideCateCateInfo();
}
