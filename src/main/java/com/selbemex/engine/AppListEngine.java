/*
 * requestAppsInfo fetches and keeps a response, which getAppsInfo afterwards parses into AppsInfo.
 */
package com.selbemex.engine;

import com.selbemex.pbean.AppsInfo;
import com.selbemex.view.base.BaseEngine;

/**
 * 精美应用列表
 */
public interface AppListEngine extends BaseEngine {

	public boolean requestAppsInfo(String url);
	public AppsInfo getAppsInfo();
}
