/*
 * A small working replacement of the SlidingMenu library's SlidingFragmentActivity
 * (com.jeremyfeinstein.slidingmenu), which is not served on Maven Central: a support-v4
 * FragmentActivity whose content sits in a SlidingMenu above a menu, with only the members the
 * app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * setContentView puts the layout above, setBehindContentView puts it in the menu. Both are in the
 * window from the start, so fragments can be committed into either.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(LayoutInflater.from(this).inflate(layoutResID, mSlidingMenu, false));
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(LayoutInflater.from(this).inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		if (mSlidingMenu.isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mSlidingMenu.showMenu(true);
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}
}
