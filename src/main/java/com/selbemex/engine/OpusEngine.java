/*
 * Declares an engine for opus data: two connectUrl overloads, one taking a parameter map, return a
 * boolean, and separate getters return classification, list, detail, detail-data and event beans.
 */
package com.selbemex.engine;

import com.selbemex.pbean.CGuideClassifyInfo;
import com.selbemex.pbean.OpusDetailData;
import com.selbemex.pbean.OpusDetailInfo;
import com.selbemex.pbean.OpusList;
import com.selbemex.pbean.OpusListEvent;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

public interface OpusEngine extends BaseEngine {

	public boolean connectUrl(String url);
	public boolean connectUrl(String url,HashMap<String, String> params);
	public CGuideClassifyInfo getOpusClassify();
	public OpusList getOpusList();
    public OpusDetailInfo getOpusDetail();
    public OpusDetailData getOpusDetailData();
    public OpusListEvent getOpusListEvent();
}
