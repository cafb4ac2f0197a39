// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng social SDK's Sina Weibo SSO handler.
 */
public class SinaSsoHandler extends UMSsoHandler {
	@Override
	public int getRequestCode() {
		return 5650;
	}
}
