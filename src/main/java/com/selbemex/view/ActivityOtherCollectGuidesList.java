/*
 * Shows a pull-to-refresh list of the guides a user has collected, fetched page by page from a
 * server URL. initData builds the request URL, adding the id parameter when a userId extra is
 * given, and starts a first refresh 200 ms later if the network check passes. AsynFillData runs a
 * background request, stores the parsed result in the shared userCollects field and sends the
 * handler a refresh or load-more message. The handler keeps each fetched page as its own list in
 * pagesInfo and sets currentTotalItem, which the adapter reports as its count. The adapter and the
 * item click listener both turn a flat position into a page and an index, using the first page's
 * size.
 */
package com.selbemex.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.UserEngine;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.UserCollects;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityOtherCollectGuidesList extends BaseActivity {
	private ImageButton iv_back;
	private RefreshListView slv;
	private ArrayList<Integer> guideNames;
	private final int REFRESH_SUCCESS = 0;
	private final int LOADMORE_SUCCESS = 1;
	private ArrayList<String> selectedGuideId;
	private HashMap<String,String> paramMap;
	private UserCollects userCollects;
	private final int ACCESS_REFRESH =99;
	private final int ACCESS_LOADMORE =98;
	protected String TAG = "context";
	private CollectsAdapter mAdapter;
	/**
	 * Row height in dp, converted to pixels for every row in getView.
	 */
	private final int collectsItemHeight = 81;
	private final int DATA_LOAD_SUCCESS = 0;
	private ArrayList<GuideListGuide> guidesInfo;
	private int totalCount = 0;
	private int totalPage = 0;
	/**
	 * Number of pages loaded so far, starting at 1; the next load-more asks for currentVisPage +
	 * 1.
	 */
	private int currentVisPage = 1;
	/**
	 * Size of the first page of a refresh, used as the page size in all position-to-page
	 * arithmetic.
	 */
	private int singlePageItemCount = 0;
	private BaseActivity.MyHttpTask<String, Boolean> runningTask = null;
	/**
	 * One list per loaded page, in load order; a refresh clears it back to the single newly
	 * fetched page.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesInfo;
	private String url;
	private boolean isRefreshing = false;
	/**
	 * Row count the adapter reports; it is the sum of the page sizes, or 0 after an empty or
	 * failed refresh.
	 */
	private int currentTotalItem;
	protected long lastRefreshTime;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_other_collected_guides);
	}

	@Override
	protected void initData() {
		String userId = getIntent().getStringExtra("userId");
		selectedGuideId = new ArrayList<String>();
		paramMap = new HashMap<String, String>();
		pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
		if(userId!=null){
			url = "http://www.craftsite.example/index.php?m=Mobq_User&a=collect&id="+userId;
		}else{
			url = "http://www.craftsite.example/index.php?m=Mobq_User&a=collect";
		}
		if(NetUtil.cheackNet(context)){
			// Runs on the main thread through the handler, so the list can be put in its
			// refreshing state before the request starts.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					slv.setRefreshingState();
					AsynFillData(url, ACCESS_REFRESH);
				}
			}, 200);
		}
	}

	/**
	 * 该方法控制异步网络数据
	 */
	private void AsynFillData(final String url,
			final int accessType) {
		// Kept in runningTask so stopTask can cancel it; each call replaces the reference with the
		// newest task.
		runningTask = new MyHttpTask<String, Boolean>() {
					private UserEngine userEngine;

					@Override
					protected Boolean doInBackground(String... params) {
						isRefreshing = true;
						userEngine = BeanFactory.getImpl(UserEngine.class);
						// Only the boolean decides success; the parsed collects are read from the
						// same engine instance later, in onPostExecute.
						return userEngine.requestUser(params[0]) ? true : false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						isRefreshing = false;
						// On failure no message is sent: the indicators are stopped and the list
						// keeps its current data.
						if (result) {
							userCollects = userEngine.getUserCollects();
							// The handler reads the shared userCollects field, so the message type
							// alone tells it whether to replace or append.
							if (accessType == ACCESS_REFRESH) {
									handler.sendEmptyMessage(REFRESH_SUCCESS);
								} else if (accessType == ACCESS_LOADMORE) {
									handler.sendEmptyMessage(LOADMORE_SUCCESS);
								}
							} else {
								onLoadCompleted();
						}
						super.onPostExecute(result);
					}
				};
		runningTask.executeProxy(url);

	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageButton) findViewById(R.id.ib_me_collects_back);
	}

	@Override
	protected void initView() {
		slv = (RefreshListView) findViewById(R.id.lv_me_collected_guides);
		slv.setPullRefreshEnable(true);
		mAdapter =new CollectsAdapter();
		slv.setAdapter(mAdapter);
	}

	@Override
	protected void layout() {
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_SUCCESS:
					if (userCollects != null) {
						if (userCollects.isStatus()) {
							guidesInfo = (ArrayList<GuideListGuide>) userCollects
									.getList();
							int newSize = guidesInfo.size();
							if (newSize > 0) {// 若返回的攻略数目不为0，填充数据
								singlePageItemCount = guidesInfo.size();
								totalCount = userCollects.getCount();
								// Ceiling division: with 45 guides and a page size of 20, 45 % 20
								// is 5, so there are 45 / 20 + 1 = 3 pages; with 40 guides there
								// are exactly 2.
								totalPage = totalCount
										% singlePageItemCount == 0 ? totalCount
										/ singlePageItemCount : totalCount
										/ singlePageItemCount + 1;
								// Pulling up is enabled only when at least one more page exists.
								if (totalPage > 1) {// 说明页数多余1页,允许上拉加载更多
									slv.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								// A refresh discards every loaded page and restarts from page 1
								// with the new data.
								currentVisPage = 1;
								pagesInfo.clear();
								pagesInfo.add(guidesInfo);
								lastRefreshTime = System.currentTimeMillis();// 记录上次更新时间
								currentTotalItem = singlePageItemCount;
								mAdapter.notifyDataSetChanged();
								Utils.showToast(
										context,
										getString(R.string.refresh_success), 0);
							} else {
								currentTotalItem =0;
								mAdapter.notifyDataSetChanged();
								Utils.showToast(context,
										getString(R.string.is_null), 0);
							}
						} else {
							currentTotalItem =0;
							mAdapter.notifyDataSetChanged();
							Utils.showToastReal(context,
									userCollects.getMsg(), 0);
						}
						
					}
					// Reached in every branch, including a null userCollects, so the refresh
					// indicator always stops.
					onLoadCompleted();
					break;
				case LOADMORE_SUCCESS:
					if (userCollects != null) {
						if (userCollects.isStatus()) {
							guidesInfo = (ArrayList<GuideListGuide>) userCollects
									.getList();
							int newSize = guidesInfo.size();
							if (newSize > 0) {// 返回新的数据
								pagesInfo.add(guidesInfo);
								// The count is rebuilt by summing every page, for example 20 + 20
								// + 5 = 45 rows after three loads.
								currentVisPage++;
								currentTotalItem = 0;
								for(ArrayList<GuideListGuide> pageInfo:pagesInfo){
									currentTotalItem = currentTotalItem+pageInfo.size();
								}
								mAdapter.notifyDataSetChanged();
							
								Utils.showToast(context,
										getString(R.string.load_success), 0);
							} else {// 服务器端没有返回数据
								Utils.showToast(context,
										getString(R.string.is_all), 0);
							}
						} else {
							Utils.showToastReal(context,
									userCollects.getMsg(), 0);
						}

					}
					// Stops the load-more indicator even when the server reports an error or sends
					// no new rows.
					onLoadCompleted();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * 下拉listview结束刷新状态
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// List positions are shifted by one relative to the data, so position 0 opens
				// nothing. With a page size of 20, position 25 gives index 24, which is page 1,
				// item 4.
				if(position!=0){
					int currentPosAtPag = (position - 1) / singlePageItemCount;
					int mPosition = (position - 1) % singlePageItemCount;
					GuideListGuide guideInfo = (GuideListGuide) pagesInfo.get(currentPosAtPag).get(mPosition);
					OpenGuideTools.openGuide(ActivityOtherCollectGuidesList.this,
							guideInfo.getHand_id());

				}

			}
		});

		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				AsynFillData(url, ACCESS_REFRESH); // 下拉刷新

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With currentVisPage 2 and totalPage 3, page=3 is requested; once page 3 is
				// loaded, a further pull only shows the "all loaded" toast and stops the
				// indicators.
				if ((currentVisPage + 1) <= totalPage) {
					int requestPage = currentVisPage + 1;
					AsynFillData(url + "&page=" + requestPage, ACCESS_LOADMORE); // 上拉加载更多
				} else {
					Utils.showToast(context, getString(R.string.is_all), 0);
					onLoadCompleted();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_me_collects_back:
			this.finish();
			break;
		
		
		default:
			break;
		}
	}
	
	@Override
	public void stopTask() {
		// Cancels with interruption and clears the reference, so a second call does nothing.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}
	
	private class CollectsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count changes only when the handler updates currentTotalItem just before
			// notifyDataSetChanged, so it stays in step with pagesInfo.
			return currentTotalItem;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the same page arithmetic as the click listener but without the one-row offset.
			// With a page size of 20, position 24 maps to page 1, index 4.
			int currentPosAtPag = position / singlePageItemCount;
			int mPosition = position % singlePageItemCount;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(context,  collectsItemHeight));
			View view ;
			// A recycled row is reused, but its child views are still looked up again on every
			// call.
			if (convertView != null) {
				view = convertView;
			} else {
				view = View.inflate(context,
						R.layout.crafter_other_collected_guides_item, null);
			}
			SmartImageView siv_collectetGuide = (SmartImageView) view
					.findViewById(R.id.siv_me_collected_guide);
			TextView tv_collectGuideName = (TextView) view
					.findViewById(R.id.tv_me_collect_guide_name);
			TextView tv_collectActivity = (TextView) view
					.findViewById(R.id.tv_me_collects_guide_activity);
			GuideListGuide guideInfo = (GuideListGuide) pagesInfo.get(currentPosAtPag).get(mPosition);
			siv_collectetGuide.setImageUrl(guideInfo.getHost_pic());
			tv_collectGuideName.setText(guideInfo.getSubject());
			// Builds one line from the view, collect and comment counts, each followed by its
			// label.
			tv_collectActivity.setText(guideInfo.getView() + "人气/"
					+ guideInfo.getCollect() + "收藏/"
					+ guideInfo.getComment() + "评价");
			// Gives every row the same fixed height, whether the row is new or recycled.
			view.setLayoutParams(params);
			return view;
		}
		
	}
	

	static class ViewHolder {
		SmartImageView siv_guide;
		TextView tv_title;
		TextView tv_author;
		TextView tv_activity;
	}
	
}
