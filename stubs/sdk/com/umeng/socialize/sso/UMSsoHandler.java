// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the Umeng social SDK's SSO handler: it would finish a platform sign-in from the
 * platform app's activity result. No sign-in is ever started here, so there is nothing to finish.
 */
public abstract class UMSsoHandler {
	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
