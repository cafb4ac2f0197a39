/*
 * Shows a pull-to-refresh list of activity entries, filled either from a response already held in
 * GloableParams or from a network request. Requests are made by AsynFillData, and their results
 * reach the list through the handler's messages. A pull-down or initial load replaces the list. A
 * pull-up asks for entries after the last shown item's pmid and appends them. The shared
 * activityInfo field carries each parsed response from the task to the handler. GuidesAdapter then
 * builds each row from activityAllInfos, with a different picture layout for each entry type.
 */
package com.selbemex.view.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.engine.ActivityEngine;
import com.selbemex.pbean.ActivityChildToAll;
import com.selbemex.pbean.ActivityFollow;
import com.selbemex.pbean.ActivityGuideItem;
import com.selbemex.pbean.ActivityOpusItem;
import com.selbemex.pbean.ActivityToAllInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ListViewEmptyUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.OpenOpusTools;
import com.selbemex.util.TextViewHelperActi;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityActivity;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 创作者动态广场页面
 */
public class FragmentActivityToAll extends BaseFragment {
	// 获取网络参数
	private final int ACCESS_REFRESH = 99;// 请求下拉刷新网络请求
	/**
	 * The access code is captured by the task in AsynFillData. It only decides which message
	 * onPostExecute posts; both codes send the same kind of request.
	 */
	private final int ACCESS_LOADMORE = 98;// 请求加载更多网络请求
	// Message
	private final int REFRESH_ACTIVITY_ALL_SUCCESS = 1;// 最新动态页面下拉获取数据成功
	/**
	 * These are the what values the handler switches on; any other value falls to its default case
	 * and is ignored.
	 */
	private final int LOADMORE_ACTIVITY_ALL_SUCCESS = 3;// 最新动态页面上拉获取数据成功
	// 控件--动态列表
	private RefreshListView slv;
	/**
	 * The adapter reads activityAllInfos directly, so every change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	private GuidesAdapter mAdapter;
	// 最新动态类型(0全部动态、1关注动态)
	private int activityType;
	// 动态集合
	protected ArrayList<ActivityChildToAll> activityList;

	/**
	 * These strings are matched against each entry's getType() in getView to pick the row's
	 * picture layout; a type matching none of them gets a placeholder image.
	 */
	private final String ACTIVITY_CONTENT_FOLLOW = "follow";
	private final String ACTIVITY_CONTENT_COURSE = "course";
	private final String ACTIVITY_CONTENT_OPUS = "opus";
	private final String ACTIVITY_CONTENT_OTHER = "other";
	/**
	 * Backing list of the adapter. A refresh clears and refills it, and a load-more appends to it.
	 * Its last element supplies the id used as the load-more cursor.
	 */
	private LinkedList<ActivityChildToAll> activityAllInfos;// 当前显示的动态列表
	// AsynFillData相关
	private String url;
	private String constantUrl;
	/**
	 * Latest parsed response. It is seeded from GloableParams in initData or written by
	 * onPostExecute, then read by the handler, so it must be set before the message is sent.
	 */
	private ActivityToAllInfo activityInfo;
	/**
	 * Each AsynFillData call replaces this with a new task; stopTask cancels only the one held
	 * here.
	 */
	private MyHttpTask<String, Boolean> task;

	/** 当前最新数据可视页数 **/
	private int currentVisPage = 1;
	/** 加载成功后显示的 item的 总数 **/
	private int currentTotalItem = 0;
	/** 最新数据总页数 **/
	private int activityAllPage = 0;

	@Override
	public View getfragView(LayoutInflater inflater) {
		// Inflated with no parent; the base fragment receives the view through the view field and
		// the return value.
		view = inflater.inflate(R.layout.crafter_fragment_activity_toall, null);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate, so getArguments() must not be null. A missing
		// activityType defaults to 0, the all-activity feed.
		constantUrl=getArguments().getString("constantUrl");
		activityType=getArguments().getInt("activityType", 0);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
		activityAllInfos = new LinkedList<ActivityChildToAll>();
		// Any activityType other than 0 or 1 leaves activityInfo null, so the fragment falls
		// through to the network path.
		if(activityType==0){
			activityInfo = GloableParams.activityInfo;
		}else if (1 == activityType) {
			activityInfo = GloableParams.activityFriendInfo;
		} 
		// If a stored response exists, it is rendered through the refresh message and no request
		// is made. With neither stored data nor a network connection, no request starts and the
		// list stays empty.
		if(activityInfo!=null){
			handler.sendEmptyMessage(REFRESH_ACTIVITY_ALL_SUCCESS);
		}else if (NetUtil.cheackNet(context)) {
			// The request is posted 200 ms later on the handler, and the refreshing indicator is
			// shown just before it starts.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slv.setRefreshingState();
					// The initial load uses constantUrl with no act parameter, unlike a pull-down.
					url=constantUrl;
					AsynFillData(url, ACCESS_REFRESH);
				}
			}, 200);
			
		}

	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initView() {
		slv = (RefreshListView) findViewById(R.id.slv_fragment_activity);
		slv.setPullRefreshEnable(true);
		if(activityType==0){
			//全部动态
		}else if (1 == activityType) {
			// Only the follow feed (type 1) gets an empty-state layout with a message.
			ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context, slv,
					R.string.message_friend_empty_text, true);
		} 
		// 适配器
		mAdapter = new GuidesAdapter();
		slv.setAdapter(mAdapter);
		// ColorDrawable(0) is fully transparent, so pressed rows show no selector highlight.
		slv.getRefreshableView().setSelector(new ColorDrawable(0));
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Without a network connection the indicators are stopped at once, so the list
				// does not stay stuck in its refreshing state.
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
					return;
				}
				// A pull-down adds act=gt with no id. Its result goes through the refresh message,
				// so it replaces the whole list instead of being merged into it.
				AsynFillData(constantUrl + "&act=gt", ACCESS_REFRESH);
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
					return;
				}
				// The cursor is the pmid of the last shown entry; for example, a last pmid of 120
				// gives constantUrl + "&act=lt&id=120". Pull-up is only enabled by the handler
				// after a refresh leaves more than one entry, which keeps getLast off an empty
				// list.
				AsynFillData(constantUrl + "&act=lt&id="
						+ activityAllInfos.getLast().getPmid(),
						ACCESS_LOADMORE);
			}

		});

	}

	private void AsynFillData(final String url, final int accessType) {
		// The engine fetched in doInBackground is kept in the task, so onPostExecute reads the
		// parsed result from that same instance.
		task = new MyHttpTask<String, Boolean>() {
			private ActivityEngine activityEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				activityEngine = BeanFactory.getImpl(ActivityEngine.class);
				// The engine's request returns whether the call succeeded; the parsed data stays
				// inside the engine until getActivityToAllInfo is read.
				if (activityEngine.requestActivityInfo(params[0])) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					LogUtil.i(TAG, "动态信息返回成功");
					// activityInfo is overwritten here, but the shown list does not change until
					// the handler processes the message.
					activityInfo = activityEngine.getActivityToAllInfo();
					if (accessType == ACCESS_REFRESH) {
						handler.sendEmptyMessage(REFRESH_ACTIVITY_ALL_SUCCESS);
					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_ACTIVITY_ALL_SUCCESS);
					}
				} else {
					// On failure no message is sent, so the current list is kept as it is and only
					// the indicators stop.
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
		};
		task.execute(url);
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Turns a response held in activityInfo into list changes. The refresh case always stops the
	 * indicators, even when activityInfo is null.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下拉刷新
			case REFRESH_ACTIVITY_ALL_SUCCESS:
				// A successful status replaces the list. Pull-up (Mode.BOTH) is enabled only when
				// more than one entry arrived; with 0 or 1 entries the mode is PULL_FROM_START.
				if (activityInfo != null) {
					if (activityInfo.isStatus()) {
						activityAllInfos.clear();
						activityAllInfos.addAll(activityInfo.getList());
						if (activityAllInfos.size() > 1) {
							slv.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// The host activity must be an ActivityActivity or null for this cast. For
						// the not-logged-in message, the login screen opens only when the host's
						// current position is not 0. Other failure messages are shown as a toast.
						if("未登录".equals(activityInfo.getMsg())){
							ActivityActivity activityActivity = (ActivityActivity) getActivity();
							if(activityActivity !=null && activityActivity.getCurrentPosition()!=0){
								Login.gotoLogin((Activity)context, true);
							}
						}else{
							Utils.showToastReal(context, activityInfo.getMsg(), 0);
						}
					}
				}
				onLoadCompleted();
				break;
			case LOADMORE_ACTIVITY_ALL_SUCCESS:
				// A load-more stops the indicators first. An empty page switches to
				// PULL_FROM_START, which turns off further pull-ups, while a non-empty page is
				// appended to the list.
				onLoadCompleted();
				if (activityInfo != null) {
					if (activityInfo.isStatus()) {
						List<ActivityChildToAll> list = activityInfo.getList();
						if (list.size() == 0) {
							slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							slv.setMode(PullToRefreshBase.Mode.BOTH);
							activityAllInfos.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// Unlike the refresh case, this path also shows the message as a toast
						// after the login check, including the not-logged-in message.
						if("未登录".equals(activityInfo.getMsg())){
							ActivityActivity activityActivity = (ActivityActivity) getActivity();
							if(activityActivity !=null && activityActivity.getCurrentPosition()!=0){
								Login.gotoLogin((Activity)context, true);
							}
						}
						Utils.showToastReal(context, activityInfo.getMsg(), 0);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds one row per entry in activityAllInfos. getItem returns null and getItemId returns the
	 * position, so callers must read entries from the list and not through the adapter.
	 */
	private class GuidesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activityAllInfos == null ? 0 : activityAllInfos.size();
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
			SmartImageView siv_header;
			ImageView imgVip;
			TextView tv_name;
			TextView tv_time;
			RelativeLayout rl_container;

			View view;
			// Recycled rows reuse the views stored in the ViewHolder tag. The container is emptied
			// and the header click is cleared, because each bind adds new children and sets a
			// header listener only for entries with a user id.
			if (convertView != null) {
				view = convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				siv_header = viewHolder.siv_header;
				imgVip=viewHolder.imgVip;
				tv_name = viewHolder.tv_name;
				tv_time = viewHolder.tv_time;
				rl_container = viewHolder.rl_container;

				rl_container.removeAllViews();
				siv_header.setOnClickListener(null);

			} else {
				view = View.inflate(context, R.layout.crafter_activity_item,
						null);
				siv_header = (SmartImageView) view
						.findViewById(R.id.siv_activity_header);
				imgVip=(ImageView)view.findViewById(R.id.img_vip);
				tv_name = (TextView) view.findViewById(R.id.tv_activity_name);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				rl_container = (RelativeLayout) view
						.findViewById(R.id.rl_activity_pics_container);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.siv_header = siv_header;
				viewHolder.rl_container = rl_container;
				viewHolder.tv_time = tv_time;
				viewHolder.tv_name = tv_name;
				viewHolder.imgVip=imgVip;
				view.setTag(viewHolder);
			}

			// Any exception while binding is logged, and the row is returned only partly filled
			// instead of failing the list.
			try {
				final ActivityChildToAll activityInfo = activityAllInfos
						.get(position);
				if (activityInfo != null) {
					// 头像
					siv_header.setImageUrl(activityInfo.getHead_pic(),
							ImageLoaderUtil.getHeaderOption());
					// 时间
					tv_time.setText(activityInfo.getTimeline());
					// 动态内容
					tv_name.setText(TextViewHelperActi.getResult(
							getActivity(), activityInfo.getEvent()));

					tv_name.setMovementMethod(LinkMovementMethod.getInstance());

					// The header is clickable only when the user id is non-empty; otherwise the
					// listener stays null after the reset above.
					final String userId = activityInfo.getUser_id();
					if (userId != null && !userId.isEmpty()) {
						siv_header.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// 个人主页
								if (userId != null) {
									GoToOtherHome.goToUserHome(getActivity(), userId);
								}
							}
						});
					}
					// 大V
					if ("1".equals(activityInfo.getHand_daren())) {
						// Only the exact string "1" shows the badge. INVISIBLE, unlike GONE, keeps
						// the badge's space in the layout.
						imgVip.setVisibility(View.VISIBLE);
					} else {
						imgVip.setVisibility(View.INVISIBLE);
					}

					// For a follow entry, each followed user gets a 67 dp high row inside
					// ll_user_container, and the whole block is added to the row's container.
					if (ACTIVITY_CONTENT_FOLLOW.equals(activityInfo.getType())) {
						// 更新关注动态列表
						final ArrayList<ActivityFollow> followsInfo = (ArrayList<ActivityFollow>) activityInfo
								.getFollow();
						LinearLayout followsView;
						View usersView = inflater.inflate(
								R.layout.crafter_activity_pic_element_user,
								null);
						followsView = (LinearLayout) usersView
								.findViewById(R.id.ll_user_container);
						for (final ActivityFollow follow : followsInfo) {
							RelativeLayout followsViewChild = (RelativeLayout) inflater
									.inflate(
											R.layout.crafter_activity_pic_element_user_child,
											null);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									DensityUtil.dip2px(context, 67));
							followsViewChild.setLayoutParams(params);

							SmartImageView siv_follow = (SmartImageView) followsViewChild
									.findViewById(R.id.siv_activity_users_child);
							TextView tv_followName = (TextView) followsViewChild
									.findViewById(R.id.tv_activity_user_name);
							TextView tv_introduce = (TextView) followsViewChild
									.findViewById(R.id.tv_user_introduce);
							siv_follow.setImageUrl(follow.getHead_pic(),
									ImageLoaderUtil.getHeaderOption());

							tv_followName.setText(follow.getUser_name());
							tv_introduce.setText(follow.getCourse_count());
							followsView.addView(followsViewChild);

							final String followUserId = follow.getUser_id();
							// A row is clickable only when the user has a non-empty id. Visibility
							// is checked at click time, so a hidden user shows a toast instead of
							// opening the user's home page.
							if (followUserId != null && !followUserId.isEmpty()) {
								followsViewChild
										.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												//个人主页
												if(follow.isVisible()){
													GoToOtherHome.goToUserHome(getActivity(), followUserId);
												}else{
													Utils.showToastReal(getActivity(), getString(R.string.crafter_dynamic_user_invisible), 0);
												}
											}
										});
							}
							
							View imgVipChild = followsViewChild
									.findViewById(R.id.img_vip);
							if ("1".equals(follow.getHand_daren())) {
								imgVipChild.setVisibility(View.VISIBLE);
							} else {
								imgVipChild.setVisibility(View.INVISIBLE);
							}
						}
						rl_container.addView(usersView);

					} else if (ACTIVITY_CONTENT_COURSE.equals(activityInfo
							.getType())) {
						// 更新关注课程列表
						final ArrayList<ActivityGuideItem> guidesInfo = (ArrayList<ActivityGuideItem>) activityInfo
								.getCourse();
						// Exactly one course gets the large single-image layout. Any other count,
						// including zero, uses the two-column grid.
						if (guidesInfo.size() == 1) {
							final ActivityGuideItem courseInfo = guidesInfo
									.get(0);

							View courseOne = inflater
									.inflate(
											R.layout.crafter_activity_pic_element_one,
											null);
							SmartImageView siv_course = (SmartImageView) courseOne
									.findViewById(R.id.siv_activity_pics_one);
							siv_course.setImageUrl(courseInfo.getHost_pic());
							rl_container.addView(courseOne);

							siv_course.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 课程详情
									if (courseInfo.isVisible()) {
										// The row's isUser_comment flag picks the comment entry
										// point; it is checked only in this single-course case,
										// not in the grid.
										if(activityInfo.isUser_comment()){
											OpenGuideTools.openGuideFromComment(
													(Activity) context,
													courseInfo.getHand_id());
										}else{
											OpenGuideTools.openGuide(
													(Activity) context,
													courseInfo.getHand_id());
										}

									} else {
										Utils.showToastReal(getActivity(), getString(R.string.crafter_dynamic_guide_invisible), 0);
									}
								}
							});
						} else {
							LinearLayout ll_container = (LinearLayout) inflater
									.inflate(
											R.layout.crafter_activity_pic_element_many,
											null);
							LinearLayout ll_contanierLeft;
							LinearLayout ll_contanierRight;
							ll_contanierLeft = (LinearLayout) ll_container
									.findViewById(R.id.ll_activity_pics_left);
							ll_contanierRight = (LinearLayout) ll_container
									.findViewById(R.id.ll_activity_pics_right);

							// Tiles are 126 dp squares, with even indices in the left column and
							// odd in the right. For example, 5 courses put indices 0, 2 and 4 on
							// the left and 1 and 3 on the right.
							for (int i = 0; i < guidesInfo.size(); i++) {
								final ActivityGuideItem courseInfo = guidesInfo
										.get(i);
								RelativeLayout coursesOne = (RelativeLayout) inflater
										.inflate(
												R.layout.crafter_activity_pic_element_many_child,
												null);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										DensityUtil.dip2px(context, 126),
										DensityUtil.dip2px(context, 126));
								coursesOne.setLayoutParams(params);
								SmartImageView siv_course = (SmartImageView) coursesOne
										.findViewById(R.id.siv_activity_pics_child);

								siv_course.setImageUrl(courseInfo.getHost_pic());

								siv_course
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// 课程详情
												if (courseInfo.isVisible()) {
													OpenGuideTools.openGuide(
															(Activity) context,
															courseInfo.getHand_id());
												} else {
													Utils.showToastReal(getActivity(), getString(R.string.crafter_dynamic_guide_invisible), 0);
												}
											}
										});

								if (i % 2 == 0) {
									ll_contanierLeft.addView(coursesOne);
								} else {
									ll_contanierRight.addView(coursesOne);
								}
							}
							rl_container.addView(ll_container);
						}

					} else if (ACTIVITY_CONTENT_OPUS.equals(activityInfo
							.getType())) {
						// 更新关注物品展示列表
						final ArrayList<ActivityOpusItem> opusListInfo = (ArrayList<ActivityOpusItem>) activityInfo
								.getOpus();
						// Opus entries follow the same one-versus-grid split as courses. A hidden
						// opus shows its own getVisible_reason text instead of a fixed string.
						if (opusListInfo.size() == 1) {
							final ActivityOpusItem opusItemInfo = opusListInfo
									.get(0);

							View courseOne = inflater
									.inflate(
											R.layout.crafter_activity_pic_element_one,
											null);
							SmartImageView siv_course = (SmartImageView) courseOne
									.findViewById(R.id.siv_activity_pics_one);
							siv_course.setImageUrl(opusItemInfo.getHost_pic());
							rl_container.addView(courseOne);

							siv_course.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 作品详情
									if (opusItemInfo.isVisible()) {
										OpenOpusTools.openOpus(getActivity(),
												opusItemInfo.getOpus_id());
									} else {
										Utils.showToastReal(getActivity(), opusItemInfo.getVisible_reason(), 0);
									}
								}
							});
						} else {
							LinearLayout ll_container = (LinearLayout) inflater
									.inflate(
											R.layout.crafter_activity_pic_element_many,
											null);
							LinearLayout ll_contanierLeft;
							LinearLayout ll_contanierRight;
							ll_contanierLeft = (LinearLayout) ll_container
									.findViewById(R.id.ll_activity_pics_left);
							ll_contanierRight = (LinearLayout) ll_container
									.findViewById(R.id.ll_activity_pics_right);

							for (int i = 0; i < opusListInfo.size(); i++) {
								final ActivityOpusItem opusItemInfo = opusListInfo
										.get(i);
								RelativeLayout coursesOne = (RelativeLayout) inflater
										.inflate(
												R.layout.crafter_activity_pic_element_many_child,
												null);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										DensityUtil.dip2px(context, 126),
										DensityUtil.dip2px(context, 126));
								coursesOne.setLayoutParams(params);
								SmartImageView siv_course = (SmartImageView) coursesOne
										.findViewById(R.id.siv_activity_pics_child);

								siv_course.setImageUrl(opusItemInfo
										.getHost_pic());

								// As with courses, the column is chosen by index parity, so the
								// left column holds one more tile when the count is odd.
								if (i % 2 == 0) {
									ll_contanierLeft.addView(coursesOne);
								} else {
									ll_contanierRight.addView(coursesOne);
								}

								siv_course
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// 作品详情
												if (opusItemInfo.isVisible()) {
													OpenOpusTools.openOpus(getActivity(),
															opusItemInfo.getOpus_id());
												} else {
													Utils.showToastReal(getActivity(), opusItemInfo.getVisible_reason(), 0);
												}
											}
										});
							}
							rl_container.addView(ll_container);
						}

					} else if (ACTIVITY_CONTENT_OTHER.equals(activityInfo
							.getType())) {
						// An other entry shows the poster's head picture in the single-image
						// layout, and tapping it always shows the same toast.
						View otherOne = inflater.inflate(
								R.layout.crafter_activity_pic_element_one,
								null);
						SmartImageView siv_other = (SmartImageView) otherOne
								.findViewById(R.id.siv_activity_pics_one);
						siv_other.setImageUrl(activityInfo.getHead_pic(),
								ImageLoaderUtil.getHeaderOption());
						rl_container.addView(otherOne);

						siv_other.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.showToastReal(getActivity(), getString(R.string.crafter_dynamic_invisible), 0);
							}
						});

					} else {

						// Unrecognised types get the launcher icon as a background and no click
						// handler.
						View unknownOne = inflater.inflate(
								R.layout.crafter_activity_pic_element_one,
								null);
						SmartImageView siv_unknown = (SmartImageView) unknownOne
								.findViewById(R.id.siv_activity_pics_one);
						siv_unknown
								.setBackgroundResource(R.drawable.ic_launcher);
						rl_container.addView(unknownOne);
					}

				}

			} catch (Exception e) {
				// The position and the exception are logged.
				LogUtil.e(TAG, "failed to bind activity row " + position + ": " + e);
			}
			return view;
		}

	}

	/**
	 * Stored as the tag of each inflated row so that recycled rows skip their findViewById
	 * lookups.
	 */
	class ViewHolder {
		SmartImageView siv_header;
		// 大V
		ImageView imgVip;
		TextView tv_name;
		TextView tv_time;
		RelativeLayout rl_container;
	}

	@Override
	public void onfragResume() {

	}

	@Override
	public void onfragPause() {

	}

	/**
	 * Stops both indicators regardless of which one started the request.
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	protected void stopTask() {
		// Clearing the reference makes later calls do nothing until AsynFillData creates a new
		// task.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
}
