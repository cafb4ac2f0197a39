/*
 * Two-tab screen of guide lists for one theme: a ViewPager holds two FragmentGuides that load the
 * same "url" extra with different "type" arguments, and a RadioGroup above it mirrors the selected
 * page. The "isSaleGuide" extra switches the title and tab labels to the selling-guide set. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, closes the screen when
 * its action arrives. Both the back key and the back button go through judgeFinish, so leaving the
 * last activity opens the main screen instead of exiting.
 */
package com.selbemex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbemex.app.CrafterApp;
import com.selbemex.util.GoToSearch;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.fragment.FragmentGuides;
import com.selbemex.view.mainmodule.FragmentsController;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

public class ActivityTheme extends FragmentActivity implements View.OnClickListener {
	private String url;// 加载的url
	private String theme;// 主题

	private TextView tv_Title;// 标题名称
	/**
	 * 广播接收器
	 */
	private MBroadCastReceiver theReceiver;

	/**
	 * Number of pager pages, also used as the offscreen limit so both fragments stay alive while
	 * switching.
	 */
	private final int TOTAL_COUNT = 2;
	private boolean isSaleGuide = false;// 是否为销售指南
	private RadioGroup mRadioGroup = null;
	private ViewPager mViewPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The init calls below keep this order: initData first because initView reads isSaleGuide
		// and theme, and initTitleView before initView, which sets tv_Title's text.
		setContentView(R.layout.crafter_guides_lists);
		// 加载数据
		initData();
		// 初始化标题
		initTitleView();
		// 初始化布局
		initView();

		// 构造广播
		theReceiver = new MBroadCastReceiver();
		// Finishes this screen whenever the action added below is broadcast; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		// 添加动作，可以添加多个动作
		filter.addAction("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY");
		// 注册广播
		registerReceiver(theReceiver, filter);
	}

	private void initTitleView() {
		tv_Title = (TextView) findViewById(R.id.tv_title);
	}

	protected void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_fragment_guide_list);
		// Checks the first tab before the pager exists; the pager also opens on page 0, so the two
		// agree.
		checkRadioButton(0);
		mViewPager = (ViewPager) findViewById(R.id.vp_theme_content);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				checkRadioButton(position);
			}
		});
		GuidesAdapter guidesAdapter = new GuidesAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(guidesAdapter);
		mViewPager.setOffscreenPageLimit(TOTAL_COUNT);
		
		// For selling guides the tabs read materials and finished goods, matching the "material"
		// and "goods" types the adapter passes; otherwise the theme extra becomes the title.
		if (isSaleGuide) {
			tv_Title.setText(R.string.title_selling_guides);
			((RadioButton) findViewById(R.id.rbtn_activity_theme_hot)).setText("材料包");
			((RadioButton) findViewById(R.id.rbtn_activity_theme_new)).setText("成品");
		} else {
			tv_Title.setText(theme);
		}

		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.ib_search).setOnClickListener(this);
		
		findViewById(R.id.rbtn_activity_theme_hot).setOnClickListener(this);
		findViewById(R.id.rbtn_activity_theme_new).setOnClickListener(this);
	}
	
	/**
	 * @param position 选中的Radio位置
	 */
	private void checkRadioButton(int position) {
		// Checks only the child at position and colours it dark orange, unchecking the rest and
		// colouring them white; every child of the group is cast to RadioButton.
		int count = mRadioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
			if (i == position) {
				rb.setChecked(true);
				rb.setTextColor(getResources().getColor(R.color.dark_orange));
			} else {
				rb.setChecked(false);
				rb.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			judgeFinish();
			break;
		case R.id.ib_search:
			GoToSearch.gotoSearch(this);
			break;
		case R.id.rbtn_activity_theme_hot:
			checkRadioButton(0);
			// Tab clicks set both the radio state and the page; when the page changes,
			// onPageSelected calls checkRadioButton again with the same index.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rbtn_activity_theme_new:
			checkRadioButton(1);
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private void initData() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		theme = intent.getStringExtra("theme");
		isSaleGuide = intent.getBooleanExtra("isSaleGuide", false);
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getCanonicalName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getCanonicalName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (theReceiver != null) {
			unregisterReceiver(theReceiver);
		}
		super.onDestroy();
	}

	private class MBroadCastReceiver extends BroadcastReceiver {
		public MBroadCastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action finishes the screen; any other intent is ignored.
			if ("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY".equals((intent.getAction()))) {
				finish();
			}
		}
	}

	/**
	 * 判断finish 效果（主模块退出后的逻辑跳转）
	 */
	public void judgeFinish() {
		// Stack size comes from CrafterApp. With 1 or fewer activities, for example this screen
		// opened alone, FragmentsController is started before finishing so the app does not simply
		// close.
		int judge = ((CrafterApp) getApplication()).getActivityStackSize();
		if (judge > 1) {
			finish();
		} else {
			// 先跳转首页，再结束当前界面
			Intent toMain = new Intent(ActivityTheme.this, FragmentsController.class);
			startActivity(toMain);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here and routed through judgeFinish, the same path as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			judgeFinish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private class GuidesAdapter extends FragmentStatePagerAdapter {
		public GuidesAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			// Both pages load the same url and differ only in "type". Position 0 is "hot" or
			// "material" (the tab rbtn_activity_theme_hot, "材料包" for sale guides), position 1 is
			// "new" or "goods". getCount keeps positions to 0 and 1, so null is never returned.
			if (0 == position) {// hot or material
				fragment = new FragmentGuides();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				if (isSaleGuide) {
					bundle.putString("type", "material");
				} else {
					bundle.putString("type", "hot");
				}
				fragment.setArguments(bundle);
			} else if (position == 1) {// new or goods
				fragment = new FragmentGuides();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				if (isSaleGuide) {
					bundle.putString("type", "goods");
				} else {
					bundle.putString("type", "new");
				}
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
			// Both overrides only delegate to FragmentStatePagerAdapter, which saves and restores
			// fragment state as pages are created and removed.
			return super.instantiateItem(container, position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
}
