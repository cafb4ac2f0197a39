// Stand-in for the Umeng update SDK, which can't be had here: only the members the app calls.
package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's download listener (see UmengUpdateAgent).
 */
public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
