/*
 * Opens ActivityOpusDetail through ActivityHandover with the work's id under the opus_id key, a
 * different key from the guideId used for guides.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.view.ActivityOpusDetail;

/**
 * 打开作品详情
 */
public class OpenOpusTools {
	public static void openOpus(Activity act, String opusId) {
		Intent intent = new Intent(act, ActivityOpusDetail.class);
		intent.putExtra("opus_id", opusId);
		ActivityHandover.startActivity(act, intent);
	}
}
