/*
 * Runs a subclass's runOnUiThread on the main thread after a delay, posting through one Handler
 * shared by every instance.
 */
package com.selbemex.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务：等待指定毫秒后在UI线程执行 runOnUiThread()
 */
public abstract class DelayTask {
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread calls execute.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 延时到达后在UI线程执行
	 */
	protected abstract void runOnUiThread();

	/**
	 * @param delayMillis 延时毫秒数
	 */
	public void execute(long delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread();
			}
		}, delayMillis);
	}
}
