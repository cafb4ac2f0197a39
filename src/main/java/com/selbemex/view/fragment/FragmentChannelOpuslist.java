/*
 * Shows a two-column grid of opus pictures loaded page by page from a list URL, with
 * pull-to-refresh and load-more. initData builds accessUrl from the fragment arguments and starts
 * a refresh. AsynFillData runs one HTTP task at a time, guarded by refresh_running and
 * loadmore_running, and on success replaces or extends opusTotalList, which OpusAdapter reads for
 * every row. The scroll listener asks for the next page when the last row stays put across two
 * idle states, and enables pull-to-refresh only at the very top. After the first non-empty result,
 * a floating upload button is overlaid on the list and slid in or out as the list reports its
 * scroll direction.
 */
package com.selbemex.view.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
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

public class FragmentChannelOpuslist extends BaseFragment implements
		RefreshLinearLayout.OnRefreshListener {
	private RefreshLinearLayout mlayout;
	private View mPoppyView;
	/**
	 * Measured lazily from mPoppyView on first use, because a view reports height 0 before layout;
	 * once positive it is kept.
	 */
	private int mPoppyViewHeight;
	/**
	 * Set only by the direction listener in initFloatButton; translateYPoppyView reads it to pick
	 * a translation of 0 or the full button height.
	 */
	private int mScrollDirection;// 0:向下滚，1:向上滚
	/**
	 * Holds the latest request so stopTask can cancel it; a new request overwrites it.
	 */
	private BaseFragment.MyHttpTask<String, Boolean> runningTask;
	private ArrayList<CGuideClassifyOne> opusClassify;
	private final int ACCESS_REFRESH = 0;
	private final int ACCESS_LOADMORE = 1;
	private final int SCROLL_TO_TOP = 1;// up
	private final int SCROLL_TO_DOWN = 0;// down
	private SmoothProgressBar smoothProgressBar;
	private String opusListType;
	/**
	 * Assumed page size: load-more is tried only when the item count is a nonzero multiple of 10,
	 * e.g. 20 items qualify but 23 do not, since a short page means nothing is left.
	 */
	private final int MAX_NUM_PAGE = 10;
	private String opusListUrl;
	/**
	 * opusListUrl plus an optional cate_id; load-more appends "&id=" to this, and refresh uses it
	 * as is.
	 */
	private String accessUrl;
	private boolean isFromAd;
	private String cate_id;

	private MultiColumnListView mAdapterView = null;
	private RelativeLayout rl_empty = null;
	private ImageView iv_emptyIcon, iv_mUpOpusViewEmpty, mUpOpusView;// 添加按钮
	private ArrayList<Opus> opusTotalList;
	private OpusAdapter mAdapter = null;
	/**
	 * Together with refresh_running, this makes AsynFillData reject any new request while one is
	 * in flight.
	 */
	private boolean loadmore_running = false;
	private boolean refresh_running = false;

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_opus_list, null);
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initView() {
		mlayout = (RefreshLinearLayout) findViewById(R.id.srl_opus_list);
		smoothProgressBar = (SmoothProgressBar) findViewById(R.id.google_now);

		mAdapterView = (MultiColumnListView) findViewById(R.id.mulv_opus_list);
		mAdapterView.setSelector(getResources().getDrawable(
				R.drawable.crafter_opus_list_selector));
	}

	@Override
	protected void initData() {
		opusListType = getArguments().getString("opus_list_type");
		isFromAd = getArguments().getBoolean("is_from_ad", false);
		opusListUrl = (!TextUtils.isEmpty(opusListType)) ? "http://www.crafts.example/index.php?m=Mobq_opus&type=" + opusListType
				: "http://www.crafts.example/index.php?m=Mobq_opus";
		// The version parameter is appended once here, so every URL derived from opusListUrl
		// carries it.
		opusListUrl += "&versions=" + Utils.getAppVersionName(context);
		if (isFromAd) {
			// cate_id is read only for ad entries; otherwise it stays null until
			// refreshCurrentTabList sets it.
			cate_id = getArguments().getString("opus_cate_id");
			accessUrl = opusListUrl + (TextUtils.isEmpty(cate_id) ? "" : "&cate_id=" + cate_id);
		} else {
			accessUrl = opusListUrl;
		}
		loadmore_running = false;
		refresh_running = false;
		opusTotalList = new ArrayList<Opus>();
		mAdapter = new OpusAdapter();
		// The adapter reads opusTotalList directly, so the list must exist before setAdapter, and
		// later changes need notifyDataSetChanged.
		mAdapterView.setAdapter(mAdapter);
		smoothProgressBar.setProgressiveStartActivated(false);
		smoothProgressBar.progressiveStart();
		AsynFillData(accessUrl, ACCESS_REFRESH);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {

		mAdapterView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			// Remember where the last row sat at the previous idle state; a load is only fired
			// when two idle checks agree.
			private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				// 滚动停止
				if (scrollState == 0) {
					// Example with 20 items: 20/10 = 2 and 20%10 = 0, and the last visible
					// position must be 19, i.e. the list is scrolled to its end.
					if (view.getCount() / MAX_NUM_PAGE >= 1
							&& view.getCount() % MAX_NUM_PAGE == 0
							&& view.getLastVisiblePosition() == (view
									.getCount() - 1)) {
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int y = location[1];
						// First idle at the bottom: the position and on-screen Y differ from the
						// stored ones, so they are recorded and the return skips the reset below,
						// keeping them for the next idle state.
						if (view.getLastVisiblePosition() != getLastVisiblePosition
								&& lastVisiblePositionY != y) {
							getLastVisiblePosition = view.getLastVisiblePosition();
							lastVisiblePositionY = y;
							return;
						} else if (view.getLastVisiblePosition() == getLastVisiblePosition
								&& lastVisiblePositionY == y) {
							Utils.showToastReal(context,
									"正在加载更多...", 0);
							// The last loaded item's id serves as the paging cursor for the next
							// request.
							String id = opusTotalList.get(
									opusTotalList.size() - 1).getOpus_id();
							AsynFillData(accessUrl + "&id=" + id, ACCESS_LOADMORE);
						}
					}
					// 初始化
					getLastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 当MultiColumnListview滚动到顶部的时候，将swiperefreshlayout的刷新功能设置可用
				if (firstVisibleItem == 0) {
					if (view.getChildAt(0) != null) {
						fistVisibleItemY = view.getChildAt(0).getTop();
						if (fistVisibleItemY == 0) {
							mlayout.setChildEnableRefresh(true);
						} else {
							mlayout.setChildEnableRefresh(false);
						}
					} else {
						// No child at index 0 means nothing is laid out, e.g. an empty list, so
						// refresh stays possible.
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
					Utils.showToastReal(context, "出错了~亲", 0);
					return;
				}
				// The click position is used directly as an index into opusTotalList, the same
				// list the adapter draws from.
				Opus opus = (Opus) opusTotalList.get(position);
				if (opus == null || TextUtils.isEmpty(opus.getOpus_id())) {
					Utils.showToastReal(context, "出错了~亲", 0);
					return;
				}
				Intent intent = new Intent(context, ActivityOpusDetail.class);
				intent.putExtra("opus_id", opus.getOpus_id());
				intent.putExtra("opus_type", opusListType);
				intent.putExtra("opus_cate", cate_id);
				ActivityHandover.startActivity((Activity) context, intent);
			}
		});

		mlayout.setOnRefreshListener(new RefreshLinearLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The progress bar is started here; completeViewAccessing stops it when the
				// refresh ends or fails the network check.
				smoothProgressBar.progressiveStart();
				AsynFillData(accessUrl, ACCESS_REFRESH);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Swaps the view for a FrameLayout at the same index and with the same layout params, puts the
	 * view inside it, and overlays mPoppyView at its bottom. The view must be removed from its
	 * parent before being added to the new container, since Android refuses a child that still has
	 * a parent.
	 */
	private void setPoppyViewOnView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		ViewParent parent = view.getParent();
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(view);
		FrameLayout newContainer = new FrameLayout(context);
		group.removeView(view);
		group.addView(newContainer, index, lp);
		newContainer.addView(view);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		newContainer.addView(mPoppyView, layoutParams);
		group.invalidate();
	}

	private void translateYPoppyView() {

		// Posted so it runs after layout, when mPoppyView has a real height to measure.
		mPoppyView.post(new Runnable() {

			@Override
			public void run() {
				if (mPoppyViewHeight <= 0) {
					mPoppyViewHeight = mPoppyView.getHeight();
				}
				// Scrolling up shows the button at translation 0; scrolling down moves it down by
				// its own height, pushing it past the bottom edge of the list.
				int translationY = mScrollDirection == SCROLL_TO_TOP ? 0 : mPoppyViewHeight;
				ViewPropertyAnimator.animate(mPoppyView).setDuration(300)
						.translationY(translationY);
			}
		});
	}

	@Override
	public void onfragResume() {
		// 待所有界面初始完成后，同步底部的按钮
		int[] locationPopView = new int[2];
		int[] locationAdapterView = new int[2];
		if (mPoppyView != null) {
			mPoppyView.getLocationOnScreen(locationPopView);
			mAdapterView.getLocationOnScreen(locationAdapterView);
			// True only when the button's top sits exactly at the list's bottom, i.e. it is fully
			// hidden; it then slides back to 0 after 200 ms.
			if (locationPopView[1] == (locationAdapterView[1] + mAdapterView.getHeight())) {
				if (mPoppyViewHeight <= 0) {
					mPoppyViewHeight = mPoppyView.getHeight();
				}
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
	 * Same check and animation as onfragResume, exposed so a caller can bring the hidden button
	 * back.
	 */
	public void popBottomButton() {
		// 待所有界面初始完成后，同步底部的按钮
		if (mPoppyView != null) {
			int[] locationPopView = new int[2];
			int[] locationAdapterView = new int[2];
			mPoppyView.getLocationOnScreen(locationPopView);
			mAdapterView.getLocationOnScreen(locationAdapterView);
			if (locationPopView[1] == (locationAdapterView[1] + mAdapterView.getHeight())) {
				if (mPoppyViewHeight <= 0) {
					mPoppyViewHeight = mPoppyView.getHeight();
				}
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

	public void refreshCurrentTabList(String CATE_ID) {
		smoothProgressBar.progressiveStart();
		cate_id = CATE_ID;
		// Rebuilt from opusListUrl, not accessUrl, so switching category replaces the old cate_id
		// instead of appending a second one.
		accessUrl = opusListUrl + (TextUtils.isEmpty(cate_id) ? "" : "&cate_id=" + cate_id);
		AsynFillData(accessUrl, ACCESS_REFRESH);
	}

	class ViewHolder {
		SmartImageView siv_opus;
	}

	private class OpusAdapter extends BaseAdapter {
		LayoutInflater from = null;
		int imgWidth; // imageview的宽度
		double scale; // 缩放比例 =视图宽度/原宽度
		double itemMaxHeight; // 根据比例缩放后的最大高度

		public OpusAdapter() {
			from = LayoutInflater.from(context);
			// Two columns share the window width minus 30 dp of spacing, e.g. a 1080 px window at
			// density 3 gives (1080 - 90) / 2 = 495 px per image.
			imgWidth = (winWidth - DensityUtil
					.dip2px(context, 30)) / 2;
			scale = imgWidth / 593.0;
			// Example: a 1920 px tall window caps each item at 1280 px.
			itemMaxHeight = windHeight * 2 / 3.0;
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
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (contentView == null) {
				contentView = from.inflate(R.layout.crafter_opus_list_item,
						null);
				holder = new ViewHolder();
				holder.siv_opus = (SmartImageView) contentView
						.findViewById(R.id.siv_opus);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			Opus opus = opusTotalList.get(position);
			// The item height is the opus height scaled to the column width, then capped at
			// itemMaxHeight, so very tall pictures cannot fill the screen.
			double layoutHeight = opus.getHeight() * scale;
			if (layoutHeight > itemMaxHeight) {
				layoutHeight = itemMaxHeight;
			}
			// 条目需使用列表自身的LayoutParams
			PLA_AbsListView.LayoutParams itemParams = new PLA_AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) layoutHeight);
			// The multi-column list needs its own LayoutParams type on each row, so it is set on
			// every bind, including recycled views.
			contentView.setLayoutParams(itemParams);
			// 处理过长的图片
			if (layoutHeight > winWidth) {
				holder.siv_opus.setImageUrl(opus.getHost_pic(), ImageLoaderUtil.getTooLongImgOption());
			} else {
				holder.siv_opus.setImageUrl(opus.getHost_pic());
			}
			return contentView;
		}
	}

	@Override
	public void onRefresh() {
		// The same refresh as the layout's listener, but it does not start the progress bar first.
		AsynFillData(accessUrl, ACCESS_REFRESH);
	}

	@Override
	public void onfragPause() {

	}

	@Override
	protected void stopTask() {
		if (runningTask != null) {
			// Cancelling with true may interrupt the background fetch; the reference is dropped so
			// a later stopTask does nothing.
			runningTask.cancel(true);
			runningTask = null;
		}
	}

	private int fistVisibleItemY = 0;

	private void AsynFillData(final String url, final int accessType) {
		// When offline, the progress bar is stopped and the call returns before any busy flag is
		// set, so nothing stays locked.
		if (!NetUtil.cheackNet(context)) {
			Utils.showToastReal(context, getString(R.string.net_out), 0);
			completeViewAccessing(accessType);
			return;
		}
		// These checks reject a new request of either type while the other type is still running.
		if (loadmore_running) {
			Utils.showToastReal(context, "玩儿命加载中...", 0);
			return;
		}
		if (refresh_running) {
			Utils.showToastReal(context, "玩儿命刷新中...", 0);
			return;
		}
		if (ACCESS_LOADMORE == accessType) {
			loadmore_running = true;
		}
		if (accessType == ACCESS_REFRESH) {
			refresh_running = true;
		}
		runningTask = new MyHttpTask<String, Boolean>() {

			private OpusEngine opusEngine;

			@Override
			protected Boolean doInBackground(String... urls) {
				opusEngine = BeanFactory.getImpl(OpusEngine.class);
				// Only the connection result crosses threads; the parsed list is read from
				// opusEngine in onPostExecute.
				return opusEngine.connectUrl(urls[0]) ? true : false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					OpusList opusList = opusEngine.getOpusList();
					// A null list means the request succeeded but parsing failed; control still
					// reaches the flag release below.
					if (opusList == null) {
						// 接口访问成功，但解析数据出错
					} else if (opusList.isStatus()) {
						opusClassify = (ArrayList<CGuideClassifyOne>) opusList
								.getGcate();
						// The category list is also published globally, overwriting the value from
						// any earlier response.
						GloableParams.opusClassifyWithAll = opusClassify;
						if (accessType == ACCESS_REFRESH) {// 刷新
							// A refresh replaces the whole list, while load-more only appends the
							// new page.
							opusTotalList.clear();
							opusTotalList.addAll(opusList.getList());
							refresh_running = false;
						} else if (accessType == ACCESS_LOADMORE) {
							opusTotalList.addAll(opusList.getList());
							loadmore_running = false;
						}
						// An empty result hides the refresh layout and shows the empty view, which
						// is built on first need.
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
							// The floating button is created once, after the first non-empty
							// result.
							if (mPoppyView == null) {
								initFloatButton();
							}
						}
					} else {
						Utils.showToastReal(context, opusList.getMsg(), 0);
					}
				} else {
					Utils.showToastReal(context,
							getString(R.string.net_not_good), 0);
				}
				// 请求结束，无论成功与否都释放状态
				if (accessType == ACCESS_REFRESH) {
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
	 * Only a refresh shows the progress bar, so load-more has nothing to stop here.
	 */
	private void completeViewAccessing(int accessType) {
		// 关闭加载框
		if (accessType == ACCESS_REFRESH) {
			smoothProgressBar.progressiveStop();
		}
	}

	/** 空视图，手工儿没数据时显示 */
	private void initEmptyView() {
		// Run once; later empty results only toggle the visibility of rl_empty.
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

	private void jumpToOpus() {
		// Uploading needs a signed-in user; otherwise the login screen is opened.
		if (GloableParams.isOnLine()) {
			Intent intentUpOpus = new Intent(context,
					ActivityOpusClassify.class);
			intentUpOpus.putExtra("is_from_guide", false);
			ActivityHandover.startActivity((Activity) context, intentUpOpus);
		} else {
			Login.gotoLogin((Activity) context);
		}
	}

	// 初始化按钮
	private void initFloatButton() {
		mPoppyView = LayoutInflater.from(context).inflate(
				R.layout.crafter_opus_list_uppoppyview, null);
		mUpOpusView = (ImageView) mPoppyView
				.findViewById(R.id.iv_opus_up);
		// mPoppyView must be inflated before this call, since setPoppyViewOnView adds it to the
		// new container.
		setPoppyViewOnView(mAdapterView);
		mUpOpusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToOpus();
			}
		});
		// The direction listener is registered only once the button exists, so translateYPoppyView
		// never runs with a null mPoppyView.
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
}
