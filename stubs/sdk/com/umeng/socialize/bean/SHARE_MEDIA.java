package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform enum (only the platforms the app names).
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, DOUBAN
}
