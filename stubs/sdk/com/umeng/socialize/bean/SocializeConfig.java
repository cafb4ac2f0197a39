// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

/**
 * Stand-in for the Umeng social SDK's configuration: keeps the SSO handlers by request code so
 * onActivityResult can find them. Follow settings are accepted and unused, because no sign-in
 * ever reaches a platform.
 */
public class SocializeConfig {
	private final HashMap<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void addFollow(SHARE_MEDIA platform, String... uids) {
	}

	public void setOauthDialogFollowListener(SocializeListeners.MulStatusListener listener) {
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}
}
