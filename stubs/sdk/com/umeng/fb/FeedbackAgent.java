// Stand-in for the Umeng feedback SDK, which can't be had here: only the members the app calls.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng feedback SDK. The feedback service can't be reached, so opening the
 * feedback screen only tells the user so.
 */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "反馈服务暂时无法连接", Toast.LENGTH_SHORT).show();
	}
}
