/*
 * Holds three lists, scores, hot and ren, that share the element type FragmentRankingBean, so the
 * field chosen, not the element class, tells which list an entry belongs to. Lists are stored as
 * passed and may be null, since neither constructor checks them.
 */
package com.selbemex.pbean;

import java.util.List;

/** 
 * 描述: 排行榜第二层data
 */
public class FragmentRankingData{
	private List<FragmentRankingBean> scores;
	private List<FragmentRankingBean> hot;
	private List<FragmentRankingBean> ren;
	public FragmentRankingData() {
		super();
	}
	public FragmentRankingData(List<FragmentRankingBean> scores,
							   List<FragmentRankingBean> hot, List<FragmentRankingBean> ren) {
		super();
		this.scores = scores;
		this.hot = hot;
		this.ren = ren;
	}
	public List<FragmentRankingBean> getScores() {
		return scores;
	}
	public void setScores(List<FragmentRankingBean> scores) {
		this.scores = scores;
	}
	public List<FragmentRankingBean> getHot() {
		return hot;
	}
	public void setHot(List<FragmentRankingBean> hot) {
		this.hot = hot;
	}
	public List<FragmentRankingBean> getRen() {
		return ren;
	}
	public void setRen(List<FragmentRankingBean> ren) {
		this.ren = ren;
	}

}
