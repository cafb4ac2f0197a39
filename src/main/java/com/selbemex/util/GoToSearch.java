/*
 * Opens ActivitySearch from the given activity, starting it through ActivityHandover.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.view.ActivitySearch;

/**
 * 跳转搜索页
 */
public class GoToSearch {
	public static void gotoSearch(Activity act) {
		Intent intent = new Intent(act, ActivitySearch.class);
		ActivityHandover.startActivity(act, intent);
	}
}
