/*
 * Shows friends from a linked Sina or Tencent account as a paged list with a follow toggle on each
 * row. When started with a login type, it waits briefly, asks the Umeng social service for up to
 * 50 platform friends, turns their ids and names into JSON arrays and posts them to the member
 * endpoint. Background tasks report back through the handler's message codes, which update the
 * paging state and tell the adapter to redraw. Each loaded page is kept as its own list, and list
 * positions are mapped back to a page and offset using the size of the first page. Toggling follow
 * sends a follow or unfollow request, and the handler either records the new state on the friend
 * or flips the toggle back.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.PlatFriendList;
import com.selbemex.pbean.PlatformFriend;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.TextViewHelperActi;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：[粉丝好友]<br>
 */
public class ActivityPlatFriends extends BaseActivity {
	/** title */
	private ImageView iv_back;	//后退按钮
	private TextView tv_relation;
	/** 主页面控件 */
	private RefreshListView slv;		//好友列表
	private CommonResp attentResp;				//关注反馈
	private PlatFriendList friendsList;	//好友信息
	private ArrayList<PlatformFriend> othersInfo;	//各自页面的好友信息
	private PlatformFriend currentOtherP;	//当前操作的好友数据模型
	/**
	 * One inner list per loaded page, in page order; the adapter and item click index into it by
	 * page number and offset.
	 */
	private ArrayList<ArrayList<PlatformFriend>> pagesInfo;   //设置在各自页面的好友信息
	
	private SHARE_MEDIA platform = null;	//第三方登录平台
	/**
	 * JSON array of at most 50 friend ids, filled by FriendsListener and sent as the "uid"
	 * parameter on every list request.
	 */
	private String platformUids = null;		//第三方平台好友编号集合JSON字符串
	private String platformUnames = null;	//第三方平台好友姓名集合JSON字符串
	/** 请求服务器接口参数 */
	private String url;				//访问接口地址
	/**
	 * Shared by list and follow requests and cleared before each use, so each request first
	 * rebuilds its own keys.
	 */
	private HashMap<String, String> paramMap;	//post参数
	private SharedPreferences sp;
	/** 统计次数参数 */
	private HashMap<String, String> statisicsMap;
	/** 接口服务 */
	private MyHttpTask<String, Boolean> runningTask = null;
	private MyHttpTask<String, Boolean> runningTaskOne = null;
	/** 统一处理消息 */
	private Handler handler = new Handler() {

		// Scratch state kept between messages: the requested follow state and the row toggle
		// currently being answered.
		private boolean isAttentChecked;
		private ToggleButton tb_currentOperate;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				if (friendsList != null) {
					if (friendsList.isStatus()) {
						// A refresh replaces all pages: the first page becomes the only page and
						// its size becomes the page size for all position arithmetic.
						othersInfo = (ArrayList<PlatformFriend>) friendsList
								.getList();
						if (othersInfo != null) {
							if (othersInfo.size() > 0) { // 判断是否有数据
								singlePageItemCount = othersInfo.size();
								totalPage = friendsList.getTotalPages();
								// Pull-up is enabled only when the server reports more than one
								// page.
								if (totalPage > 1) {
									slv.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								currentVisPage = 1;
								// An empty first page leaves pagesInfo as it was but sets the
								// count to 0, so the list shows no rows.
								pagesInfo.clear();
								pagesInfo.add(othersInfo);
								currentTotalItem = singlePageItemCount;
								mAdapter.notifyDataSetChanged();
							} else {
								currentTotalItem = 0;
								mAdapter.notifyDataSetChanged();
							}
						}
					} else {
						Utils.showToastReal(context, friendsList.getMsg(), 0);
						// A failed status whose message is the not-logged-in text also opens the
						// login screen.
						if("未登录".equals(friendsList.getMsg())){
							Login.gotoLogin(ActivityPlatFriends.this, true);
						}
					}
				}
				// Runs on every path, including a null result, so the pull indicators always stop.
				onLoadCompleted();
				break;

			case LOADMORE_SUCCESS:
				if (friendsList != null) {
					if (friendsList.isStatus()) {
						othersInfo = (ArrayList<PlatformFriend>) friendsList
								.getList();
						if (othersInfo != null && othersInfo.size() > 0) {
							pagesInfo.add(othersInfo);
							currentVisPage++;
							// Recomputed by summing all pages, e.g. pages of 20, 20 and 7 give 47
							// rows.
							currentTotalItem = 0;
							for (ArrayList<PlatformFriend> pageInfo : pagesInfo) {
								currentTotalItem += pageInfo.size();
							}
							mAdapter.notifyDataSetChanged();
						}
					} else {
						Utils.showToastReal(context, friendsList.getMsg(), 0);
						if("未登录".equals(friendsList.getMsg())){
							Login.gotoLogin(ActivityPlatFriends.this, true);
						}
					}
				}
				onLoadCompleted();
				break;
			case ATTENT_SUCCESS:
				PromptManager.closeProgressDialog();
				// The toggle carries the friend's uid as its tag; the lookup gives null when that
				// row has been scrolled off or rebound, and the null checks below skip it.
				tb_currentOperate = (ToggleButton) slv.findViewWithTag(currentOtherP
						.getUid());
				// The model still holds the previous state, so the requested state is its opposite;
				// a shown toggle is reverted whenever the request did not succeed.
				isAttentChecked = !currentOtherP.isFollow();
				if (attentResp == null) {
					Utils.showToastReal(context,
							getString(R.string.net_not_good), 0);
					if (tb_currentOperate != null) {
						tb_currentOperate.setChecked(!isAttentChecked);
					}
				} else {
					if (attentResp.isStatus()) {
						String toastStr = "成功";
						if (isAttentChecked) {
							toastStr = "关注" + toastStr;
						} else {
							toastStr = "取消" + toastStr;
						}
						Utils.showToastReal(context, toastStr, 0);
						// Only a successful response writes the new follow state into the model,
						// which later rebinds read.
						currentOtherP.setFollow(isAttentChecked);
						if (statisicsMap == null) {
							statisicsMap = new HashMap<String, String>();
						} else {
							statisicsMap.clear();
						}
						// Records a follow-click analytics event keyed by the friend's uid, on
						// follow and unfollow alike.
						statisicsMap.put("attent_user_id",
								currentOtherP.getUid());
						MobclickAgent.onEvent(context,
								"FollowMemberClickCount", statisicsMap);
					} else {
						if("未登录".equals(attentResp.getMsg())){
							Login.gotoLogin((Activity)context, true);
						}
						if (tb_currentOperate != null) {
							tb_currentOperate.setChecked(isAttentChecked ? false
									: true);
						}
					}
				}

				break;
			case ATTENT_FAIL:
				PromptManager.closeProgressDialog();
				isAttentChecked = !currentOtherP.isFollow();
				tb_currentOperate = (ToggleButton) slv.findViewWithTag(currentOtherP
						.getUid());
				if (tb_currentOperate != null) {
					// A request that failed outright always reverts the toggle to the friend's
					// stored follow state.
					tb_currentOperate.setChecked(isAttentChecked ? false : true);
				}
				Utils.showToastReal(context, getString(R.string.net_not_good), 0);
				break;
			case GET_FRIENDS_SUCCESS:
				//添加默认首屏参数
			 	paramMap.clear();
			 	paramMap.put("mname", "sampleuser");
				paramMap.put("uid", platformUids);
				paramMap.put("name", platformUnames);
				// Any platform other than Sina is reported as "tqq".
				if (SHARE_MEDIA.SINA == platform) {
					paramMap.put("open_type", "sina");
				} else {
					paramMap.put("open_type", "tqq");
				}
				// The first load after fetching friends always asks for page 1.
				paramMap.put("page", "1");
				AsynFillData(url, ACCESS_REFRESH, paramMap);
				break;
			case GET_FRIENDS_FAIL:
				PromptManager.closeProgressDialog();
				Utils.showToastReal(context, "获取好友失败，请您授权", 0);
				onLoadCompleted();
				break;
			}
		}
	};
	/**
	 * Message codes handled by the handler; ACCESS_REFRESH and ACCESS_LOADMORE below are not
	 * messages but tell AsynFillData which message to send.
	 */
	private static final int ATTENT_SUCCESS = 3;
	private static final int ATTENT_FAIL = 4;
	private static final int GET_FRIENDS_SUCCESS = 5;
	private static final int GET_FRIENDS_FAIL = 6;
	private static final int REFRESH_SUCCESS = 0;
	private static final int LOADMORE_SUCCESS = 1;
	private static final int ACCESS_REFRESH = 99;
	private static final int ACCESS_LOADMORE = 98;

	private int currentTotalItem; // 当前Item总数目
	private int totalPage = 0; // 总页数
	private int currentVisPage = 1; // 当前显示页面
	/**
	 * Size of the first page; item positions are split into page and offset with it, which assumes
	 * every page but the last has this many items.
	 */
	private int singlePageItemCount = 0; // 单个页面Item数目
	/** Flag */
	private boolean isAttentiong = false; // 是否正在关注
	private boolean isTouchTog = true; // 是否可以关注切换
	private boolean isListRefreshing = false; // 是否正在刷新

	/** 列表管理器 */
	private AttentionsAdapter mAdapter;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_friends);
	}

	@Override
	protected void initData() {
		url = "http://www.handcraft.example/index.php?m=Mobq_member&a=adf";
		pagesInfo = new ArrayList<ArrayList<PlatformFriend>>();
		paramMap = new HashMap<String, String>();
		// 100 selects Sina, 101 Tencent; any other non-zero value leaves platform null and loads
		// with empty uid and name, while 0 or no network loads nothing.
		int loginType = getIntent().getIntExtra("loginType", 0);
		if (loginType != 0) {
			if (100 == loginType) {
				platform = SHARE_MEDIA.SINA;
			} else if (101 == loginType) {
				platform = SHARE_MEDIA.TENCENT;
			}
			if (NetUtil.cheackNet(context)) {
				// The 200 ms delay runs the load after the views from initView exist, since the
				// runnable uses slv.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						slv.setRefreshingState();
						if (platform != null) {
							PromptManager.showProgressDialog(
									ActivityPlatFriends.this, "获取好友...",
									runningTask);
							// The result arrives in FriendsListener, which continues the chain
							// through GET_FRIENDS_SUCCESS or GET_FRIENDS_FAIL.
							controller.getFriends(ActivityPlatFriends.this,
									new FriendsListener(), platform);
						} else {
							paramMap.clear();
							paramMap.put("uid", "");
							paramMap.put("name", "");
							AsynFillData(url, ACCESS_REFRESH, paramMap);
						}
					}
				}, 200);
			}
		}
	}

	/**
	 * 类描述：[请求好友列表]<br>
	 * 
	 * @param url
	 * @param accessType
	 * @param paramsMap
	 */
	private void AsynFillData(String url, final int accessType,
			final HashMap<String, String> paramsMap) {
		// Replacing runningTask lets stopTask cancel only the most recent list request.
		runningTask = new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0], paramsMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				// On failure no message is sent, so the lists and counts stay as they were and
				// only the pull indicators stop.
				if (result) {
					// The parsed list is read here on the main thread and handed to the handler
					// through the friendsList field.
					friendsList = userEngine.getUserPlateformFriends();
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
		runningTask.executeProxy(new String[] { url });
	}
	/**
	 * 
	 * 类描述：[关注请求结果]<br>
	 * @param url
	 * @param paramMap
	 */
	private void AsynFillData(String url, HashMap<String, String> paramMap) {
		// The follow request works on a copy, so later clears of the shared paramMap cannot change
		// the parameters it sends.
		final HashMap<String, String> requestMap = new HashMap<String, String>(paramMap);
		runningTaskOne = new MyHttpTask<String, Boolean>() {
			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory
						.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(url, requestMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// A transport success still needs attentResp checked; the handler treats a
					// null or false-status response as a failure.
					attentResp = guideContentEngine.attentGuide();
					handler.sendEmptyMessage(ATTENT_SUCCESS);
				} else {
					handler.sendEmptyMessage(ATTENT_FAIL);
				}
				super.onPostExecute(result);
			}
		};
		runningTaskOne.executeProxy(new String[] { url });
	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageView) this.findViewById(R.id.iv_me_friends_back);
		tv_relation = (TextView)this.findViewById(R.id.tv_find_friends);
	}

	@Override
	protected void initView() {
		slv = (RefreshListView) this.findViewById(R.id.lv_me_friends);
		slv.setPullRefreshEnable(true);
		mAdapter = new AttentionsAdapter();
		slv.setAdapter(mAdapter);
	}

	/**
	 * 结束刷新列表
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (singlePageItemCount < 1) {
					Utils.showToast(context, "无效的数据", 0);
					return;
				}
				// Position 0 is the list header, hence the minus one; with 20 items a page,
				// position 25 gives index 24, page 1, offset 4.
				int currentPosAtPag = (position - 1) / singlePageItemCount;
				int mPosition = (position - 1) % singlePageItemCount;
				PlatformFriend otherP = pagesInfo.get(currentPosAtPag).get(
						mPosition);

				GoToOtherHome
						.goToUserHome((Activity) context, otherP.getUid());
			}
		});
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
					return;
				} else if (isAttentiong) {
					onLoadCompleted();
					return;
				}
				// A pull-down refresh sends no page, unlike the first load.
				paramMap.clear();
				paramMap.put("mname", "sampleuser");
				paramMap.put("uid", platformUids);
				paramMap.put("name", platformUnames);
				if (platform != null) {
					paramMap.put("open_type", SHARE_MEDIA.SINA == platform ? "sina" : "tqq");
				}
				AsynFillData(url, ACCESS_REFRESH, paramMap);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
					return;
				} else if (isAttentiong) {
					onLoadCompleted();
					Utils.showToast(context, getString(R.string.net_not_good), 0);
					return;
				}
				paramMap.clear();
				paramMap.put("mname", "sampleuser");
				paramMap.put("uid", platformUids);
				paramMap.put("name", platformUnames);
				if (platform != null) {
					paramMap.put("open_type", SHARE_MEDIA.SINA == platform ? "sina" : "tqq");
				}
				// E.g. with page 2 of 3 shown, page 3 is requested; once page 3 is shown, the
				// toast appears and pull-up is turned off.
				if (currentVisPage + 1 <= totalPage) {
					int requestPage = currentVisPage + 1;
					paramMap.put("page", "" + requestPage);
					AsynFillData(url, ACCESS_LOADMORE, paramMap);
				} else {
					Utils.showToast(
							ActivityPlatFriends.this,
							ActivityPlatFriends.this
									.getString(R.string.is_all), 0);
					onLoadCompleted();
					slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_me_friends_back:
			finish();
			break;
		}
	}

	/**
	 * 
	 * Title: AttentionsAdapter
	 * 
	 * Description: [关注设置器]
	 */
	private class AttentionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from the handler's page totals, not from pagesInfo directly.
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

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			SmartImageView siv_Other;
			ImageView imgVip;
			TextView tv_platformFriend;
			final ToggleButton tb_attent;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			// Adapter positions exclude the header, so no offset is subtracted here, unlike the
			// item-click listener.
			int currentPosAtPag = position / singlePageItemCount;
			int mPosition = position % singlePageItemCount;
			if (convertView != null) {
				view = convertView;

				ViewHolder viewHolder = (ViewHolder) view.getTag();
				imgVip = viewHolder.imgVip;
				siv_Other = viewHolder.siv_Other;
				tb_attent = viewHolder.tb_attent;

				// Recycled rows lose their tag and listeners first, so setChecked below cannot
				// fire the previous friend's listener and the handler's tag lookup cannot find a
				// stale row.
				tb_attent.setTag(null);
				tb_attent.setOnCheckedChangeListener(null);
				tb_attent.setOnClickListener(null);
				siv_Other.setOnClickListener(null);
				tv_platformFriend = viewHolder.tv_platformFriend;
			} else {
				view = View.inflate(ActivityPlatFriends.this,
						R.layout.crafter_me_friends_item, null);
				siv_Other = (SmartImageView) view
						.findViewById(R.id.siv_me_friend);
				imgVip = (ImageView) view.findViewById(R.id.img_vip);
				tv_platformFriend = (TextView) view
						.findViewById(R.id.tv_me_friend_info);
				tb_attent = (ToggleButton) view
						.findViewById(R.id.tb_me_friend_attent);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tb_attent = tb_attent;
				viewHolder.imgVip = imgVip;
				viewHolder.siv_Other = siv_Other;
				viewHolder.tv_platformFriend = tv_platformFriend;
				view.setTag(viewHolder);
			}
			// Guards against a position past the loaded data, such as a short page before the
			// last; such rows are returned blank.
			if (pagesInfo.size() > currentPosAtPag
					&& pagesInfo.get(currentPosAtPag).size() > mPosition) {
				final PlatformFriend otherP = pagesInfo.get(currentPosAtPag).get(
						mPosition);

				final String userId = otherP.getUid();
				String userName = otherP.getUname();
				siv_Other.setImageUrl(otherP.getFace_pic(),
						ImageLoaderUtil.getHeaderOption());
				imgVip.setVisibility("1".equals(otherP.getHand_daren()) ? View.VISIBLE
						: View.INVISIBLE);
				tv_platformFriend.setText(TextViewHelperActi.getResult(ActivityPlatFriends.this, otherP.getEvent()));
				tv_platformFriend
						.setMovementMethod(LinkMovementMethod.getInstance());
				final ToggleButton currentTB = tb_attent;
				tb_attent.setTag(otherP.getUid());
				tb_attent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (NetUtil.cheackNet(context)) {
							currentOtherP = otherP;
							paramMap.clear();
							// A ToggleButton has already flipped when onClick runs, so checked
							// means the user asked to follow (act 1) and unchecked to unfollow
							// (act -1).
							if (currentTB.isChecked()) {
								paramMap.put("user_id", otherP.getUid());
								paramMap.put("act", "1");
								AsynFillData(
										"http://www.handcraft.example/index.php?m=Mobq_course&a=add_guan",
										paramMap);
								// The dialog is shown after the task is created so it receives
								// this request's task.
								PromptManager.showProgressDialog(
										ActivityPlatFriends.this,
										"关注\"" + otherP.getUname() + "\"",
										runningTaskOne);
							} else {
								paramMap.put("user_id", otherP.getUid());
								paramMap.put("act", "-1");
								AsynFillData(
										"http://www.handcraft.example/index.php?m=Mobq_course&a=add_guan",
										paramMap);
								PromptManager.showProgressDialog(
										ActivityPlatFriends.this,
										"取消关注\"" + otherP.getUname() + "\"",
										runningTaskOne);
							}
						} else {
							// Without a network the click is undone and no request is sent.
							currentTB.setChecked(!currentTB.isChecked());
						}
					}
				});
				tb_attent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean isChecked) {
								currentTB.setChecked(isChecked);
								// The background follows each state change, including the one set
								// from the model just below when it differs from the recycled
								// row's state.
								currentTB
										.setBackgroundResource(isChecked ? R.drawable.attention_yes_list
												: R.drawable.attention_no_list);
							}
						});
				// Set after the listeners so a rebound row takes its state, and background, from
				// the friend's stored follow flag.
				tb_attent.setChecked(otherP.isFollow());
				siv_Other.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GoToOtherHome.goToUserHome(ActivityPlatFriends.this,
								userId);
					}
				});

			}
			view.setLayoutParams(params);
			return view;
		}
	}
	/**
	 * 
	 * Title: ViewHolder
	 * 
	 * Description: [列表数据缓存]
	 */
	class ViewHolder {
		public TextView tv_platformFriend;
		public SmartImageView siv_Other;
		public ImageView imgVip;
		public ToggleButton tb_attent;
	}
	@Override
	public void stopTask() {
		// Both tasks are cancelled and cleared so their results no longer reach the handler
		// through onPostExecute.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
		if (runningTaskOne != null) {
			runningTaskOne.cancel(true);
			runningTaskOne = null;
		}
	}

	
	/**
	 * 
	 * Title: FriendsListener
	 * 
	 * Description: [获取好友监听，只取前50名好友]
	 * 
	 */
	private class FriendsListener implements SocializeListeners.FetchFriendsListener {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(int status, List<UMFriend> friends) {
			// At most the first 50 friends are sent: 120 friends give 50 ids, 30 friends give 30.
			int size = 50;
			List<String> friendIds = new ArrayList<String>();
			List<String> friendNames = new ArrayList<String>();
			// Any status other than 200, or a null list, is reported as a failed fetch, which asks
			// the user to grant access.
			if (status == 200 && friends != null) {
				if (friends.size() > 50) {
					size = 50;
				} else {
					size = friends.size();
				}
				for (int i = 0; i < size; i++) {
					friendIds.add(friends.get(i).getFid());
					friendNames.add(friends.get(i).getName());
				}
				// Ids and names are two parallel JSON arrays in the same order.
				platformUids = JSON.toJSONString(friendIds);
				platformUnames = JSON.toJSONString(friendNames);
				handler.sendEmptyMessage(GET_FRIENDS_SUCCESS);
			} else {
				handler.sendEmptyMessage(GET_FRIENDS_FAIL);
			}
		}
	}

	/**
	 * Created with the activity as a field initializer and used by initData to fetch platform
	 * friends.
	 */
	final UMSocialService controller = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	@SuppressWarnings("unused")
	private String TAG = "ActivityMyFriends";

}
