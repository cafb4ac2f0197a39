/*
 * Shows a two-page pager of record-list fragments with radio buttons kept in step with the current
 * page, plus a drop-down grid of categories that re-filters both pages. The adapter keeps weak
 * references to the two page fragments. Picking a category, or receiving an upload broadcast,
 * calls refreshCurrentTabList with the current cate_id on whichever fragments still exist. Launch
 * extras decide whether a category id and name are preset; these go into the title and into the
 * fragment arguments. The receiver registered in initData is unregistered in onDestroy.
 */
package com.selbemex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.pbean.CGuideClassifyOne;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToSearch;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.fragment.FragmentChannelRecordList;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 作品频道界面
 */
public class ActivityOpusChannel extends FragmentActivity implements View.OnClickListener {

	/**
	 * Number of pager pages, also used as the offscreen page limit, so both fragments are kept
	 * alive next to each other.
	 */
	private final int TOTAL_COUNT = 2;

	private ImageView iv_back, iv_popMark;
	private LinearLayout ll_classify;
	private TextView tv_classify, top_title;
	private RadioGroup mRadioGroup = null;
	private ViewPager mViewPager = null;
	private PopupWindow mPopupWindow;
	private int winWidth, winHeight;

	/**
	 * cate_id is the category currently applied. Launch extras set it only when is_from_ad is
	 * true. The popup overwrites it, using "" for the all-categories cell.
	 */
	private String cate_id, cate_Name;// 作品分类id
	private boolean isFromAd;

	/**
	 * Weak references let the activity reach the live fragments without holding them after the
	 * state pager adapter drops them. get() may return null, so callers check it.
	 */
	private WeakReference<BaseFragment> opusChannelHot = null;
	private WeakReference<BaseFragment> opusChannelNew = null;

	private OpusAddBroadCastReceiver refreshReceiver;// 作品添加成功, 广播接收器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crafter_opus_channel);

		// Order matters: initTitleView and initView look up the views that initData and
		// setListener then use.
		initTitleView();
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		findViewById(R.id.rbtn_activity_theme_hot).setOnClickListener(this);
		findViewById(R.id.rbtn_activity_theme_new).setOnClickListener(this);
		ll_classify.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		// Swiping moves the radio selection to the new page; onClick does the reverse, moving the
		// page when a button is tapped.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				checkRadioButton(position);
				// These branches only read the fragment references; no method is called on the
				// fragments here.
				if (position == 0) {
					if (opusChannelNew != null) {
						FragmentChannelRecordList opusHot = (FragmentChannelRecordList) opusChannelHot.get();
					}
				} else if (1 == position) {
					if (opusChannelHot != null) {
						FragmentChannelRecordList opusNew = (FragmentChannelRecordList) opusChannelNew.get();
					}
				}
			}
		});
	}

	private void initTitleView() {
		iv_back = (ImageView) findViewById(R.id.top_image_left);

		ll_classify = (LinearLayout) findViewById(R.id.ll_opus_classify);
		tv_classify = (TextView) findViewById(R.id.top_text_right);
		iv_popMark = (ImageView) findViewById(R.id.iv_opus_classify_pop);
		tv_classify.setText("分类");
		top_title = (TextView) findViewById(R.id.tv_top_common_title);
	}

	protected void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_fragment_guide_list);
		mViewPager = (ViewPager) findViewById(R.id.vp_theme_content);
	}

	/**
	 * Checks and colors dark orange the button at position, and unchecks and colors white every
	 * other child. It assumes each child of the group is a RadioButton. Example: position 1 with
	 * two buttons checks only the second.
	 */
	private void checkRadioButton(int position) {
		int count = mRadioGroup.getChildCount();
		for (int index = 0; index < count; index++) {
			RadioButton mButton = (RadioButton) mRadioGroup.getChildAt(index);
			if (index == position) {
				mButton.setChecked(true);
				mButton.setTextColor(getResources().getColor(R.color.dark_orange));
			} else {
				mButton.setChecked(false);
				mButton.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_image_left:
				this.finish();
				break;
			case R.id.ib_search:
				GoToSearch.gotoSearch(this);
				break;

			case R.id.rbtn_activity_theme_hot:
				checkRadioButton(0);
				mViewPager.setCurrentItem(0);
				break;
			case R.id.rbtn_activity_theme_new:
				checkRadioButton(1);
				mViewPager.setCurrentItem(1);
				break;
			case R.id.ll_opus_classify:
				// The grid is built from this global list, which ActivityOpusClassify fills after
				// a successful load of all categories. While it is null, only a toast asking to
				// refresh is shown.
				if (GloableParams.opusClassifyWithAll != null) {
					showPopWindow();
				} else {
					Utils.showToastReal(this, "请刷新重试...", Toast.LENGTH_SHORT);
				}

				break;
		}
	}


	private void initData() {
		// Window size comes from the application object and sizes both the popup and the grid
		// cells.
		winWidth = ((CrafterApp) this.getApplicationContext()).winWidth;
		winHeight = ((CrafterApp) this.getApplicationContext()).winHeight;

		// 普通跳转
		isFromAd = getIntent().getBooleanExtra("is_from_ad", false);
		if (isFromAd) {
			cate_id = getIntent().getStringExtra("opus_cate_id");
			cate_Name = getIntent().getStringExtra("opus_cate_id_name");
		}

		// The first button is highlighted before the adapter is attached, so the screen starts
		// consistent with page 0.
		checkRadioButton(0);
		GuidesAdapter mAdapter = new GuidesAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(TOTAL_COUNT);

		if (isFromAd) {
			top_title.setText("记录(" + cate_Name + ")");
			ll_classify.setVisibility(View.VISIBLE);
		} else {
			top_title.setText(R.string.crafter_opus);
			ll_classify.setVisibility(View.VISIBLE);
		}
		// mFilter is a field initialized at construction, so it already exists here. The upload
		// action refreshes both lists; the other action closes this activity.
		refreshReceiver = new OpusAddBroadCastReceiver();
		mFilter.addAction("com.selbemex.BroadCastAction.OPUS_UPLOAD_SUCCESS");
		mFilter.addAction("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY");
		registerReceiver(refreshReceiver, mFilter);
	}

	private IntentFilter mFilter = new IntentFilter();

	/**
	 * PopupWindow设置
	 */
	private void showPopWindow() {
		// The popup is built once and reused on later taps. Its height is the window height minus
		// DensityUtil.dip2px of 50, and it is focusable.
		if (mPopupWindow == null) {
			View contentView = getLayoutInflater().inflate(R.layout.crafter_opus_list_classify, null);
			mPopupWindow = new PopupWindow(contentView, winWidth, (winHeight - DensityUtil.dip2px(getApplicationContext(), 50))
					, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// A non-null background drawable is what lets outside touches dismiss a PopupWindow on
			// older platform versions.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			mPopupWindow.setAnimationStyle(R.style.crafter_opus_classify_pop);
			mPopupWindow.update();
			GridView gvClassify = (GridView) contentView.findViewById(R.id.gv_opus_classify);
			// The adapter keeps the list object it is given here on the first show.
			ClassifyAdapter adapter = new ClassifyAdapter(GloableParams.opusClassifyWithAll);
			gvClassify.setAdapter(adapter);
			gvClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String cate_Name = null;
					if (GloableParams.opusClassifyWithAll != null) {
						// Position 0 is the synthetic "全部" cell, so real categories are offset by
						// one; for example, position 3 reads list index 2.
						if (position != 0) {
							CGuideClassifyOne classifyContent = GloableParams.opusClassifyWithAll.get(position - 1);
							cate_id = classifyContent.getCate_id();
							cate_Name = classifyContent.getCate_name();
						} else {
							cate_id = "";
						}

						// Both pages are refreshed with the same id, so they always show the same
						// category.
						if (opusChannelHot != null) {
							FragmentChannelRecordList opusHot = (FragmentChannelRecordList) opusChannelHot.get();
							if (opusHot != null) {
								opusHot.refreshCurrentTabList(cate_id);
							}
						}
						if (opusChannelNew != null) {
							FragmentChannelRecordList opusNew = (FragmentChannelRecordList) opusChannelNew.get();
							if (opusNew != null) {
								opusNew.refreshCurrentTabList(cate_id);
							}
						}

						if (position != 0) {
							top_title.setText("记录(" + cate_Name + ")");
						} else {
							top_title.setText("记录(全部)");
						}
					}

					mPopupWindow.dismiss();
				}
			});
		}

		// Acts as a toggle: tapping the classify row again closes an open popup, and the arrow
		// icon follows the state.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			iv_popMark.setImageResource(R.drawable.crafter_opus_classify_popdown);
		} else {
			mPopupWindow.showAsDropDown(tv_classify);
			iv_popMark.setImageResource(R.drawable.crafter_opus_classify_popup);
		}

		// Also resets the arrow when the popup closes through an item tap or an outside touch. It
		// is set on every call and replaces the previous listener.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				iv_popMark.setImageResource(R.drawable.crafter_opus_classify_popdown);
			}
		});

	}


	@Override
	protected void onDestroy() {
		// Matches the registration made in initData.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 作品添加广播接收器
	 */
	private class OpusAddBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.selbemex.BroadCastAction.OPUS_UPLOAD_SUCCESS".equals(intent.getAction())) {
				if (opusChannelHot != null) {
					FragmentChannelRecordList opusHot = (FragmentChannelRecordList) opusChannelHot.get();
					if (opusHot != null) {
						opusHot.refreshCurrentTabList(cate_id);
					}
				}
				if (opusChannelNew != null) {
					FragmentChannelRecordList opusNew = (FragmentChannelRecordList) opusChannelNew.get();
					if (opusNew != null) {
						opusNew.refreshCurrentTabList(cate_id);
					}
				}
			} else if ("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY".equals(intent.getAction())) {
				ActivityOpusChannel.this.finish();
			}
		}
	}

	/**
	 * 作品分类适配器
	 */
	private class ClassifyAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<CGuideClassifyOne> opusClassify;

		public ClassifyAdapter(ArrayList<CGuideClassifyOne> opusClassify) {
			this.opusClassify = opusClassify;
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			// One extra cell for "全部" comes before the categories, so an empty list still shows
			// that single cell.
			return opusClassify.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Every cell is forced to half the window width and 60 dp high, whatever the inflated
			// layout says.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(winWidth / 2, DensityUtil.dip2px
					(getApplicationContext(), 60));

			ViewHolderClassify mHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.crafter_opus_classify_item, null);
				mHolder = new ViewHolderClassify();
				mHolder.siv_classifyItem = (SmartImageView) convertView.findViewById(R.id.siv_classify_item);
				mHolder.tv_classifyItem = (TextView) convertView.findViewById(R.id.tv_classify_item_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolderClassify) convertView.getTag();
			}

			// Position 0 sets only the label; other positions load the icon and name from index
			// position - 1.
			if (position == 0) {
				mHolder.tv_classifyItem.setText("全部");
			} else {
				mHolder.siv_classifyItem.setImageUrl(opusClassify.get(position - 1).getIco(), ImageLoaderUtil
						.getCircleOpusClassifyOption(90));
				mHolder.tv_classifyItem.setText(opusClassify.get(position - 1).getCate_name());
			}

			convertView.setLayoutParams(layoutParams);
			return convertView;
		}
	}

	class ViewHolderClassify {
		SmartImageView siv_classifyItem;
		TextView tv_classifyItem;
	}

	/***
	 * Viewpager adapter
	 */
	private class GuidesAdapter extends FragmentStatePagerAdapter {

		public GuidesAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// Every page gets is_from_guide set to false. For ad launches it also gets is_from_ad
			// and the preset category id.
			BaseFragment fl = null;
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_from_guide", false);
			if (isFromAd) {
				bundle.putBoolean("is_from_ad", true);
			}

			// Page 0 is built with list type "new" and referenced through opusChannelHot; page 1
			// uses "hot" and opusChannelNew. The popup and receiver refresh both pages, so each
			// reference is used the same way.
			if (position == 0) {
				bundle.putString("opus_list_type", "new");
				if (isFromAd) {
					bundle.putString("opus_cate_id", cate_id);
				}
				fl = new FragmentChannelRecordList();
				opusChannelHot = new WeakReference<BaseFragment>(fl);
			} else if (1 == position) {
				bundle.putString("opus_list_type", "hot");
				if (isFromAd) {
					bundle.putString("opus_cate_id", cate_id);
				}
				fl = new FragmentChannelRecordList();
				opusChannelNew = new WeakReference<BaseFragment>(fl);
			}

			// Positions above 1 would leave fl null, but getCount limits positions to 0 and 1.
			fl.setArguments(bundle);
			return fl;
		}

		@Override
		public int getCount() {
			return TOTAL_COUNT;// 热门和最新,2个fragment
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class can hand back a fragment restored from saved state without calling
			// getItem, so the weak references are refreshed here as well.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				opusChannelHot = new WeakReference<BaseFragment>((BaseFragment) item);
			} else if (1 == position) {
				opusChannelNew = new WeakReference<BaseFragment>((BaseFragment) item);
			}
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking for analytics starts here and is ended in onPause.
		MobclickAgent.onPageStart(getClass().getCanonicalName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getCanonicalName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 判断之前所在的栈是否有两个以上Activity,如果有则关闭当前Activity
	 */
	public void judgeFinish() {
		// If another activity is below this one in the app's stack, it simply finishes. Otherwise
		// it opens FragmentsController first, so leaving this screen lands on the main controller,
		// with a slide animation.
		if (((CrafterApp) getApplication()).getActivityStackSize() > 1) {
			this.finish();
		} else {
			Intent toMain = new Intent(this, FragmentsController.class);
			this.startActivity(toMain);
			this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is consumed here (returns true) and routed to judgeFinish; every other key
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			judgeFinish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
