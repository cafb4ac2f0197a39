/*
 * Builds the home tab page: a pull-to-refresh scroll view holding a slide pager with indicator and
 * caption, up to two ad images, a hot-course grid, an expert grid and a category list. onLoadView
 * sizes the widgets from the window dimensions, attaches placeholder adapters and starts a delayed
 * load. AsynFillData fetches the home data off the UI thread, stores it in
 * GloableParams.FRAGMENT_HOME_DATA, and onSetData2View pushes it into every adapter. Click
 * handlers read that shared global by position, so the adapters and the handlers must see the same
 * lists in the same order.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.engine.HomeFragmentEngine;
import com.selbemex.pbean.HomeAdvInfo;
import com.selbemex.pbean.HomeCategoryBean;
import com.selbemex.pbean.HomeExpertBean;
import com.selbemex.pbean.HomeHotCourserBean;
import com.selbemex.pbean.HomeSlideBean;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityEvent;
import com.selbemex.view.ActivityExpertRankingDetail;
import com.selbemex.view.ActivityOpusChannel;
import com.selbemex.view.ActivityOpusDetail;
import com.selbemex.view.ActivityTheme;
import com.selbemex.view.ActivityTopicDetail;
import com.selbemex.view.ui.ChildViewPager;
import com.selbemex.view.ui.ExpandableGrideView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;
import java.util.List;

/**
 * A page inside a parent ViewPager; the category "more" links switch that parent to page 1, so
 * setParentViewPager must be called before those links can be tapped.
 */
public class PageDefault extends BasePage {

	/* ----------------- 控件高度 -------------------- */
	private int mTopViewPagerHeight = 0;
	/**
	 * 热门教程列表高度（默认320）
	 */
	private int mHotCourseItemHeight = 320;
	/**
	 * 达人ITEM的高度（默认168）
	 */
	private int mDiyItemHeight = 168;

	/* ----------------- 首页控件 -------------------- */
	/**
	 * 首页顶部ViewPager的指示器
	 */
	private RadioGroup mTopPagerIndicator = null;
	/**
	 * 首页顶部ViewPager
	 */
	private ChildViewPager mTopViewPager = null;
	/**
	 * 顶部ViewPager的适配器
	 */
	private TopPagerAdapter mTopPagerAdapter = null;
	/**
	 * 文章显示TextView
	 */
	private TextView mTopTextView = null;
	/**
	 * 文章作者TextView
	 */
	private TextView mTopAuthor = null;
	/**
	 * 文章作者旁边的V标图片
	 */
	private ImageView mTopAuthorVip = null;

	/**
	 * 广告位布局
	 */
	private LinearLayout ll_ad = null;
	/**
	 * 广告位图片1
	 */
	private SmartImageView iv_ad_left = null;

	/**
	 * 广告位图片2
	 */
	private SmartImageView iv_ad_right = null;

	/**
	 * 热门教程列表GridView
	 */
	private ExpandableGrideView mHotCourseGridView = null;
	/**
	 * 热门教程列表适配器
	 */
	private HotCourseAdapter mHotAdapter = null;
	/**
	 * 达人GridView
	 */
	private ExpandableGrideView mDiyGridView = null;
	/**
	 * 达人列表适配器
	 */
	private HotCourseAdapter mDiyAdapter = null;
	/**
	 * 热门类目ListView
	 */
	private ListView mHotGateGory = null;
	/**
	 * 热门类目适配器
	 */
	private HotGateGoryAdapter mCategoryAdapter = null;

	/**
	 * 友盟统计的自定义数据MAP
	 */
	private HashMap<String, String> statisicsMap;

	/**
	 * 本Page父窗口的VIewPage
	 */
	private ViewPager mParent = null;

	/**
	 * 首页顶部ViewPager的当前项
	 */
	private int mCurrentIndex = 0;

	/**
	 * The page's content view, cast in onLoadView; the fetch code stops its refresh spinner after
	 * each attempt.
	 */
	private PullToRefreshScrollView smartScrollView;


	public PageDefault(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * Each "more" link and each ad image uses this page as its listener; the ad cases read
	 * GloableParams.FRAGMENT_HOME_DATA, so they rely on data having loaded, which is also the only
	 * way the ad images become visible.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.text_guide_home_hot_category_get_more:
		case R.id.text_guide_home_hot_category_get_more_bottom:
			mParent.setCurrentItem(1);
			break;
		case R.id.text_guide_home_hot_course_get_more:
		case R.id.text_guide_home_hot_course_get_more_bottom:
			intent = new Intent();
			intent.setClass(getContext(), ActivityCourseRankingDetail.class);
			intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", "http://www.crafts-app.example/index.php?m=Mobq_data&a=tophot&id=w");
			intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", context.getString(R.string.ranking_hot_course_week));

			// The ranking screen is opened with the intent from makeIntent, which carries cursor
			// type 0.
			ActivityHandover.startActivity((Activity) context, makeIntent(ActivityCourseRankingDetail.class, "http://www.crafts-app.example/index.php?m=Mobq_data&a=tophot&id=w", 0, "一周最热教程 TOP100"));
			break;
		case R.id.text_guide_home_expert_get_more:
			// Same pattern for the expert ranking, with cursor type 1.
			ActivityHandover.startActivity((Activity) context, makeIntent(ActivityExpertRankingDetail.class, "http://www.crafts-app.example/index.php?m=Mobq_data&a=topren&id=w", 1, "本周新增人气王"));
			break;
		case R.id.iv_ad_left:

			// The left image shows ad 0 and the right image shows ad 1, the same indexes
			// onSetData2View uses to fill them.
			adClick(GloableParams.FRAGMENT_HOME_DATA.getAdv().get(0));
			break;
		case R.id.iv_ad_right:
			adClick(GloableParams.FRAGMENT_HOME_DATA.getAdv().get(1));
			break;
		default:
			break;
		}
	}

	/**
	 * 广告点击事件
	 */
	private void adClick(HomeAdvInfo hvi) {
		// Dispatches on the ad's numeric type; each handled branch builds an intent for a
		// different screen from the ad's id and subject, and any unlisted type does nothing.
		Intent intent = null;
		switch (hvi.getType()) {
			// Opens the theme screen with a shopping course-list URL built from the ad id and
			// flags it as a sale guide.
			case 10:
				String urlSaleGuide = "http://www.crafts-app.example/index.php?m=Mobq_data&a=course_list&pid=shopping&id=" + hvi.getId();
				intent = new Intent(context, ActivityTheme.class);
				intent.putExtra("url", urlSaleGuide);
				intent.putExtra("theme", hvi.getSubject());
				intent.putExtra("isSaleGuide", true);
				ActivityHandover.startActivity((Activity) context, intent);
				break;
			case 11:
				// Opens the guide by id through OpenGuideTools, without building an intent here.
				OpenGuideTools.openGuide((Activity) context, hvi.getId());

				break;
			case 12:
				intent = new Intent(context, ActivityOpusDetail.class);
				intent.putExtra("opus_id", hvi.getId());
				ActivityHandover.startActivity((Activity) context, intent);
				break;
			case 13:
				// Like the first theme case, but with the category course-list URL and no
				// sale-guide flag.
				String url = "http://www.crafts-app.example/index.php?m=Mobq_data&a=course_list&pid=cate&id=" + hvi.getId();
				intent = new Intent(context, ActivityTheme.class);
				intent.putExtra("url", url);
				intent.putExtra("theme", hvi.getSubject());
				ActivityHandover.startActivity((Activity) context, intent);
				break;
			case 14:
				intent = new Intent((Activity) context, ActivityOpusChannel.class);
				intent.putExtra("is_from_ad", true);
				intent.putExtra("opus_cate_id", hvi.getId());
				intent.putExtra("opus_cate_id_name", hvi.getSubject());
				ActivityHandover.startActivity((Activity) context, intent);
				break;
			case 15:
				intent = new Intent(context, ActivityEvent.class);
				intent.putExtra("activity_id", hvi.getId());
				intent.putExtra("activity_status", hvi.getC_status());
				intent.putExtra("activity_name", hvi.getSubject());
				ActivityHandover.startActivity((Activity) context, intent);
				break;
			case 17:
				intent = new Intent();
				intent.putExtra("com.selbemex.IntentAction.ACTION_TOPIC_ID", hvi.getId());
				intent.putExtra("com.selbemex.IntentAction.ACTION_TOPIC_TITLE", hvi.getSubject());
				intent.setClass(context, ActivityTopicDetail.class);
				ActivityHandover.startActivity((Activity) context, intent);
				break;
			case 18:
				intent=null;
				// The endpoint's action segment comes from the ad itself, so the same branch can
				// lead to either ranking screen.
				url = "http://www.crafts-app.example/index.php?m=Mobq_data&a=" + hvi.getAction() + "&id=" + hvi.getId();
				int type = 0;
				// The cursor type follows action and id: for example action "topren" with id "sa"
				// gives type 7 and the expert ranking screen; "sw" gives 5, "w" gives 1, and any
				// other id keeps 0.
				if("topren".equals(hvi.getAction())){
					if ("sw".equals(hvi.getId())) {
						type = 5;
					} else if ("sa".equals(hvi.getId())) {
						type = 7;
					} else if ("w".equals(hvi.getId())) {
						type = 1;
					}
					intent = new Intent(context, ActivityExpertRankingDetail.class);
					intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", url);
					intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_TYPE", type);
					intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", hvi.getSubject());
					ActivityHandover.startActivity((Activity) context, intent);
				}else if("comment".equals(hvi.getAction())){
					// A "comment" action also opens the expert ranking screen, with type 3.
					type=3;
					intent = new Intent(context, ActivityExpertRankingDetail.class);
					intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", url);
					intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_TYPE", type);
					intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", hvi.getSubject());
					ActivityHandover.startActivity((Activity) context, intent);
				}else{
					// Any other action falls back to the course ranking screen with type 0.
					type=0;
					intent = new Intent(context, ActivityCourseRankingDetail.class);
					intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", url);
					intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_TYPE", type);
					intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", hvi.getSubject());
					ActivityHandover.startActivity((Activity) context, intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Packs the three extras that both ranking screens read: data URL, cursor type and title.
	 */
	private Intent makeIntent(Class cls, String dataUrl, int type, String title) {
		Intent intent = new Intent(this.getContext(), cls);
		intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", dataUrl);
		intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_TYPE", type);
		intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", title);
		return intent;
	}

	/**
	 * 设置父窗口的ViewPage
	 * 
	 * @param parentViewPager
	 *            父窗口的ViewPage
	 */
	public void setParentViewPager(ViewPager parentViewPager) {
		this.mParent = parentViewPager;
	}

	@Override
	protected void onLoadView() {

		// initData must run first, since initTopViewPager and the adapters read the heights it
		// computes; onLoadData runs last because it needs smartScrollView already assigned.
		initData();
		smartScrollView= (PullToRefreshScrollView) getContentView();
		initTopViewPager();
		initAd();
		initAllAdapter();
		onLoadData();
	}

	/**
	 * 初始数据组建
	 */
	private void initData() {
		// Derived sizes: on a 1080-wide, 1920-high window the slide pager is 640 high, hot-course
		// cells 540 and expert cells 280 (1080 × 0.26 = 280.8, truncated).
		mTopViewPagerHeight = windHeight / 3;
		mHotCourseItemHeight = (int) (winWidth * 0.5);
		mDiyItemHeight = (int) (winWidth * 0.26);
	}

	/**
	 * 初始化顶部ViewPager
	 * 
	 */
	private void initTopViewPager() {
		RelativeLayout topLayout = (RelativeLayout) this.findViewByID(
				R.id.rl_page_default_top);
		mTopViewPager = (ChildViewPager) this.findViewByID(R.id.vp_guide_home_top_viewpager);
		// Created with a null list so the pager shows one default image until data arrives.
		mTopPagerAdapter = new TopPagerAdapter(null);

		ViewGroup.LayoutParams para = mTopViewPager.getLayoutParams();
		para.width = ViewGroup.LayoutParams.MATCH_PARENT;
		para.height = mTopViewPagerHeight;

		// The wrapping layout gets the same height as the pager so the overlaid indicator and
		// caption line up with it.
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mTopViewPagerHeight));
		mTopViewPager.setLayoutParams(para);
		mTopViewPager.setAdapter(mTopPagerAdapter);

		mTopPagerIndicator = (RadioGroup) findViewById(R.id.rg_guide_home_top);
		mTopAuthor = (TextView) findViewById(R.id.text_guide_home_top_author);
		mTopAuthorVip = (ImageView) findViewById(R.id.img_guide_home_top_author_vip);
		mTopTextView = (TextView) findViewById(R.id.txt_guide_home_top_text);
	}

	/**
	 * 初始化广告位
	 */
	private void initAd() {
		ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
		iv_ad_left = (SmartImageView) findViewById(R.id.iv_ad_left);
		iv_ad_right = (SmartImageView) findViewById(R.id.iv_ad_right);
	}

	/**
	 * 初始化除顶部ViewPager外的其他适配器
	 */
	private void initAllAdapter() {
		mHotCourseGridView = (ExpandableGrideView) this
				.findViewById(R.id.gd_guide_home_hot_course_gridview);
		// The two-argument constructor puts the adapter in course mode, with six placeholder
		// cells.
		mHotAdapter = new HotCourseAdapter(null, true);
		mHotCourseGridView.setAdapter(mHotAdapter);
		mDiyGridView = (ExpandableGrideView) this
				.findViewById(R.id.gd_guide_home_diy_gridview);
		// The one-argument constructor is expert mode, with nine placeholder cells.
		mDiyAdapter = new HotCourseAdapter(null);
		mDiyGridView.setAdapter(mDiyAdapter);
		mHotGateGory = (ListView) this.findViewById(R.id.list_guide_home_hot_gategory);
		// A null list gives four placeholder category rows.
		mCategoryAdapter = new HotGateGoryAdapter(null);
		mHotGateGory.setAdapter(mCategoryAdapter);
	}

	@Override
	protected void onSetListenner() {
		findViewById(R.id.text_guide_home_hot_course_get_more)
				.setOnClickListener(this);
		findViewById(R.id.text_guide_home_hot_course_get_more_bottom)
				.setOnClickListener(this);
		findViewById(R.id.text_guide_home_hot_category_get_more)
				.setOnClickListener(this);
		findViewById(R.id.text_guide_home_expert_get_more).setOnClickListener(
				this);
		findViewById(R.id.text_guide_home_hot_category_get_more_bottom)
				.setOnClickListener(this);
		// Only the pull-down gesture reloads; pull-up has no action.
		smartScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				AsynFillData("http://www.crafts-app.example/index.php?m=Mobq_data&id=5");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}


		});

		// Both ad images share onClick, which tells them apart by view id.
		iv_ad_left.setOnClickListener(this);
		iv_ad_right.setOnClickListener(this);

	}

	private void AsynFillData(String url) {
		// Without a network the refresh spinner is stopped at once, otherwise it would stay shown.
		if (NetUtil.cheackNet(context)) {

			// The task is kept in mTask, a field not declared here.
			mTask = new AsyncTask<String, Integer, Boolean>() {
				private HomeFragmentEngine rangkingEngine;
				@Override
				protected Boolean doInBackground(String... params) {
					// The engine is obtained and the URL fetched on the background thread;
					// connectUrl's boolean decides whether its data is used.
					rangkingEngine = BeanFactory.getImpl(HomeFragmentEngine.class);
					return rangkingEngine.connectUrl(params[0]);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {

						// onPostExecute runs on the UI thread, so the global is replaced and the
						// views are updated there; a failed fetch leaves the previous data in
						// place.
						GloableParams.FRAGMENT_HOME_DATA = rangkingEngine.getHomeData();

						if (GloableParams.FRAGMENT_HOME_DATA != null) {

							onSetData2View();

						}
					}

					// Reached on success and on failure, so the spinner always stops once the task
					// finishes.
					smartScrollView.onRefreshComplete();

				}
			};
			mTask.execute(url);
		}else {
			smartScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onLoadData() {
		// The refresh indicator is set and the fetch started from DelayTask's UI-thread callback
		// after a delay of 550 passed to execute.
		new DelayTask() {
			@Override
			protected void runOnUiThread() {
				smartScrollView.setRefreshing();
				AsynFillData("http://www.crafts-app.example/index.php?m=Mobq_data&id=5");
			}
		}.execute(550L);
	}

	@Override
	protected void onSetData2View() {

		// When the slide list is non-empty, item 0 fills the indicator check, the VIP mark
		// and the default text.
		List<HomeSlideBean> topdata = GloableParams.FRAGMENT_HOME_DATA.getSlide();

		// 初始化顶部ViewPager的指示器
		int size = topdata.size();

		// The indicator is rebuilt on every load so it has exactly one button per slide; for three
		// slides it holds three buttons with the first checked.
		mTopPagerIndicator.removeAllViews();
		for (int i = 0; i < size; i++) {
			RadioButton r = (RadioButton) View.inflate(context, R.layout.item_home_top_pager_radio, null);
			// Buttons are 15 by 15 with a 15 left margin, given in raw pixels, not dp.
			RadioGroup.LayoutParams rl=new RadioGroup.LayoutParams(15,15);
			rl.setMargins(15,0,0,0);
			r.setLayoutParams(rl);
			mTopPagerIndicator.addView(r);
		}

		if (size > 0) {
			((RadioButton) mTopPagerIndicator.getChildAt(0)).setChecked(true);
		}
		// The VIP mark shows only when the first slide's hand_daren is "1"; with no slides it is
		// hidden.
		if (size > 0 && !TextUtils.isEmpty(topdata.get(0).getHand_daren())
				&& "1".equals(topdata.get(0).getHand_daren())) {
			mTopAuthorVip.setVisibility(View.VISIBLE);
		} else {
			mTopAuthorVip.setVisibility(View.GONE);
		}

		/**
		 * 广告位
		 */
		List<HomeAdvInfo> adv = GloableParams.FRAGMENT_HOME_DATA.getAdv();
		if(adv!=null&&adv.size()>0){
			ll_ad.setVisibility(View.VISIBLE);
			iv_ad_left.setVisibility(View.VISIBLE);
			// With a single ad only the left image is shown; the right one stays hidden.
			iv_ad_right.setVisibility(adv.size() > 1 ? View.VISIBLE : View.GONE);
			HomeAdvInfo homeAdvInfo = adv.get(0);
			// The ad list is read at positions 0 and 1 when present, the same indexes the left and
			// right click handlers use.
			HomeAdvInfo homeAdvInfo1 = adv.size() > 1 ? adv.get(1) : null;

			// 两个广告中间的间隔是14dp
			int w = (CrafterApp.app.getDeviceWidth() - DensityUtil.dip2px(context, 14)) / 2;

			// Both dimensions must be non-zero, since width is the divisor below; otherwise the
			// image keeps its old size and picture.
			if(homeAdvInfo.getHeight()!=0&&homeAdvInfo.getWidth()!=0){
				// Height keeps the ad's aspect ratio at column width w; with a 1080 screen, 14dp =
				// 42px and a 300×150 ad, w = 519 and h = 150 × 519 / 300 = 259.
				int h = (homeAdvInfo.getHeight() * w / homeAdvInfo.getWidth());
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(w, h);

				// The 14dp right margin on the left image forms the gap that w was computed
				// around.
				lps.setMargins(0, 0, DensityUtil.dip2px(context, 14), 0);
				iv_ad_left.setLayoutParams(lps);
				iv_ad_left.setImageUrl(homeAdvInfo.getAd_img());
			}

			if(homeAdvInfo1!=null&&homeAdvInfo1.getHeight()!=0&&homeAdvInfo1.getWidth()!=0){
				int h1 = (homeAdvInfo1.getHeight() * w / homeAdvInfo1.getWidth());
				LinearLayout.LayoutParams lp1 =new LinearLayout.LayoutParams(w, h1);
				iv_ad_right.setLayoutParams(lp1);
				iv_ad_right.setImageUrl(homeAdvInfo1.getAd_img());
			}
		}else {
			ll_ad.setVisibility(View.GONE);
		}

		/**
		 * 默认显示的数据
		 */
		if (size > 0) {
			// The caption starts on slide 0, matching the checked indicator; onPageSelected
			// updates it afterwards.
			mTopTextView.setText(topdata.get(0).getSubject());
			mTopAuthor.setText(topdata.get(0).getUser_name());
		}

		// 设置数据
		mTopPagerAdapter.update(topdata);
		// The same global lists are handed to the adapters that the click handlers index, so
		// adapter positions match handler lookups.
		mHotAdapter.update(GloableParams.FRAGMENT_HOME_DATA.getHot(), true);
		mDiyAdapter.update(GloableParams.FRAGMENT_HOME_DATA.getDaren());
		mCategoryAdapter.update(GloableParams.FRAGMENT_HOME_DATA.getGcate());

		// 设置控件的单击事件
		setItemListener();
	}

	/**
	 * 设置控件响应事件
	 */
	private void setItemListener() {
		// Listeners are set again on each load and replace the previous ones; all of them read the
		// current global data when fired.
		mTopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Stored so the single-touch handler knows which slide is showing.
				mCurrentIndex = position;
				((RadioButton) mTopPagerIndicator.getChildAt(position)).setChecked(true);
				// Unlike the first fill, only hand_daren equal to "1" is checked here, with the
				// same result.
				mTopAuthorVip.setVisibility("1".equals(GloableParams.FRAGMENT_HOME_DATA.getSlide().get(position).getHand_daren()) ? View.VISIBLE : View.GONE);
				mTopTextView.setText(GloableParams.FRAGMENT_HOME_DATA.getSlide().get(position).getSubject());
				mTopAuthor.setText(GloableParams.FRAGMENT_HOME_DATA.getSlide().get(position).getUser_name());

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		mTopViewPager
				.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

					@Override
					public void onSingleTouch() {
						// Opens the guide of the slide at mCurrentIndex, after logging an
						// analytics event with that id.
						String theGuideID = GloableParams.FRAGMENT_HOME_DATA
								.getSlide().get(mCurrentIndex).getHand_id();
						// 友盟统计此功能
						if (statisicsMap == null) {
							// One map is reused for every event and cleared before each use, so
							// each event carries only its own key.
							statisicsMap = new HashMap<String, String>();
						} else {
							statisicsMap.clear();
						}

						statisicsMap.put("guide_id", theGuideID);
						MobclickAgent.onEvent(context,
								"FeatureFocusImageClickCount", statisicsMap);

						OpenGuideTools.openGuide((Activity) context, theGuideID);
					}
				});

		mHotCourseGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The grid position indexes the global hot list directly, the list
						// mHotAdapter was filled with.
						String theGuideID = GloableParams.FRAGMENT_HOME_DATA.getHot().get(position)
								.getHand_id();
						// 友盟统计此功能
						if (statisicsMap == null) {
							statisicsMap = new HashMap<String, String>();
						} else {
							statisicsMap.clear();
						}

						statisicsMap.put("guide_id", theGuideID);
						MobclickAgent.onEvent(context,
								"FeatureHotGuideClickCount", statisicsMap);
						OpenGuideTools.openGuide((Activity) context, theGuideID);
					}
				});

		mDiyGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Expert cells lead to the user's home page instead of a guide.
						String theUserID = GloableParams.FRAGMENT_HOME_DATA
								.getDaren().get(position).getUser_id();
						// 友盟统计此功能
						if (statisicsMap == null) {
							statisicsMap = new HashMap<String, String>();
						} else {
							statisicsMap.clear();
						}

						statisicsMap.put("user_id", theUserID);
						MobclickAgent.onEvent(context,
								"FeatureCrafterClickCount", statisicsMap);

						GoToOtherHome.goToUserHome((Activity) context, theUserID);
					}
				});

		mHotGateGory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// A category row opens the theme screen with a course-list URL built from
						// cate_id and titled with cate_name.
						HomeCategoryBean bean = GloableParams.FRAGMENT_HOME_DATA.getGcate().get(position);
						String url = "http://www.crafts-app.example/index.php?m=Mobq_data&a=course_list&pid=cate&id=" + bean.getCate_id();
						Intent intent = new Intent(context, ActivityTheme.class);
						intent.putExtra("url", url);
						intent.putExtra("theme", bean.getCate_name());
						ActivityHandover.startActivity((Activity) context, intent);
					}
				});
	}

	@Override
	public void onDestory() {
		super.onDestory();
	}

	/**
	 * 首页顶部ViewPager图片切换的适配器
	 */
	class TopPagerAdapter extends PagerAdapter {

		private List<HomeSlideBean> dataList = null;

		public TopPagerAdapter(List<HomeSlideBean> list) {
			this.dataList = list;
		}

		/**
		 * Replaces the list and notifies, which, with POSITION_NONE below, makes the pager rebuild
		 * its pages.
		 */
		public void update(List<HomeSlideBean> list) {
			this.dataList = null;
			this.dataList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One page for the null list gives the default-image placeholder before any data is
			// loaded.
			return dataList == null ? 1 : dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as changed forces the pager to destroy and re-instantiate pages
			// on notifyDataSetChanged, so new images appear.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the SmartImageView instances returned by instantiateItem, which is why
			// this cast holds.
			container.removeView((SmartImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SmartImageView img = (SmartImageView) View.inflate(context,
					R.layout.item_fragment_home_top_pager, null);
			if (dataList != null) {
				// The image URL is read from the global slide list by position, the same list
				// passed to update in onSetData2View.
				img.setImageUrl(GloableParams.FRAGMENT_HOME_DATA.getSlide().get(position).getHost_pic());
			} else {
				img.setImageResource(R.drawable.image_default);
			}

			container.addView(img);
			return img;
		}

		class ViewHolder {
			SmartImageView img;
		}
	}

	/**
	 * 热门教程列表适配器
	 */
	class HotCourseAdapter extends BaseAdapter {

		/**
		 * Selects which list and which cell layout getView uses; course mode reads dataList,
		 * expert mode reads expertList.
		 */
		private boolean isCourse;
		List<HomeHotCourserBean> dataList = null;
		List<HomeExpertBean> expertList = null;
		int size = 0;

		public HotCourseAdapter(List<HomeExpertBean> list) {
			this.expertList = list;
			// Nine placeholder cells are shown in expert mode before data arrives.
			this.size = expertList == null ? 9 : expertList.size();
			isCourse = false;
		}

		public HotCourseAdapter(List<HomeHotCourserBean> list, boolean isCourse) {
			this.dataList = list;
			this.isCourse = isCourse;
			// Six placeholder cells are shown in course mode before data arrives.
			this.size = dataList == null ? 6 : dataList.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		public void update(List<HomeExpertBean> list) {
			this.expertList = null;
			this.expertList = list;
			// Size is taken from the new list, so a null list here would throw.
			this.size = expertList.size();
			notifyDataSetChanged();
		}

		public void update(List<HomeHotCourserBean> list, boolean isCourse) {
			this.dataList = null;
			this.dataList = list;
			// Same as the expert update; the boolean argument is not stored, the mode comes from
			// the constructor.
			this.size = dataList.size();
			notifyDataSetChanged();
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
			ViewHolder viewHolder = null;

			// 设置控件及响应
			if (convertView == null) {
				// A fresh cell gets a fixed height for its mode, derived from the window width in
				// initData.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_home_hot_course_grid, null);

				ViewGroup.LayoutParams para = null;
				if (isCourse) {
					para = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT,
							mHotCourseItemHeight);
				} else {
					para = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT, mDiyItemHeight);
				}

				convertView.setLayoutParams(para);
				viewHolder = new ViewHolder();
				viewHolder.img = (SmartImageView) convertView
						.findViewById(R.id.img_itme_home_hot_course_grid);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.txt_item_home_hot_course_grid_subject);
				viewHolder.author = (TextView) convertView
						.findViewById(R.id.text_item_home_hot_course_grid_author);
				viewHolder.text_vip = (ImageView) convertView.findViewById(R.id.img_item_home_hot_course_grid_subject_vip);
				viewHolder.author_vip = (ImageView) convertView.findViewById(R.id.img_guide_home_top_author_vip);
				viewHolder.ll_item_home_hot_course_grid_frame= (LinearLayout) convertView.findViewById(R.id.ll_item_home_hot_course_grid_frame);

				convertView.setTag(viewHolder);
			}
			// Read back in both paths so recycled and new cells share the code below.
			viewHolder = (ViewHolder) convertView.getTag();

			// 设置数据
			if (isCourse) {
				// Course cells always hide the subject VIP mark; the author VIP mark follows
				// hand_daren being "1".
				viewHolder.text_vip.setVisibility(View.GONE);
				if (dataList != null) {
					HomeHotCourserBean bean = dataList.get(position);
					viewHolder.img.setImageUrl(bean.getHost_pic());
					viewHolder.text.setText(bean.getSubject());

					viewHolder.author.setText(bean.getUser_name());
					viewHolder.author_vip.setVisibility("1".equals(bean.getHand_daren()) ? View.VISIBLE:View.GONE);
				} else {
					// Placeholder cells only show the default image and keep any text from before.
					viewHolder.img.setImageResource(R.drawable.image_default);
				}
			} else {

				// Expert cells show the face picture and user name, hide the author line and VIP
				// marks and center the frame.
				viewHolder.author_vip.setVisibility(View.GONE);
				if (expertList != null) {
					HomeExpertBean bean = expertList.get(position);
					viewHolder.img.setImageUrl(bean.getFace_pic());
					viewHolder.text.setText(bean.getUser_name());
					viewHolder.author.setVisibility(View.GONE);
					viewHolder.ll_item_home_hot_course_grid_frame.setGravity(Gravity.CENTER);
					viewHolder.text_vip.setVisibility(View.GONE);
				} else {
					viewHolder.img.setImageResource(R.drawable.image_default);
				}
			}

			return convertView;
		}

		class ViewHolder {
			SmartImageView img;
			TextView text;
			TextView author;
			ImageView text_vip;
			ImageView author_vip;
			LinearLayout ll_item_home_hot_course_grid_frame;
		}

	}

	/**
	 * 热门类目的适配器
	 */
	class HotGateGoryAdapter extends BaseAdapter {

		private List<HomeCategoryBean> dataList = null;

		private int num=0;

		public HotGateGoryAdapter(List<HomeCategoryBean> lis) {
			this.dataList = lis;
			// Four placeholder rows are shown before data arrives.
			this.num = lis==null?4:lis.size();
		}

		@Override
		public int getCount() {
			return num;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		private void update(List<HomeCategoryBean> lis) {
			this.dataList = null;
			this.dataList = lis;
			// The row count follows the new list; a null list would throw here.
			num = this.dataList.size();
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_home_hot_gategory_list, null);

				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.txt_item_home_hot_gategory_list);
				viewHolder.img_0 = (SmartImageView) convertView
						.findViewById(R.id.img_item_home_hot_gategory_list_0);
				viewHolder.img_1 = (SmartImageView) convertView
						.findViewById(R.id.img_item_home_hot_gategory_list_1);
				viewHolder.img_2 = (SmartImageView) convertView
						.findViewById(R.id.img_item_home_hot_gategory_list_2);
				viewHolder.img_3 = (SmartImageView) convertView
						.findViewById(R.id.img_item_home_hot_gategory_list_3);
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();
			// Placeholder rows only reset the four images; the name text stays as it was.
			if (dataList == null) {
				viewHolder.img_0.setImageResource(R.drawable.image_default);
				viewHolder.img_1.setImageResource(R.drawable.image_default);
				viewHolder.img_2.setImageResource(R.drawable.image_default);
				viewHolder.img_3.setImageResource(R.drawable.image_default);
			} else {
				HomeCategoryBean bean = dataList.get(position);
				viewHolder.text.setText(bean.getCate_name());
				// Each category is expected to carry at least four pictures, read at indexes 0 to
				// 3 into the row's four images.
				viewHolder.img_0.setImageUrl(bean.getPic().get(0));
				viewHolder.img_1.setImageUrl(bean.getPic().get(1));
				viewHolder.img_2.setImageUrl(bean.getPic().get(2));
				viewHolder.img_3.setImageUrl(bean.getPic().get(3));
			}

			return convertView;
		}
		class  ViewHolder{
			TextView text;
			SmartImageView img_0;
			SmartImageView img_1;
			SmartImageView img_2;
			SmartImageView img_3;
		}
	}

}
