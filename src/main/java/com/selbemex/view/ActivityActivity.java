package com.selbemex.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbemex.GloableParams;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.Login;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.base.BaseFragmentActivity;
import com.selbemex.view.fragment.FragmentActivityToAll;
import com.selbemex.view.fragment.FragmentActivityToMe;
import com.wowsai.crafter4Android.qz.R;

/**
 * 动态主模块
 * 
 */
public class ActivityActivity extends BaseFragmentActivity {

	/** 动态接口类型,不同的界面请求不同的动态接口 */
	public static final int ACTIVITY_TYPE_ALL = 0;// 查看所有好友和自己的全部动态
	public static final int ACTIVITY_TYPE_FRIEND = 1;// 查看好友动态

	private RadioGroup mRadioGroup;
	private RadioButton buttonCallMe;
	
	private ViewPager vp_activity;// 显示切换页面
	
	private NotificationBroadCastReceiver notifiReceiver; // 通知的广播接收者
	
	/** 未读@我的数 */
	public int noReadCountMe;
	
	private TextView tv_moduleTitle;
	/** 总页面数 */
	private final int TOTAL_COUNT = 3;
	/** 当前页面位置 */
	private int currentPosition = 0;
	
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_activity1);
	}

	@Override
	protected void initData() {
		// 动态,实现可根据别的模块的跳转而直接进入相应的页面
		notifiReceiver = new NotificationBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.selbemex.BroadCastAction.GETUI_ACTION");
		// Registered here and unregistered in onDestroy. The null check there covers the case
		// where this line was never reached.
		registerReceiver(notifiReceiver, intentFilter);
		// Either extra opens page 2 (@我的) directly. vp_activity must already exist, so initView
		// has to run before initData.
		if (getIntent().getBooleanExtra("needJump", false) || getIntent().getBooleanExtra("notification_from_notification", false)) {
			vp_activity.setCurrentItem(2);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles the same jump when the activity is reused. setIntent is not called, so
		// getIntent() still returns the first intent.
		if (intent.getBooleanExtra("needJump", false)|| intent.getBooleanExtra("notification_from_notification", false)) {
			vp_activity.setCurrentItem(2);
		}
		super.onNewIntent(intent);
	}
	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		findViewById(R.id.top_image_right).setOnClickListener(this);
		//设置radiobutton监听
		int size = mRadioGroup.getChildCount();
		// Every child of the group is cast to RadioButton. Selection is driven by these clicks and
		// checkRadioButton, not by a group check listener.
		for(int i = 0; i < size; i++) {
			 RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
			 rb.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbtn_activity_all:
			// Each radio's index must equal its page index, because both calls use the same
			// number.
			checkRadioButton(0);
			vp_activity.setCurrentItem(0);
			break;
		case R.id.rbtn_activity_friend:
			checkRadioButton(1);
			vp_activity.setCurrentItem(1);
			break;
		case R.id.rbtn_activity_call_me:
			checkRadioButton(2);
			vp_activity.setCurrentItem(2);
			break;
			case R.id.top_image_left:
				judgeFinish(); 
				break;	
			case R.id.top_image_right: 
				Intent intent = new Intent();
				intent.setClass(context, ActivitySearch.class);
				ActivityHandover.startActivity((Activity)context, intent);
				break;	
		}
	}

	@Override
	protected void initTitleView() {
		ImageView iv_topLeft = (ImageView) findViewById(R.id.top_image_left);
		ImageView imageRight =(ImageView)findViewById(R.id.top_image_right);
		tv_moduleTitle = (TextView) findViewById(R.id.tv_top_common_title);
		iv_topLeft.setVisibility(View.VISIBLE);
		iv_topLeft.setVisibility(View.VISIBLE);
		tv_moduleTitle.setText("全部动态");
	}

	@Override
	protected void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_activty_fun);
		buttonCallMe = (RadioButton) mRadioGroup.findViewById(R.id.rbtn_activity_call_me);
		
		checkRadioButton(0);
		vp_activity = (ViewPager) findViewById(R.id.vp_activity_activity);
		ActivityAdapter activityAdapter = new ActivityAdapter(getSupportFragmentManager());
		vp_activity.setAdapter(activityAdapter);
		// A limit of 3 with 3 pages keeps every page's fragment alive, so pages are not rebuilt
		// while swiping.
		vp_activity.setOffscreenPageLimit(TOTAL_COUNT);
		vp_activity.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				checkRadioButton(position);
				if(position == 0) {
					
					tv_moduleTitle.setText("全部动态");
				} else if(1 == position){
					// Pages 1 and 2 need a logged-in user. Opening login does not stop the page
					// switch, and the title is still set.
					if(!GloableParams.isOnLine()) {
						Login.gotoLogin(ActivityActivity.this, false);
					}
					tv_moduleTitle.setText("好友动态");
					} else {
						if(!GloableParams.isOnLine()) {
							Login.gotoLogin(ActivityActivity.this, false);
						}
						tv_moduleTitle.setText("@我的");
					}
				}
	
			@Override
			public void onPageScrollStateChanged(int arg0) {}});
	}
	@Override
	protected void layout() {

	}
	
	/*
	 * 设置radiobutton的选中状态和字体颜色
	 * */
	private void checkRadioButton(int position) {
		// Checked state and text color are set by hand for every child. A position outside
		// 0..size-1 leaves all of them unchecked and white.
		int size = mRadioGroup.getChildCount();
		for(int i = 0; i < size; i++) {
			 RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
			if(i == position) {
				rb.setChecked(true);
				rb.setTextColor(context.getResources().getColor(R.color.dark_orange));
			}else {
				rb.setChecked(false);
				rb.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
	}

	@Override
	protected void stopTask() {
	}
	private class ActivityAdapter  extends FragmentStatePagerAdapter {

		public ActivityAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment;
			if(position == ACTIVITY_TYPE_ALL) {
				fragment = new FragmentActivityToAll();
				Bundle bundle = new Bundle();
				// The app version name is added to the first two request URLs only. The @我的 URL
				// carries none.
				bundle.putString("constantUrl", "http://www.crafts.example/index.php?m=Mobq_notice&a=dynamic&versions="+ Utils.getAppVersionName(context));
				bundle.putInt("activityType", ACTIVITY_TYPE_ALL);
				fragment.setArguments(bundle);
			} else if (1 == position) {
				fragment = new FragmentActivityToAll();
				Bundle bundle = new Bundle();
				bundle.putString("constantUrl", "http://www.crafts.example/index.php?m=Mobq_notice&a=friends&versions="+ Utils.getAppVersionName(context));
				bundle.putInt("activityType", ACTIVITY_TYPE_FRIEND);
				fragment.setArguments(bundle);
			} else {
				fragment = new FragmentActivityToMe();
				Bundle bundle = new Bundle();
				bundle.putString("constantUrl", "http://www.crafts.example/index.php?m=Mobq_notice&a=tome");
				fragment.setArguments(bundle);
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			return TOTAL_COUNT;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	/**
	 * 更新"@我的"未读数的提示
	 * */

	public void initTitleData() {
		// Zero shows the plain label. A count of 5 shows the label followed by "(5)".
		noReadCountMe = GloableParams.noReadCountMe;
		// 用户未读"@我的"数目的提示
		if (0 != noReadCountMe) {
			buttonCallMe.setText(getString(R.string.activity_call_me) + "(" + noReadCountMe + ")");
		} else {
			buttonCallMe.setText(getString(R.string.activity_call_me));
		}
	}
	
	/**
	 * 此广播为个推的服务回调消息广播的响应者，用于实时更新
	 */
	private class NotificationBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) { 
			// Reads the shared global count, not the broadcast's extras, so whatever set
			// GloableParams.noReadCountMe must do so before sending.
			noReadCountMe = GloableParams.noReadCountMe;
			// 用户未读"@我的"数目的提示
			if (0 != noReadCountMe) {
				buttonCallMe.setText(getString(R.string.activity_call_me) + "(" + noReadCountMe + ")");
			} else {
				buttonCallMe.setText(getString(R.string.activity_call_me));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (notifiReceiver != null) {
			unregisterReceiver(notifiReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Refreshes on every resume, because the receiver only updates the label for broadcasts
		// that arrive while this activity exists.
		initTitleData();
		super.onResume();
	}
/**
 * 
 * 获得当前页面位置
 * */
	public int getCurrentPosition() {
		return currentPosition;
	}
	
}
