package com.selbemex.pbean;

/** 
 * 描述: 排行榜第二层的条目
 */
public class FragmentRankingBean {
}
