/*
 * connectUrl fetches and keeps one response; the caller then picks getHomeData or getTopicData,
 * both parsing that same body.
 */
package com.selbemex.engine;

import com.selbemex.pbean.FragmentHomeData;
import com.selbemex.pbean.FragmentTopicData;
import com.selbemex.view.base.BaseEngine;

/**
 * 首页甄选、专题
 */
public interface HomeFragmentEngine extends BaseEngine {

	public boolean connectUrl(String url);
	public FragmentHomeData getHomeData();
	public FragmentTopicData getTopicData();
}
