/*
 * Shows a two-column list of opus images loaded page by page from a server, optionally filtered by
 * a hand_id passed in the launching intent. initData needs the views bound in initView and
 * initTitleView, so those must run first; it then starts a refresh through AsynFillData.
 * AsynFillData runs an HTTP task whose results replace or extend opusTotalList, the list
 * OpusAdapter reads. The refresh_running and loadmore_running flags keep requests from
 * overlapping. Scroll callbacks allow pull-to-refresh only at the very top, trigger load-more
 * after two idle stops at the bottom, and slide a floating upload button in and out. An
 * upload-success broadcast triggers another refresh.
 */
package com.selbemex.view;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.selbemex.GloableParams;
import com.selbemex.engine.OpusEngine;
import com.selbemex.pbean.CGuideClassifyOne;
import com.selbemex.pbean.Opus;
import com.selbemex.pbean.OpusList;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshLinearLayout;
import com.selbemex.view.ui.multicolumnlistview.MultiColumnListView;
import com.selbemex.view.ui.multicolumnlistview.PLA_AbsListView;
import com.selbemex.view.ui.multicolumnlistview.PLA_AdapterView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.selbemex.view.ui.smoothprogressbar.SmoothProgressBar;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

public class ActivityOpuslist extends BaseActivity {
	public static final String TAG = "ActivityOpuslist";
	private RefreshLinearLayout mlayout;
	private TextView top_title;
	private TextView tv_classify;
	private ImageView iv_back;
	private View mPoppyView;
	private View mUpOpusView;
	private ImageView iv_popMark;
	private LinearLayout ll_classify;
	private SmoothProgressBar smoothProgressBar;
	/**
	 * A refresh replaces the whole list and drives the progress bar; a load-more appends to the
	 * list and leaves the bar alone.
	 */
	private final int ACCESS_REFRESH = 0;
	private final int ACCESS_LOADMORE = 1;

	private static final int SCROLL_DIRECTION_CHANGE_THRESHOLD = 5;
	/**
	 * Set by the list's direction listener; only SCROLL_TO_TOP moves the floating button to
	 * translation 0.
	 */
	private final int SCROLL_TO_TOP = 1;
	private final int SCROLL_TO_DOWN = 0;
	private final int SCROLL_TO_IDLE = -1;
	/**
	 * Page size: load-more is offered only when the item count is a nonzero multiple of this
	 * value.
	 */
	private final int MAX_NUM_PAGE = 10;
	/**
	 * Read lazily because the button's height is 0 until it has been laid out; it is cached once
	 * it is positive.
	 */
	private int mPoppyViewHeight;
	private int mScrollDirection;

	private MultiColumnListView mAdapterView = null;
	private RelativeLayout rl_empty = null;
	private ImageView iv_emptyIcon;
	private ImageView iv_mUpOpusViewEmpty = null;
	private OpusAdapter mAdapter = null;
	/**
	 * Both flags are set when a request starts and cleared in onPostExecute, whatever the outcome.
	 */
	private boolean loadmore_running = false;
	private boolean refresh_running = false;
	/**
	 * The latest request task, kept so stopTask can cancel it.
	 */
	private BaseActivity.MyHttpTask<String, Boolean> runningTask;

	private String hand_id;
	private boolean isFromGuide;
	private String opusListUrl;
	/**
	 * Backing list for OpusAdapter; it is changed only on the UI thread and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Opus> opusTotalList;
	private PopupWindow mPopupWindow;
	/**
	 * Replaced on every successful response; it feeds ClassifyAdapter.
	 */
	private ArrayList<CGuideClassifyOne> opusClassify;
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_opus_list_fromguide);
	}

	@Override
	protected void initView() {

		mlayout = (RefreshLinearLayout) findViewById(R.id.srl_opus_list);
		smoothProgressBar = (SmoothProgressBar) findViewById(R.id.google_now);
		mAdapterView = (MultiColumnListView) findViewById(R.id.mulv_opus_list);
		mAdapterView.setSelector(getResources().getDrawable(
				R.drawable.crafter_opus_list_selector));
	}

	private int fistVisibleItemY = 0;// listview 第一个 子view 距离顶部的距离，也就是被卷去的高度

	/**
	 * Bound lazily the first time a response leaves the list empty; both images start the upload
	 * flow.
	 */
	private void initEmptyView() {
		rl_empty = (RelativeLayout) findViewById(R.id.rl_opus_list_empty);
		rl_empty.setVisibility(View.VISIBLE);
		iv_emptyIcon = (ImageView) rl_empty.findViewById(R.id.iv_emptyicon);
		iv_mUpOpusViewEmpty = (ImageView) rl_empty
				.findViewById(R.id.iv_opus_empty_up);
		iv_mUpOpusViewEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToOpus();
			}
		});

		iv_emptyIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToOpus();
			}
		});
	}

	/**
	 * Runs once, on the first non-empty result, because setPoppyViewOnView re-parents the list and
	 * must not wrap it twice.
	 */
	private void initFloatButton() {
		mPoppyView = LayoutInflater.from(context).inflate(
				R.layout.crafter_opus_list_uppoppyview, null);
		mUpOpusView = (ImageView) mPoppyView.findViewById(R.id.iv_opus_up);

		setPoppyViewOnView(mAdapterView);

		mUpOpusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToOpus();
			}
		});
		// Scrolling up brings the button back to translation 0; scrolling down pushes it down by
		// its own height, off the bottom edge.
		mAdapterView
				.setOnScrollToDirectListener(new MultiColumnListView.OnScrollToDirectListener() {
					@Override
					public void onScrollToUp() {
						mScrollDirection = SCROLL_TO_TOP;
						translateYPoppyView();
					}

					@Override
					public void onScrollToDown() {
						mScrollDirection = SCROLL_TO_DOWN;
						translateYPoppyView();
					}
				});
	}

	@Override
	protected void initData() {
		hand_id = getIntent().getStringExtra("hand_id");
		isFromGuide = true;
		// An absent or empty hand_id gives the unfiltered URL; otherwise the id is appended as a
		// query parameter.
		opusListUrl = TextUtils.isEmpty(hand_id) ? "http://www.craftshop.example/index.php?m=Mobq_opus"
				: "http://www.craftshop.example/index.php?m=Mobq_opus&hand_id=" + hand_id;
		loadmore_running = false;
		refresh_running = false;
		opusTotalList = new ArrayList<>();
		mAdapter = new OpusAdapter();
		mAdapterView.setAdapter(mAdapter);

		top_title.setText(R.string.crafter_opus_fromguide);
		ll_classify.setVisibility(View.INVISIBLE);
		smoothProgressBar.setProgressiveStartActivated(false);
		// The bar is started before the first request; completeViewAccessing stops it when that
		// request ends or is rejected.
		smoothProgressBar.progressiveStart();
		AsynFillData(opusListUrl, ACCESS_REFRESH);

		// Registered here and unregistered in onDestroy.
		refreshReceiver = new OpusAddBroadCastReceiver();
		mFilter.addAction("com.selbemex.BroadCastAction.OPUS_UPLOAD_SUCCESS");
		registerReceiver(refreshReceiver, mFilter);
	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageView) findViewById(R.id.top_image_left);
		ll_classify = (LinearLayout) findViewById(R.id.ll_opus_classify);
		tv_classify = (TextView) findViewById(R.id.top_text_right);
		iv_popMark = (ImageView) findViewById(R.id.iv_opus_classify_pop);
		tv_classify.setText("分类");
		top_title = (TextView) findViewById(R.id.tv_top_common_title);
	}

	/**
	 * Upload needs a logged-in user; otherwise the login screen opens instead.
	 */
	private void jumpToOpus() {
		if (GloableParams.isOnLine()) {
			Intent intentUpOpus = new Intent(context, ActivityOpusUpload.class);
			intentUpOpus.putExtra("is_from_guide", true);
			intentUpOpus.putExtra("hand_id", hand_id);
			ActivityHandover.startActivity((Activity) context, intentUpOpus);
		} else {
			Login.gotoLogin((Activity) context);
		}
	}

	@Override
	protected void layout() {

	}

	/**
	 * Gates are checked in order: network, a running load-more, then a running refresh. The
	 * load-more flag is set before the refresh check, so it is cleared again if a refresh is in
	 * progress. A rejected refresh returns without stopping the bar and leaves that to the refresh
	 * still running.
	 */
	private void AsynFillData(String url, final int accessType) {
		if (!NetUtil.cheackNet(context)) {
			Utils.showToastReal(context, getString(R.string.net_out),
					Toast.LENGTH_SHORT);
			completeViewAccessing(accessType);
			return;
		}

		if (loadmore_running) {
			Utils.showToastReal(context, "玩儿命加载中...", Toast.LENGTH_SHORT);
			completeViewAccessing(accessType);
			return;
		}
		if (ACCESS_LOADMORE == accessType) {// 请求更多
			loadmore_running = true;
		}

		// 正在刷新
		if (refresh_running) {
			if (ACCESS_LOADMORE == accessType) {
				loadmore_running = false;
			}
			Utils.showToastReal(context, "玩儿命刷新中...", Toast.LENGTH_SHORT);
			return;
		}
		if (accessType == ACCESS_REFRESH) {
			refresh_running = true;
		}

		runningTask = new MyHttpTask<String, Boolean>() {
			private OpusEngine opusEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				opusEngine = BeanFactory.getImpl(OpusEngine.class);
				// connectUrl only reports success; the parsed list is read from the same engine
				// instance in onPostExecute.
				return opusEngine.connectUrl(params[0]) ? true : false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					OpusList opusList = opusEngine.getOpusList();
					if (opusList != null) {
						if (opusList.isStatus()) {
							// The categories are taken from every successful response, whether
							// refresh or load-more.
							opusClassify = (ArrayList<CGuideClassifyOne>) opusList.getGcate();
							if (accessType == ACCESS_REFRESH) {
								opusTotalList.clear();
								opusTotalList.addAll(opusList.getList());
								refresh_running = false;
							} else if (accessType == ACCESS_LOADMORE) {
								opusTotalList.addAll(opusList.getList());
								loadmore_running = false;
							}
							// An empty result hides the list and shows the empty view; it is
							// created on first need.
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
								if (mPoppyView == null) {
									initFloatButton();
								}
								if (accessType == ACCESS_REFRESH) {
									// Posted so the scroll runs after the list has re-laid out
									// with the new data.
									mAdapterView.post(new Runnable() {
										@Override
										public void run() {
											mAdapterView
													.smoothScrollToPosition(0);
										}
									});
								}
							}
						} else {
							Utils.showToastReal(context, opusList.getMsg(),
									Toast.LENGTH_SHORT);
						}
					}
				} else {
					Utils.showToastReal(context,
							getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				}
				// 请求结束，无论成功与否都释放运行标记
				if (accessType == ACCESS_REFRESH) {
					// Clearing the flags here also covers a failed status, a null list and a
					// network error, so later requests are not blocked.
					refresh_running = false;
				} else if (accessType == ACCESS_LOADMORE) {
					loadmore_running = false;
				}
				completeViewAccessing(accessType);
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(new String[] { url });
	}

	/**
	 * Only a refresh starts the bar, so only a refresh stops it.
	 */
	private void completeViewAccessing(int accessType) {
		if (accessType == ACCESS_REFRESH) {
			smoothProgressBar.progressiveStop();
		}
	}

	@Override
	protected void setListener() {
		ll_classify.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		mAdapterView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
			private int firstVisibilityPosition = 0, oldY = 0;

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
					// State 0 is idle; load-more is checked only when scrolling stops.
					if (scrollState == 0) {
						// For example, 20 items passes (20/10 = 2, 20%10 = 0), while 25 fails
						// because the last page came back short.
						if (view.getCount() / MAX_NUM_PAGE >= 1
								&& view.getCount() % MAX_NUM_PAGE == 0) {
							if (view.getLastVisiblePosition() == view.getCount() - 1) {
								View v = view.getChildAt(view.getChildCount() - 1);
								int[] location = new int[2];
								v.getLocationOnScreen(location);
								int y = location[1];
								// The first idle stop at the bottom records the last position and
								// its screen y, then returns without resetting. A second stop at
								// the same position and y loads more, so the user has to hit the
								// bottom twice.
								if (view.getLastVisiblePosition() != getLastVisiblePosition
										&& lastVisiblePositionY != y) {
									getLastVisiblePosition = view
											.getLastVisiblePosition();
									lastVisiblePositionY = y;
									return;
								} else if (view.getLastVisiblePosition() == getLastVisiblePosition
										&& lastVisiblePositionY == y) {// 加载更多
									Utils.showToastReal(context,
											"正在加载更多...", Toast.LENGTH_SHORT);
									// The id of the last loaded opus is appended as the cursor for
									// the next page.
									AsynFillData(
											opusListUrl
													+"&id="
													+ opusTotalList
															.get(opusTotalList
																	.size() - 1)
															.getOpus_id(),
											ACCESS_LOADMORE);
								}
							}
						}
						// Reset after a load or a mismatch, so the next load needs two stops
						// again.
						getLastVisiblePosition = 0;
						lastVisiblePositionY = 0;
					}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when item 0 is visible with its top at 0, or
				// when there are no children at all.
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

		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				if (opusTotalList == null || opusTotalList.size() == 0) {
					Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
					return;
				}
				// The position indexes opusTotalList directly; an item without an opus id opens
				// nothing.
				Opus opus = opusTotalList.get(position);
				if (opus == null
						|| TextUtils.isEmpty(opus.getOpus_id())) {
					Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
					return;
				}
				Intent intent = new Intent(context,
						ActivityOpusDetail.class);
				intent.putExtra("opus_id", opus.getOpus_id());
				intent.putExtra("hand_id", hand_id);
				ActivityHandover.startActivity(ActivityOpuslist.this, intent);
			}
		});
		// A pull restarts the bar and reloads from the first page.
		mlayout.setOnRefreshListener(new RefreshLinearLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				smoothProgressBar.progressiveStart();
				AsynFillData(opusListUrl, ACCESS_REFRESH);
			}
		});
	}

	/**
	 * Back first closes an open popup, then finishes the activity. Clicks on the classify bar
	 * reach the default case and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			if(mPopupWindow!=null&&mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

	class ViewHolderClassify {
		SmartImageView siv_classifyItem;
		TextView tv_classifyItem;
	}
	/**
	 * Row 0 is an extra "all" entry, so the count is size+1 and row i shows opusClassify[i-1]; for
	 * example, 3 categories give 4 rows. Each row is half the window wide and 60dp high.
	 */
	private class ClassifyAdapter extends BaseAdapter {
		ArrayList<CGuideClassifyOne> opusClassify;
		LayoutInflater inflater;
		public ClassifyAdapter(
				ArrayList<CGuideClassifyOne> opusClassify) {
			this.opusClassify = opusClassify;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return opusClassify.size()+1;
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
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					winWidth / 2, DensityUtil.dip2px(context, 60));
			ViewHolderClassify holderClassify = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.crafter_opus_classify_item, null);
				holderClassify = new ViewHolderClassify();
				holderClassify.siv_classifyItem = (SmartImageView) convertView
						.findViewById(R.id.siv_classify_item);
				holderClassify.tv_classifyItem = (TextView) convertView
						.findViewById(R.id.tv_classify_item_name);
				convertView.setTag(holderClassify);
			} else {
				holderClassify = (ViewHolderClassify) convertView.getTag();
			}
			if(position == 0){
				holderClassify.tv_classifyItem.setText("全部");
			}else{
				holderClassify.siv_classifyItem.setImageUrl(opusClassify
						.get(position-1).getIco(), ImageLoaderUtil.getCircleOpusClassifyOption(90));
				holderClassify.tv_classifyItem.setText(opusClassify.get(position-1).getCate_name());
			}
			convertView.setLayoutParams(layoutParams);
			return convertView;
		}
	}

	class ViewHolder {
		SmartImageView siv_opus;
	}

	/**
	 * Each item's height is scaled from the opus's own height, so items in the two columns differ
	 * in height.
	 */
	private class OpusAdapter extends BaseAdapter {
		LayoutInflater from = null;
		int imgWidth;// 图片宽度
		double scale;// 图片比例缩放比例
		double itemMaxHeight;// Item最大高度

		public OpusAdapter() {
			from = LayoutInflater.from(context);
			// Column width is the window width minus 30dp, halved. For example, 1080px at density
			// 3 gives (1080-90)/2 = 495, and scale = 495/593.0 ≈ 0.835.
			imgWidth = (winWidth - DensityUtil.dip2px(context, 30)) / 2;
			scale = imgWidth / 593.0;
			itemMaxHeight = windHeight * (2.0 / 3);
		}

		@Override
		public int getCount() {
			return opusTotalList.size();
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
			// For example, a height of 1000 gives 835; the cap is two thirds of the window height
			// (1280 for 1920).
			double layoutHeight = opus.getHeight() * scale;
			layoutHeight = layoutHeight > itemMaxHeight ? itemMaxHeight
					: layoutHeight;
			PLA_AbsListView.LayoutParams itemParams = new PLA_AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) layoutHeight);
			convertView.setLayoutParams(itemParams);
			// Items taller than the window is wide load with the tall-image option.
			if (layoutHeight > winWidth) {
				holder.siv_opus.setImageUrl(opus.getHost_pic(),
						ImageLoaderUtil.getTooLongImgOption());
			} else {
				holder.siv_opus.setImageUrl(opus.getHost_pic());
			}
			return convertView;
		}
	}

	@Override
	protected void stopTask() {
		// Cancels with interrupt and drops the reference.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}

	// 为listview 增加上传作品的悬浮按钮
	private void setPoppyViewOnView(View view) {
		// Puts a FrameLayout in the list's place in its parent, at the same index and with the
		// same layout params, and moves the list inside it. The button is added over the list with
		// bottom gravity. The list's parent must be a ViewGroup.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		ViewParent parent = view.getParent();
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(view);

		FrameLayout newContainer = new FrameLayout(this);
		group.removeView(view);
		group.addView(newContainer, index, lp);
		newContainer.addView(view);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( 
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		newContainer.addView(mPoppyView, layoutParams);
		group.invalidate();
	}

	private void translateYPoppyView() {
		// Posted so the button has been measured before its height is read.
		mPoppyView.post(new Runnable() {
			@Override
			public void run() {
				if (mPoppyViewHeight <= 0) {
					mPoppyViewHeight = mPoppyView.getHeight();
				}
				int translationY = mScrollDirection == SCROLL_TO_TOP ? 0
						: mPoppyViewHeight;
				ViewPropertyAnimator
						.animate(mPoppyView)
						.setDuration(300L)
						.translationY(translationY);
				LogUtil.i(TAG,"滑动滑动滑动滑动");
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		popBottomButton();
		super.onResume();
	}

	/**
	 * Compares the button's top y with the list's bottom y; if they are equal, the button has been
	 * pushed fully below the list, so it slides back 200ms later.
	 */
	public void popBottomButton() {// 浮动按钮被隐藏在列表底部时，重新弹出
		if (mPoppyView != null) {
			int[] locationPopView = new int[2];
			int[] locationAdapterView = new int[2];
			mPoppyView.getLocationOnScreen(locationPopView);
			mAdapterView.getLocationOnScreen(locationAdapterView);
			int locationPopViewBottom = locationPopView[1];
			int locationAdapterViewBottom = locationAdapterView[1]
					+ mAdapterView.getHeight();
			if (locationPopViewBottom == locationAdapterViewBottom) {
				if (mPoppyViewHeight <= 0) {
					mPoppyViewHeight = mPoppyView.getHeight();
				}
				mPoppyView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewPropertyAnimator
								.animate(mPoppyView)
								.setDuration(500L)
								.translationY(0);
					}
				}, 200L);
			}
		}
	}

	private OpusAddBroadCastReceiver refreshReceiver;
	/**
	 * Receives the upload-success action added in initData.
	 */
	private IntentFilter mFilter = new IntentFilter();

	private class OpusAddBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs a full refresh so the newly uploaded opus appears.
			if ("com.selbemex.BroadCastAction.OPUS_UPLOAD_SUCCESS".equals(intent
					.getAction())) {
				smoothProgressBar.progressiveStart();
				AsynFillData(opusListUrl, ACCESS_REFRESH);
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (refreshReceiver != null) {// 注 销广播接收者
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}
};
