/*
 * connectUrl fetches and keeps a response, and getRankingDetailData then parses that kept
 * response, so the two are called in that order.
 */
package com.selbemex.engine;

import com.selbemex.pbean.ActivityRankingDetailData;
import com.selbemex.view.base.BaseEngine;

/**
 * 排行详情（教程排行、达人排行）
 */
public interface ActivityCourserDetailEngine extends BaseEngine {

	public boolean connectUrl(String url);
	public ActivityRankingDetailData getRankingDetailData();
}
