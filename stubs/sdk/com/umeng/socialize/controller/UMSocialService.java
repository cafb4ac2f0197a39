// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng social SDK's service (share, platform sign-in, friends, sign-out).
 * No platform can be reached: every share, sign-in and friends fetch reports failure through the
 * listener the caller gives, with a status other than 200 (the SDK's success code).
 */
public class UMSocialService {
	/** status reported when the platform service can't be reached */
	private static final int STATUS_NOT_REACHED = -103;
	private static final String TAG = "UMSocialService";

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private UMImage shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	/**
	 * Opens the share board. No platform is reachable, so the share fails at once.
	 */
	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		Log.d(TAG, "share not reached: " + shareContent + " " + (shareMedia == null ? "" : shareMedia.getUrl()));
		listener.onStart();
		listener.onComplete(null, STATUS_NOT_REACHED, entity);
	}

	/**
	 * Signs in on a platform. The platform can't be reached, so the listener gets onError.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException(platform + " sign-in service not reached"), platform);
	}

	/**
	 * Removes a platform's sign-in. None was ever kept; the service can't confirm, so it reports
	 * failure.
	 */
	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(STATUS_NOT_REACHED, entity);
	}

	public void getFriends(Context context, SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform) {
		listener.onStart();
		listener.onComplete(STATUS_NOT_REACHED, null);
	}

	/**
	 * Opens the account centre (bound platforms). It lives on the service, which can't be reached.
	 */
	public void openUserCenter(Context context, int flags) {
		Toast.makeText(context, "分享服务暂时无法连接", Toast.LENGTH_SHORT).show();
	}
}
