/*
 * Shows the current user's activity notifications in a pull-to-refresh list, from a global cache
 * or by fetching from the network. Pull-down requests constantUrl; pull-up requests the same URL
 * plus a cursor built from the last item's id. AsynFillData runs the request in the background and
 * stores the parsed result in activityInfo, then sends a message whose handler either replaces or
 * appends to pagesActivityAllInfo, the list behind the adapter and the click handler. initData and
 * setListener use slv, so initView must run before them.
 */
package com.selbemex.view.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.engine.ActivityEngine;
import com.selbemex.pbean.ActivityChildToMe;
import com.selbemex.pbean.ActivityToMeInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ListViewEmptyUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.OpenOpusTools;
import com.selbemex.util.TextViewHelperNoti;
import com.selbemex.view.ActivityActivity;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FragmentActivityToMe extends BaseFragment {
	/**
	 * Request kinds passed to AsynFillData; onPostExecute uses them to choose which handler
	 * message to send.
	 */
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;
	/**
	 * Latest parsed response, written by initData from the cache or by onPostExecute, and read by
	 * the handler.
	 */
	private ActivityToMeInfo activityInfo;
	/**
	 * Handler message codes for a completed full refresh and a completed page append.
	 */
	private final int REFRESH_ACTIVITY_ALL_SUCCESS = 1;
	private final int LOADMORE_ACTIVITY_ALL_SUCCESS = 3;
	private String url;
	/**
	 * Base request URL taken from the fragment arguments; a refresh uses it unchanged.
	 */
	private String constantUrl;
	// 第一条
	private String firstId;
	// 最后一条
	private String endId;
	// 数据集合
	protected List<ActivityChildToMe> activityList;
	// 向上滚动页数
	private int currentVisPage = 1;

	/**
	 * Adapter drawing pagesActivityAllInfo; it must be notified after every change to that list.
	 */
	private GuidesAdapter mAdapter;
	// listView
	private RefreshListView slv;
	/**
	 * Only the most recently started request is kept here, so stopTask cancels that one alone.
	 */
	private MyHttpTask<String, Boolean> task;
	private boolean isLoadMoreEnable = false;
	private boolean isLoadFromNet = true;// 是否是从网络获取的数据.
	/**
	 * Rows in display order; after a non-empty refresh this same object is also stored in
	 * GloableParams.activityCallMeInfo.
	 */
	private LinkedList<ActivityChildToMe> pagesActivityAllInfo;
	private HashMap<String, String> statisicsMap;

	@Override
	public View getfragView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.crafter_fragment_activity_tome, null);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; a fragment created without arguments gets null from
		// getArguments() and throws here.
		constantUrl = getArguments().getString("constantUrl");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		// A new list on each initData, so rows from an earlier view are not kept.
		pagesActivityAllInfo = new LinkedList<ActivityChildToMe>();
		ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context, slv,
				R.string.message_me_empty_text, true);
		mAdapter = new GuidesAdapter();
		slv.setAdapter(mAdapter);
		// A transparent selector removes the pressed highlight from rows.
		slv.getRefreshableView().setSelector(new ColorDrawable(0));
		// Cached rows are shown without a request; isLoadFromNet false tells the handler not to
		// reset the unread count for this cached display.
		if (GloableParams.activityCallMeInfo != null) {
			activityInfo = new ActivityToMeInfo();
			activityInfo.setList(GloableParams.activityCallMeInfo);
			activityInfo.setStatus(true);
			isLoadFromNet = false;
			handler.sendEmptyMessage(REFRESH_ACTIVITY_ALL_SUCCESS);
		} else {
			if (NetUtil.cheackNet(context)) { // 如果有网络则自动拉数据，如果没有网络则什么也不做
				// With network, shows the refreshing indicator and starts the first fetch 200 ms
				// later; without network the list stays empty.
				handler.postDelayed(new Runnable() {
					public void run() {
						slv.setRefreshingState();

						// 活动动态的请求

						url = constantUrl;
						AsynFillData(url, ACCESS_REFRESH);

					}
				}, 200);
			}
		}

	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initView() {

		slv = (RefreshListView) findViewById(R.id.slv_fragment_activity_tome);
		slv.setPullRefreshEnable(true);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Without network, stop the indicator at once so it does not stay in the
				// refreshing state.
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
					return;
				}
				// 刷新
				String url = constantUrl;

				AsynFillData(url, ACCESS_REFRESH);

			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
					return;
				}
				// The last loaded id is the cursor, e.g. endId "123" requests constantUrl +
				// "&act=lt&id=123".
				String url = constantUrl + "&act=lt&id=" + endId;
				AsynFillData(url, ACCESS_LOADMORE);

			}
		});

		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long item) {
				// Positions count one leading row before the data, so position 3 reads index 2 and
				// position 0 is ignored.
				if (position != 0) {
					final ActivityChildToMe activityChildToMe = pagesActivityAllInfo
							.get(position - 1);
					// The type chooses what opens for the item's zhutiid; other types open nothing
					// but are still marked read.
					if ("person".equals(activityChildToMe.getType())) {
						GoToOtherHome.goToUserHome(getActivity(),
								activityChildToMe.getZhutiid());
					} else if ("course".equals(activityChildToMe.getType())) {
						OpenGuideTools
								.openGuide(getActivity(),
										activityChildToMe.getZhutiid());
					} else if ("opus".equals(activityChildToMe.getType())) {
						OpenOpusTools
								.openOpus(getActivity(),
										activityChildToMe.getZhutiid());
					}
					// "0" is the read state that getView draws as a gray dot.
					activityChildToMe.setNews("0");
					mAdapter.notifyDataSetChanged();
				}

			}
		});

	}

	/**
	 * 异步请求数据
	 */
	private void AsynFillData(String url, final int accessType) {
		task = new MyHttpTask<String, Boolean>() {
			private ActivityEngine activityEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The engine is kept in a field so onPostExecute can read the result it parsed.
				activityEngine = BeanFactory.getImpl(ActivityEngine.class);
				if (activityEngine.requestActivityInfo(params[0])) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On failure only the indicators stop; the shown list and cursors are unchanged.
				if (result) {
					// The shared field is set before the message is sent, because the handler
					// reads activityInfo rather than the message.
					activityInfo = activityEngine.getActivityToMeInfo();
					if (accessType == ACCESS_REFRESH) {
						handler.sendEmptyMessage(REFRESH_ACTIVITY_ALL_SUCCESS);

					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_ACTIVITY_ALL_SUCCESS);
					}
				} else {
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
		};

		task.execute(url);
	}

	/**
	 * Built without a Looper argument, so it runs messages on the looper of the thread that
	 * constructs the fragment.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_ACTIVITY_ALL_SUCCESS :
					if (activityInfo != null) {
						if (activityInfo.isStatus()) {
	
							// Only a network result clears the unread count and refreshes the
							// parent's title; the cached display skips this once and the flag is
							// then reset.
							if (isLoadFromNet){
								GloableParams.noReadCountMe = 0;
								((ActivityActivity)context).initTitleData();
							}
							isLoadFromNet = true;
							int theGetPageNum = activityInfo.getList().size();
							// An empty refresh leaves the previous rows on screen.
							if (theGetPageNum != 0) {
								activityList = activityInfo.getList();
								// A refresh replaces all rows rather than merging them.
								pagesActivityAllInfo.clear();
								pagesActivityAllInfo.addAll(activityList);
								GloableParams.activityCallMeInfo = pagesActivityAllInfo;
	
								firstId = pagesActivityAllInfo.getFirst().getId();
								endId = pagesActivityAllInfo.getLast().getId();
	
								mAdapter.notifyDataSetChanged();
								
								// Load-more is switched on the first time a refresh returns at
								// least 10 items, restored by any later full refresh, and is never
								// switched off here.
								if (!isLoadMoreEnable && theGetPageNum >= 10) {
									isLoadMoreEnable = true;
									slv.setPullLoadEnable(true);
								} else if (theGetPageNum >= 10) {
									slv.setMode(PullToRefreshBase.Mode.BOTH);
								}
							}
						} else {
							// A failed status with this message ("not logged in") opens login, but
							// only when the parent activity exists and its current position is not
							// 0.
							if ("未登录".equals(activityInfo.getMsg())) {
								ActivityActivity activityActivity = (ActivityActivity)FragmentActivityToMe.this.getActivity();
								if(activityActivity!=null&&activityActivity.getCurrentPosition()!=0){
									Login.gotoLogin((Activity) context, true);
								}
							}
						}
					}
	
					// Indicators stop for every refresh outcome, including null or failed
					// responses.
					onLoadCompleted();

					break;
				case LOADMORE_ACTIVITY_ALL_SUCCESS :

					if (activityInfo != null) {
						if (activityInfo.isStatus()) {
							
							// Unlike refresh, every successful append clears the unread count.
							GloableParams.noReadCountMe = 0;
							((ActivityActivity)context).initTitleData();
						
							int theGetPageNum = activityInfo.getList().size();
							// A short page means no more data: 7 items set PULL_FROM_START and
							// disable pull-up, 10 items keep BOTH.
							if (10 > theGetPageNum) {
								slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								slv.setMode(PullToRefreshBase.Mode.BOTH);
							}
	
							if (theGetPageNum != 0) {
								// New rows go after the existing ones, and endId moves to the last
								// of them for the next request.
								pagesActivityAllInfo.addAll(activityInfo.getList());
								firstId = pagesActivityAllInfo.getFirst().getId();
								endId = pagesActivityAllInfo.getLast().getId();
	
								mAdapter.notifyDataSetChanged();								
							} 
						} 
					}
	
					onLoadCompleted();
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Holds a row's child views on its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_isRead;// 已读未读
		ImageView imgVip;
		SmartImageView siv_userPic;
		TextView tv_name;
		TextView tv_lastMessage;
		TextView tv_lastTime;
	}

	private class GuidesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pagesActivityAllInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; item clicks read pagesActivityAllInfo directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout view = null;
			ImageView iv_isRead;
			ImageView imgVip;
			SmartImageView siv_userPic;
			TextView tv_name;
			TextView tv_lastMessage;
			TextView tv_lastTime;
			// Each row gets a fixed 70 dp height, converted to pixels for this screen.
			android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 70));
			// 判断convertView是否为空，以及是否为指定的布局,然后设置值，否则初始化布局文件
			if (convertView != null && convertView instanceof RelativeLayout) {
				view = (RelativeLayout) convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				iv_isRead = viewHolder.iv_isRead;
				imgVip = viewHolder.imgVip;
				siv_userPic = viewHolder.siv_userPic;
				tv_name = viewHolder.tv_name;
				tv_lastMessage = viewHolder.tv_lastMessage;
				tv_lastTime = viewHolder.tv_lastTime;
			} else {
				view = (RelativeLayout) View.inflate(context, R.layout.crafter_me_message_item, null);

				iv_isRead = (ImageView) view.findViewById(R.id.iv_read);
				siv_userPic = (SmartImageView) view.findViewById(R.id.siv_me_message_he);
				imgVip = (ImageView) view.findViewById(R.id.img_vip);
				tv_name = (TextView) view.findViewById(R.id.tv_me_message_the_name);
				tv_lastMessage = (TextView) view.findViewById(R.id.tv_me_message_last);
				tv_lastTime = (TextView) view.findViewById(R.id.tv_me_message_lasttime);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.iv_isRead = iv_isRead;
				viewHolder.siv_userPic = siv_userPic;
				viewHolder.imgVip = imgVip;
				viewHolder.tv_name = tv_name;
				viewHolder.tv_lastMessage = tv_lastMessage;
				viewHolder.tv_lastTime = tv_lastTime;

				view.setTag(viewHolder);

			}

			final ActivityChildToMe activityChildToMe = pagesActivityAllInfo
					.get(position);
			// 是否已经查看
			if ("0".equals(activityChildToMe.getNews())) {
				iv_isRead.setBackgroundResource(R.drawable.notification_dot_gray);
			} else {
				iv_isRead.setBackgroundResource(R.drawable.notification_dot_normal);
			}

			// INVISIBLE rather than GONE keeps the badge's space so the row layout does not shift.
			imgVip.setVisibility("1".equals(activityChildToMe.getHand_daren())? View.VISIBLE : View.INVISIBLE);
			siv_userPic.setImageUrl(activityChildToMe.getFace_pic(), ImageLoaderUtil.getHeaderOption());
			// The avatar opens the poster's home by user_id, while a row click uses zhutiid.
			siv_userPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoToOtherHome.goToUserHome(getActivity(), activityChildToMe.getUser_id());
				}
			});
			tv_name.setText(activityChildToMe.getUser_name());
			tv_lastMessage.setText(TextViewHelperNoti.getColorText(context, activityChildToMe.getEvent(), activityChildToMe.getType()));
			tv_lastTime.setText(activityChildToMe.getTimeline());
			view.setLayoutParams(params);
			return view;
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onfragResume() {

	}

	@Override
	public void onfragPause() {

	}

	/**
	 * Stops both indicators whichever one was running.
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	protected void stopTask() {
		// Clearing the field after cancel makes repeated calls do nothing.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}
}
