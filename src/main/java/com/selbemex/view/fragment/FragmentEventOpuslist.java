/*
 * Loads a paged list of works for one event, or for all events when no event id is passed, and
 * shows them in a two-column staggered list. AsynFillData runs each request on a background task,
 * then on the UI thread either replaces opusTotalList (refresh) or appends to it (load more), and
 * mOpusAdapter draws from that list. Refresh is started by pull-to-refresh, by first load and by
 * an upload-success broadcast; load more is started when the user comes to rest at the list
 * bottom. The loadmore_running and refresh_running flags are shared by all these paths and stop a
 * request from overlapping another. After the first non-empty result a floating join button is
 * laid over the list and slides in or out with the scroll direction.
 */
package com.selbemex.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.selbemex.GloableParams;
import com.selbemex.engine.OpusEngine;
import com.selbemex.pbean.CGuideClassifyOne;
import com.selbemex.pbean.Opus;
import com.selbemex.pbean.OpusListEvent;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityEvent;
import com.selbemex.view.ActivityOpusClassify;
import com.selbemex.view.ActivityOpusDetail;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.RefreshLinearLayout;
import com.selbemex.view.ui.multicolumnlistview.MultiColumnListView;
import com.selbemex.view.ui.multicolumnlistview.PLA_AbsListView;
import com.selbemex.view.ui.multicolumnlistview.PLA_AdapterView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.selbemex.view.ui.smoothprogressbar.SmoothProgressBar;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

/**
 * 活动玩儿命列表
 * 
 */

public class FragmentEventOpuslist extends BaseFragment {

	/**
	 * Log tag, used when the floating button is animated.
	 */
	public static final String TAG = "ActivityOpuslist";
	/**
	 * Holds the most recent request task so stopTask can cancel it; each call to AsynFillData that
	 * passes its guards replaces it.
	 */
	private MyHttpTask<String, Boolean> runningTask;
	/**
	 * Last parsed response. initEmptyView and initFloatButton read its C_status, so they must run
	 * only after a response has been stored here.
	 */
	private OpusListEvent opusList;
	/**
	 * Categories from the last good response, also copied into GloableParams.opusClassifyWithOpus
	 * for other screens.
	 */
	private ArrayList<CGuideClassifyOne> opusClassify;
	/**
	 * Base request URL; load more appends "&id=" and the id of the last loaded work.
	 */
	private String opusListUrl;
	private RefreshLinearLayout mlayout;
	// 请求数据标记
	private final int ACCESS_REFRESH = 0;
	/**
	 * Passed through AsynFillData into onPostExecute to pick replace or append and which busy flag
	 * to clear.
	 */
	private final int ACCESS_LOADMORE = 1;
	private final int SCROLL_TO_TOP = 1;
	/**
	 * Value set by the scroll-direction listener and read later in the posted runnable of
	 * translateYPoppyView.
	 */
	private final int SCROLL_TO_DOWN = 0;
	/**
	 * Page size: load more is tried only when the item count is a whole multiple of this.
	 */
	private final int MAX_NUM_PAGE = 10;
	private MultiColumnListView mAdapterView = null;
	/**
	 * Backing list of the adapter; refresh clears and refills it, load more appends to it.
	 */
	private ArrayList<Opus> opusTotalList;
	private RelativeLayout rl_empty = null;
	private ImageView iv_mUpOpusViewEmpty = null;
	private OpusAdapter mAdapter = null;
	private boolean loadmore_running = false;
	/**
	 * Busy flags: set before a request goes out and cleared in onPostExecute whether it succeeded
	 * or not.
	 */
	private boolean refresh_running = false;
	// 注册广播
	private IntentFilter mFilter = new IntentFilter();
	private OpusAddBroadCastReceiver refreshReceiver;
	// 悬浮View
	private View mPoppyView;
	private ImageView mUpOpusView;
	/**
	 * mPoppyViewHeight stays 0 until read after layout, then is cached.
	 */
	private int mPoppyViewHeight, mScrollDirection;
	private SmoothProgressBar smoothProgressBar;
	// 第一个可见Item的top
	private int fistVisibleItemY = 0;
	private String eventId;// 活动ID
	private String eventStatus;

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_event_opuslist, null);
	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initView() {

		// initView must run before initData, which sets the adapter on mAdapterView.
		mlayout = (RefreshLinearLayout) findViewById(R.id.srl_event_opus_list);
		smoothProgressBar = (SmoothProgressBar) findViewById(R.id.google_now);
		mAdapterView = (MultiColumnListView) findViewById(R.id.mulv_event_opus_list);
		mAdapterView.setSelector(getResources().getDrawable(
				R.drawable.crafter_opus_list_selector));
	}

	@Override
	protected void initData() {
		// 获取数据
		eventId = getArguments().getString("activity_id");
		eventStatus = getArguments().getString("activity_status");
		if (TextUtils.isEmpty(eventId)) {
			// 获取玩儿命列表url
			opusListUrl = "http://www.crafts.example/index.php?m=Mobq_opus";
		} else {
			opusListUrl = "http://www.crafts.example/index.php?m=Mobq_opus" + "&c_id=" + eventId;
		}
		
		loadmore_running = false;
		refresh_running = false;
		// 添加数据源
		opusTotalList = new ArrayList<Opus>();
		mAdapter = new OpusAdapter();
		mAdapterView.setAdapter(mAdapter);
		// Refresh requests stop this bar in completeViewAccessing, so it is started before each
		// refresh call.
		smoothProgressBar.setProgressiveStartActivated(false);
		smoothProgressBar.progressiveStart();
		AsynFillData(opusListUrl, ACCESS_REFRESH);

		// 注册刷新广播
		refreshReceiver = new OpusAddBroadCastReceiver();
		mFilter.addAction("com.selbemex.BroadCastAction.OPUS_UPLOAD_SUCCESS");
		// Paired with the unregister call in onDetach.
		context.registerReceiver(refreshReceiver, mFilter);

	}

	@Override
	protected void layout() {

	}

	/**
	 * Guards run in a set order. Example: a load more during a refresh first sets
	 * loadmore_running, then meets refresh_running, shows a toast, clears loadmore_running again
	 * and returns without a request.
	 */
	private void AsynFillData(String url, final int accessType) {

		// With no network, a refresh still stops the progress bar so it does not spin forever.
		if (!NetUtil.cheackNet(context)) {
			Utils.showToastReal(context, getString(R.string.net_out),
					Toast.LENGTH_SHORT);
			completeViewAccessing(accessType);
			return;
		}

		// A pending load more blocks both kinds of request; a blocked refresh stops its bar here.
		if (loadmore_running) {
			Utils.showToastReal(context, "玩儿命加载中...", Toast.LENGTH_SHORT);
			completeViewAccessing(accessType);
			return;
		}

		if (ACCESS_LOADMORE == accessType) {
			loadmore_running = true;
		}

		if (refresh_running) {
			Utils.showToastReal(context, "玩儿命刷新中...", Toast.LENGTH_SHORT);
			// 本次加载更多未发出请求,不能一直占着加载标记
			if (ACCESS_LOADMORE == accessType) {
				loadmore_running = false;
			}
			return;
		}

		if (accessType == ACCESS_REFRESH) {
			refresh_running = true;
		}

		// The request runs in doInBackground and all list and view changes are made in
		// onPostExecute on the UI thread.
		runningTask = new MyHttpTask<String, Boolean>() {

			private OpusEngine opusEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// connectUrl reports success; the parsed result is kept in the engine and read
				// back in onPostExecute.
				opusEngine = BeanFactory.getImpl(OpusEngine.class);
				if (opusEngine.connectUrl(params[0])) {
					return true;
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					opusList = opusEngine.getOpusListEvent();
					if (opusList != null) {
						if (opusList.isStatus()) {
							opusClassify = (ArrayList<CGuideClassifyOne>) opusList
									.getGcate();
							GloableParams.opusClassifyWithOpus = opusClassify;
							// Example: 10 items shown and a page of 10 returned gives 20 on load
							// more, or exactly 10 on refresh.
							if (accessType == ACCESS_REFRESH) {
								// 清除原有数据,增加最新数据、
								opusTotalList.clear();
								opusTotalList.addAll(opusList.getList());
								refresh_running = false;
							} else if (accessType == ACCESS_LOADMORE) {
								opusTotalList.addAll(opusList.getList());
								loadmore_running = false;
							}
							// The empty view is looked up once and then kept. A later empty result
							// shows rl_empty again and hides mlayout.
							if (opusTotalList.size() == 0) {
								mlayout.setVisibility(View.GONE);
								if (rl_empty == null) {
									initEmptyView();
								} else {
									rl_empty.setVisibility(View.VISIBLE);
								}
							} else {
								mlayout.setVisibility(View.VISIBLE);
								if (rl_empty != null) {
									rl_empty.setVisibility(View.GONE);
								}
								mAdapter.notifyDataSetChanged();
								// The floating button is built only once, on the first non-empty
								// result.
								if (mPoppyView == null) {
									initFloatButton();
								}
							}
							
							if (getActivity() != null) {
								((ActivityEvent) getActivity()).initEvent(opusList.getC_name(), opusList.getC_status());
							}
							
						} else {

							Utils.showToastReal(context, opusList.getMsg(),
									Toast.LENGTH_SHORT);
						}
					}

				} else {
					Utils.showToastReal(context,
							getString(R.string.net_not_good),
							Toast.LENGTH_SHORT);
				}
				// 请求失败时也要清除请求中的标记
				if (accessType == ACCESS_REFRESH) {
					refresh_running = false;
				} else if (accessType == ACCESS_LOADMORE) {
					loadmore_running = false;
				}
				completeViewAccessing(accessType);
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	/**
	 * Only refresh shows the progress bar, so load more has nothing to stop.
	 */
	private void completeViewAccessing(int accessType) {
		if (accessType == ACCESS_REFRESH) {
			smoothProgressBar.progressiveStop();
		}

	}

	/**
	 * 服务端没有数据,显示空数据的布局
	 * 
	 */
	private void initEmptyView() {

		// The empty layout comes from the fragment's own layout and is kept for later empty
		// results.
		rl_empty = (RelativeLayout) findViewById(R.id.rl_event_opus_list_empty);
		rl_empty.setVisibility(View.VISIBLE);
		iv_mUpOpusViewEmpty = (ImageView) rl_empty
				.findViewById(R.id.iv_event_opus_empty_up);
		iv_mUpOpusViewEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToOpus();
			}
		});
		// A C_status of "0" shows the closed image and disables the button; any other value, null
		// included, shows the join image and enables it.
		if ("0".equals(opusList.getC_status())) {
			iv_mUpOpusViewEmpty
					.setImageResource(R.drawable.crafter_event_over_bt);
			iv_mUpOpusViewEmpty.setEnabled(false);
		} else {
			iv_mUpOpusViewEmpty
					.setImageResource(R.drawable.crafter_event_join_bt);
			iv_mUpOpusViewEmpty.setEnabled(true);
		}

	}

	/**
	 * 发布玩儿命
	 */
	private void jumpToOpus() {
		// Logged-out users go to login; otherwise the category picker opens with eventId passed as
		// "hand_id".
		if (GloableParams.isOnLine()) {
			Intent intentUpOpus = new Intent(context,
					ActivityOpusClassify.class);
			intentUpOpus.putExtra("is_from_guide", false);
			intentUpOpus.putExtra("hand_id", eventId);
			intentUpOpus.putExtra("opus_classify_only", true);
			ActivityHandover.startActivity((Activity) context, intentUpOpus);
		} else {
			Login.gotoLogin((Activity) context);
		}
	}

	/**
	 * 初始化悬浮按钮的属性
	 */
	private void initFloatButton() {
		// Inflated without a parent; setPoppyViewOnView places it over the list.
		mPoppyView = LayoutInflater.from(context).inflate(
				R.layout.crafter_opus_list_uppoppyview, null);
		mUpOpusView = (ImageView) mPoppyView.findViewById(R.id.iv_opus_up);
		// setPoppyViewOnView 这个方法会将ListView放进FrameLayout,再把悬浮按钮叠在上面
		setPoppyViewOnView(mAdapterView);
		// 点击上传玩儿命的按钮,将数据传递到玩儿命分类界面传递一个参数过去
		mUpOpusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToOpus();
			}
		});

		// 上下滑动时,上传玩儿命这个悬浮按钮隐藏和弹出
		mAdapterView
				.setOnScrollToDirectListener(new MultiColumnListView.OnScrollToDirectListener() {
					public void onScrollToUp() {
						mScrollDirection = SCROLL_TO_TOP;
						translateYPoppyView();
					}

					public void onScrollToDown() {
						mScrollDirection = SCROLL_TO_DOWN;
						translateYPoppyView();
					}

				});

		// Same status rule as the empty view, applied to the floating button.
		if ("0".equals(opusList.getC_status())) {
			mUpOpusView.setImageResource(R.drawable.crafter_event_over_bt);
			mUpOpusView.setEnabled(false);
		} else {
			mUpOpusView.setImageResource(R.drawable.crafter_event_join_bt);
			mUpOpusView.setEnabled(true);
		}
	}

	@Override
	protected void setListener() {

		// 加载更多
		mAdapterView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			// Bottom position and screen y from the last idle check, kept between scroll events.
			private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				int lastitemVisible = view.getCount() - 1;

				// 根据当前页数,页数不小于1,且总数量是一页数量的整数倍
				if (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: 20 items gives 20/10 = 2 and 20%10 = 0, so more may exist; 15 items
					// gives a remainder of 5, and 0 items fails the first test.
					if (view.getCount() / MAX_NUM_PAGE >= 1
							&& view.getCount() % MAX_NUM_PAGE == 0) {
						if (view.getLastVisiblePosition() == lastitemVisible) {

							View v = view.getChildAt(view.getChildCount() - 1);
							// 初始化一个存储可视区域左上角坐标的数组
							int[] location = new int[2];
							// 获得当前控件对应的可视区域的左上角坐标
							v.getLocationOnScreen(location);
							// 获得y坐标的值
							int y = location[1];

							// 如果position和y坐标都发生了改变，则记录下来，等待下次判断
							if (view.getLastVisiblePosition() != getLastVisiblePosition
									&& lastVisiblePositionY != y) {
								getLastVisiblePosition = view
										.getLastVisiblePosition();
								lastVisiblePositionY = y;
								return;
								// 如果position没有发生改变，且y坐标也没有发生改变,那么加载更多
							} else if (view.getLastVisiblePosition() == getLastVisiblePosition
									&& lastVisiblePositionY == y) {
								Utils.showToastReal(context, "正在加载更多...",
										Toast.LENGTH_SHORT);
								// Assumes opusTotalList is not empty, which the item-count test
								// above ensures.
								AsynFillData(
										opusListUrl
												+ "&id="
												+ opusTotalList
														.get(opusTotalList
																.size() - 1)
														.getOpus_id(),
										ACCESS_LOADMORE);
							}
						}
					}
					// 为下次判断做准备，重置getLastVisiblePosition和lastVisiblePositionY的值为初始值
					getLastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 监听第一个Item，如果第一个Item的top!=0,请将刷新关闭

				if (firstVisibleItem == 0) {

					if (view.getChildAt(0) != null) {
						fistVisibleItemY = view.getChildAt(0).getTop();
						if (fistVisibleItemY == 0) {
							mlayout.setChildEnableRefresh(true);
						} else {
							mlayout.setChildEnableRefresh(false);
						}
					} else {
						mlayout.setChildEnableRefresh(true);
					}

				} else {
					mlayout.setChildEnableRefresh(false);
				}

			}
		});

		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {

						if (opusTotalList == null || opusTotalList.size() == 0) {
							Utils.showToastReal(context, "出错了~亲",
									Toast.LENGTH_SHORT);
						} else {
							// The click position is used as an index into opusTotalList directly.
							Opus opus = opusTotalList.get(position);
							if (opus == null
									|| TextUtils.isEmpty(opus.getOpus_id())) {
								Utils.showToastReal(context, "出错了~亲",
										Toast.LENGTH_SHORT);
							} else {
								Intent intent = new Intent(context,
										ActivityOpusDetail.class);
								intent.putExtra("opus_id", opus.getOpus_id());
								// 将分类的参数传递到作品详情界面
								intent.putExtra("c_id", opus.getC_id());
								ActivityHandover.startActivity(
										(Activity) context, intent);
							}
						}
					}
				});

		mlayout.setOnRefreshListener(new RefreshLinearLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				smoothProgressBar.progressiveStart();
				AsynFillData(opusListUrl, ACCESS_REFRESH);
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	private class OpusAddBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the upload-success action triggers a refresh of the list.
			if ("com.selbemex.BroadCastAction.OPUS_UPLOAD_SUCCESS".equals(intent.getAction())) {
				smoothProgressBar.progressiveStart();
				AsynFillData(opusListUrl, ACCESS_REFRESH);
			}
		}
	}

	/**
	 * 由于悬浮View的需要，将ListView放进FrameLayout，但是只显示ListView
	 * 
	 * @param view
	 */
	private void setPoppyViewOnView(View view) {
		// 获得ListView的布局属性,保存起来
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// 获得ListView的父布局(在布局文件中,必然有一个父布局作为容器装载ListView)
		ViewParent parent = view.getParent();
		ViewGroup group = (ViewGroup) parent;
		// 找到了ListView是容器的哪个子布局,也就是得到了ListView的位置
		int index = group.indexOfChild(view);
		// new一个将要替换ListView的FrameLayout
		FrameLayout newContainer = new FrameLayout(context);
		// 在原来的父控件里,将ListView移除
		group.removeView(view);
		// 在ListView原来的位置,以ListView原来的布局属性添加FrameLayout
		group.addView(newContainer, index, lp);
		// 在FrameLayout里装载listView,这时候FrameLayout里就一个子元素,那就是ListView
		newContainer.addView(view);
		// 悬浮按钮的布局属性
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 实现悬浮按钮的定向,设置底部
		layoutParams.gravity = Gravity.BOTTOM;
		// 将悬浮按钮添加到FrameLayout
		newContainer.addView(mPoppyView, layoutParams);
		// 父部局重新刷新
		group.invalidate();
	}

	/**
	 * 隐藏和显示上传玩儿命的按钮
	 */
	private void translateYPoppyView() {
		// Posted so the height is read after the button has been laid out; translationY 0 shows it
		// and its full height pushes it below the bottom edge. Example: a height of 120 moves it
		// 120 pixels down when scrolling down.
		mPoppyView.post(new Runnable() {
			@Override
			public void run() {
				int translationY;
				if (mPoppyViewHeight <= 0) {
					mPoppyViewHeight = mPoppyView.getHeight();
				}
				if (mScrollDirection == SCROLL_TO_TOP) {
					translationY = 0;
				} else {
					translationY = mPoppyViewHeight;
				}
				// ViewPropertyAnimator.animate()方法将得到一个属于实例的ViewPropertyAnimator，
				// 这里设置动画的持续时间和垂直方向的位移。
				ViewPropertyAnimator.animate(mPoppyView).setDuration(300)
						.translationY(translationY);

				LogUtil.i(TAG, "滑动滑动滑动滑动");
			}
		});
	}

	// onResume的时候检测下悬浮按钮的位置，如果ListView在原位，那也将悬浮按钮显示出来
	@Override
	public void onfragResume() {
		// When the button's top lines up with the list's bottom, it has been slid out of view, so
		// it is slid back in 200 ms later over 500 ms.
		int[] locationPopView = new int[2];
		int[] locationAdapterView = new int[2];
		if (mPoppyView != null) {
			// 获得悬浮按钮对应的可视区域的左上角坐标
			mPoppyView.getLocationOnScreen(locationPopView);
			// 获得ListView对应的可视区域的左上角坐标

			mAdapterView.getLocationOnScreen(locationAdapterView);
			// 如果悬浮按钮的Y坐标和ListView的Y坐标+高度一样，那么发布按钮显示出来
			if (locationPopView[1] == locationAdapterView[1]
					+ mAdapterView.getHeight()) {
				if (mPoppyViewHeight <= 0) {
					mPoppyViewHeight = mPoppyView.getHeight();
				}
				// ListView原位，把发布按钮弄出来
				mPoppyView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewPropertyAnimator.animate(mPoppyView)
								.setDuration(500).translationY(0);
					}
				}, 200);
			}
		}
	}

	/**
	 * 从下面滑出发布按钮
	 */
	public void popBottomButton() {
		// Same check and slide-in as onfragResume, open to outside callers; does nothing before
		// the button exists.
		if (mPoppyView != null) {
			int[] locationPopView = new int[2];
			int[] locationAdapterView = new int[2];
			// 获得悬浮按钮对应的可视区域的左上角坐标
			mPoppyView.getLocationOnScreen(locationPopView);
			// 获得ListView对应的可视区域的左上角坐标

			mAdapterView.getLocationOnScreen(locationAdapterView);
			// 如果悬浮按钮的Y坐标和ListView的Y坐标+高度一样，那么发布按钮显示出来
			if (locationPopView[1] == locationAdapterView[1]
					+ mAdapterView.getHeight()) {
				if (mPoppyViewHeight <= 0) {
					mPoppyViewHeight = mPoppyView.getHeight();
				}
				// ListView原位，把发布按钮弄出来
				mPoppyView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewPropertyAnimator.animate(mPoppyView)
								.setDuration(500).translationY(0);
					}
				}, 200);
			}
		}
	}

	@Override
	public void onfragPause() {

	}

	@Override
	public void onDetach() {
		// refreshReceiver is null only if initData never ran.
		if (refreshReceiver != null) {
			context.unregisterReceiver(refreshReceiver);
		}
		super.onDetach();
	}
	
	/**
     * 外界调用该方法,来停止指定的任务
     */
    @Override
    protected void stopTask(){
    	// Drops the reference after cancelling so a later request starts a fresh task.
    	if(runningTask != null){
			runningTask.cancel(true);
			runningTask = null;
		}
    }

	/**
	 * Gives each work a cell height that keeps its image's aspect ratio, capped so one item cannot
	 * fill the screen.
	 */
	private class OpusAdapter extends BaseAdapter {

		LayoutInflater from = null;
		int imgWidth;// 图片宽度
		double scale;// 缩放比例
		double itemMaxHeight;// item最大高度

		public OpusAdapter() {
			from = LayoutInflater.from(context);
			// Example: winWidth 1080 and 10 dp at density 3 (30 px) give imgWidth 510 and scale
			// 510/593, about 0.86; with windHeight 1920 the cap is 1280.
			imgWidth = winWidth / 2 - DensityUtil.dip2px(context, 10);
			scale = ((double) imgWidth) / 593;
			itemMaxHeight = windHeight * (2.0 / 3);
		}

		@Override
		public int getCount() {
			return opusTotalList.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads opusTotalList itself, so this stub and getItemId are not
			// used for lookups.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder is cached in the view tag, so recycled cells skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = from.inflate(R.layout.crafter_opus_list_item,
						null);
				holder = new ViewHolder();
				holder.siv_opus = (SmartImageView) convertView
						.findViewById(R.id.siv_opus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Opus opus = opusTotalList.get(position);

			// Example: a work of height 1186 with scale 0.86 gives about 1020 px, under a 1280
			// cap.
			double layoutHeight = opus.getHeight() * scale;
			if (layoutHeight > itemMaxHeight) {
				layoutHeight = itemMaxHeight;
			}

			PLA_AbsListView.LayoutParams itemParams = new PLA_AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) layoutHeight);
			convertView.setLayoutParams(itemParams);
			// Cells taller than the screen width use the long-image loading option; the 2/3 height
			// cap still allows this on tall screens.
			if (layoutHeight > winWidth) {
				// 瀑布流情况下大图加载策略
				holder.siv_opus.setImageUrl(opus.getHost_pic(),
						ImageLoaderUtil.getTooLongImgOption());
			} else {
				holder.siv_opus.setImageUrl(opus.getHost_pic());
			}

			return convertView;
		}

	}

	/**
	 * One image per cell, filled by getView.
	 */
	class ViewHolder {
		SmartImageView siv_opus;// 图片
	}

}
