/*
 * Sets the share text and image on the given UMSocialService, opens its share panel, and shows a
 * toast with the outcome when posting completes.
 */
package com.selbemex.util;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 分享教程/作品
 */
public class ShareUtil {
	/**
	 * @param type 1:教程 0:作品
	 */
	public static void share(UMSocialService mController, final Activity act, String url, String title,
			String imgUrl, int type) {
		// Any type other than 1 gets the work heading, not only 0.
		String head = type == 1 ? "分享一个手工教程：" : "分享一个手工作品：";
		mController.setShareContent(head + title + " " + url);
		mController.setShareMedia(new UMImage(act, imgUrl));
		mController.openShare(act, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only code 200 counts as success; every other code shows the failure toast.
				Utils.showToastReal(act, eCode == 200 ? "分享成功" : "分享失败", Toast.LENGTH_SHORT);
			}
		});
	}
}
