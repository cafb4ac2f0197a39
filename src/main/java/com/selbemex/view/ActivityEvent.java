/*
 * Shows one event as two swipeable pages, a brief page and a work-list page, held in a ViewPager
 * and kept in step with a RadioGroup tab bar. onCreate sets the layout, finds the title views,
 * builds the pager, reads the event id, status and name from the launching Intent, then hooks up
 * the back button. The pager adapter gives each page a Bundle with the event id and status, and
 * keeps weak references to both page fragments. When a page is selected, the listener uses those
 * references to call popBottomButton on that page. The back key returns to the main screen when
 * this is the only activity on the stack, and Umeng page tracking runs between onResume and
 * onPause.
 */
package com.selbemex.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbemex.app.CrafterApp;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.fragment.FragmentEventBreif;
import com.selbemex.view.fragment.FragmentEventOpuslist;
import com.selbemex.view.mainmodule.FragmentsController;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.lang.ref.WeakReference;

/**
 * 活动页面,包括活动要求和活动作品列表
 *
 */
public class ActivityEvent extends FragmentActivity implements
		View.OnClickListener{
	private String eventId,eventName;
	private int eventStaus;
	/**
	 * Page count the adapter reports; positions 0 and 1 are the brief page and the work-list page.
	 */
	private final int TOTAL_COUNT = 2;
	private ImageButton ib_back;
	private TextView tv_Title;
	/**
	 * Set in GuidesAdapter.instantiateItem, which also covers fragments the pager restores from
	 * saved state without passing through getItem.
	 */
	private WeakReference<BaseFragment> eventBreifFragment = null;
	/**
	 * Weak so the activity does not keep a fragment the state adapter has released; get() may
	 * return null.
	 */
	private WeakReference<BaseFragment> eventOpusListFragment = null;
	private RadioGroup mRadioGroup = null;
	private ViewPager mViewPager = null;
	/**
	 * 创建活动页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitleView and initView look up their views.
		setContentView(R.layout.crafter_event);
		initTitleView();
		initView();
		// Runs after initTitleView because it writes the event name into tv_Title.
		initData();
		setListener();
	}
	
	/*
	 * 设置监听器
	 */
	private void setListener() {
		ib_back.setOnClickListener(this);
	}

	/**
	 * 获取头部控件
	 */
	private void initTitleView()
	{
		tv_Title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
	}
	/**
	 * 初始化控件
	 */
	protected void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_fragment_event);
		// Highlights the first tab before the pager exists, to match the pager's starting item 0.
		checkRadioButton(0);
		mViewPager = (ViewPager) findViewById(R.id.vp_opus);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
				checkRadioButton(position);
				if(position==0){
					if(eventBreifFragment!=null){
						// This cast holds because position 0 is always a FragmentEventBreif, as
						// getItem and instantiateItem record it.
						FragmentEventBreif eventBreif = (FragmentEventBreif) eventBreifFragment.get();
						if(eventBreif!=null){
							eventBreif.popBottomButton();
						}
					}
				}else if(1==position){
					if(eventOpusListFragment!=null){
						FragmentEventOpuslist eventOpuslist = (FragmentEventOpuslist) eventOpusListFragment.get();
						if(eventOpuslist!=null){
							eventOpuslist.popBottomButton();
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		GuidesAdapter guidesAdapter = new GuidesAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(guidesAdapter);
		// With a limit of 2 and only two pages, both pages stay in the pager's range, so swiping
		// does not destroy either one.
		mViewPager.setOffscreenPageLimit(2);
		findViewById(R.id.rbt_fragment_event_opus_breif).setOnClickListener(this);
		findViewById(R.id.rbt_fragment_event_opus_list).setOnClickListener(this);
	}
	
	private class GuidesAdapter extends FragmentStatePagerAdapter {
		
		public GuidesAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment baseFragment = null;
			Bundle bundle = new Bundle();
			// Every page gets the same two arguments; status goes in as a string, so status 3
			// becomes "3".
			bundle.putString("activity_id", eventId);
			bundle.putString("activity_status", "" + eventStaus);
			if (position == 0) {
				baseFragment = new FragmentEventBreif();
				eventBreifFragment = new WeakReference<BaseFragment>(baseFragment);
			} else if (1 == position) {
				baseFragment = new FragmentEventOpuslist();
				eventOpusListFragment = new WeakReference<BaseFragment>(baseFragment);
			}
			// getCount limits positions to 0 and 1, so baseFragment is always set by one of the
			// branches above.
			baseFragment.setArguments(bundle);
			return baseFragment;
		}
		@Override
		public int getCount() {
			return TOTAL_COUNT;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				eventBreifFragment = new WeakReference<BaseFragment>((BaseFragment) item);
			} else if (1 == position) {
				eventOpusListFragment = new WeakReference<BaseFragment>((BaseFragment) item);
			}
			return item;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	
	/**
	 * 接收这个页面传递过来的参数
	 */
	private void initData() {
		eventId = getIntent().getStringExtra("activity_id");
		// A missing status extra defaults to 0.
		eventStaus = getIntent().getIntExtra("activity_status", 0);
		eventName = getIntent().getStringExtra("activity_name");
		// A missing or empty name leaves the title from the layout unchanged.
		if(!TextUtils.isEmpty(eventName)){
			tv_Title.setText(eventName);
		}
	}
	
	/**
	 * Checks the tab at position, colours it dark orange and turns the rest white; this assumes
	 * every child of the group is a RadioButton, and a position with no matching child leaves all
	 * tabs unchecked.
	 */
	private void checkRadioButton(int position) {
		RadioButton childAt = null;
		int size = mRadioGroup.getChildCount();
		for (int i = 0; i < size; i++) {
			childAt = (RadioButton) mRadioGroup.getChildAt(i);
			if (i == position) {
				childAt.setChecked(true);
				childAt.setTextColor(getResources().getColor(R.color.dark_orange));
			}else{
				childAt.setChecked(false);
				childAt.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_back:
				finish();
				break;
			case R.id.rbt_fragment_event_opus_breif:
				// Highlights the tab at once, then moves the pager to the matching page.
				checkRadioButton(0);
				mViewPager.setCurrentItem(0);
				break;
			case R.id.rbt_fragment_event_opus_list:
				checkRadioButton(1);
				mViewPager.setCurrentItem(1);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 用于初始化活动名称和状态
	 * @param eventName
	 * @param eventStaus
	 */
	public void initEvent(String eventName,String eventStaus){
		// Changes nothing unless both values are non-empty.
		if(!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(eventStaus)){
			this.eventName = eventName;
			try{
				// A status that is not a number keeps the previous eventStaus, but the name is
				// still applied.
				this.eventStaus = Integer.parseInt(eventStaus);
			}catch(Exception e){
				
			}
			tv_Title.setText(eventName);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page is named by its canonical class name; onPause ends the same name.
		MobclickAgent.onPageStart(this.getClass().getCanonicalName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 判断当前activity的栈的数量,判断是直接finish,还是跳到主页
	 */
	public void judgeFinish() {
		// More than one activity on the app's stack means a screen lies below, so finishing is
		// enough; otherwise the main controller is opened first so the app is not left empty.
		if (((CrafterApp) getApplication()).getActivityStackSize() > 1) {
			finish();
		} else {
			Intent toMain = new Intent(this,
					FragmentsController.class);
			startActivity(toMain);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}
	/**
	 * 添加返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean k = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true to consume the back key, so the default back handling does not also
			// finish the activity.
			judgeFinish();
			k = true;
		} else {
			k = super.onKeyDown(keyCode, event);
		}
		return k;
	}

}
