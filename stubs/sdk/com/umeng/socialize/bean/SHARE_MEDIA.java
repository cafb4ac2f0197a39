// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform enum (only the platforms the app names).
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, DOUBAN
}
