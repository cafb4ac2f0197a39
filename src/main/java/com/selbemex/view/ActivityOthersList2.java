/*
 * Shows a paged list of users tied to one user, either the ones they follow or their followers
 * depending on an intent flag, and lets the viewer follow or unfollow each from a toggle. Lists
 * load on a background task; its result is stored in a field, and a Handler message then updates
 * pages, counts and pull mode on the main thread. Loaded pages are kept as a list of lists, and
 * the adapter maps a flat position to a page and a slot using the first page's size. Follow
 * toggles send a request on a second task. The handler then reads the shared parameter map to find
 * that toggle by its user id tag and either confirm or revert it.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.AttentList;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.OtherP;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen that loads the follow or fan list through a refreshable list view and the adapter below;
 * stopTask cancels whichever request tasks are still running.
 */
public class ActivityOthersList2 extends BaseActivity{
	private RefreshListView slv;
	private AttentionsAdapter  mAdapter;
	private ImageView iv_back;
	private TextView tv_relation;
	/**
	 * Row count reported by the adapter; it is the sum of all loaded page sizes, or 0 after an
	 * empty refresh.
	 */
	private int currentTotalItem;
	/**
	 * One entry per loaded page, in request order; index 0 is the first page.
	 */
	private ArrayList<ArrayList<OtherP>> pagesInfo;
	private ArrayList<OtherP> othersInfo;
	/**
	 * Shared by follow/unfollow requests (user_id, act) and search requests (keyword, page); the
	 * handler reads user_id and act back after a follow reply.
	 */
	private HashMap<String, String> paramMap;
	private long lastRefreshTime;
	private OtherP currentOtherP;
	private HashMap<String, String> statisicsMap;
	private CommonResp attentResp;
	private AttentList attentList;
	private ToggleButton tb_currentOperate;
	private String userId;
	/**
	 * True selects the following list, false the fans list; read from the intent with true as
	 * default.
	 */
	private boolean what;
	/**
	 * Handler message codes; ACCESS_* values only tell the list task whether to post
	 * REFRESH_SUCCESS or LOADMORE_SUCCESS.
	 */
	private final int ATTENT_SUCCESS = 3; // 关注
	private final int ATTENT_FAIL = 4;
	private final int REFRESH_SUCCESS = 0; // 刷新
	private final int LOADMORE_SUCCESS = 1; // 加载更多
	private final int ACCESS_REFRESH = 99; // 访问服务器的类型--刷新
	private final int ACCESS_LOADMORE = 98; // 访问服务器的类型--加载更多
	private int totalCount = 0;
	private int totalPage = 0;
	private int currentVisPage = 1;
	/**
	 * Taken from the size of the first page on refresh and used as the divisor for every
	 * position-to-page mapping, so it stays 0 until a non-empty refresh.
	 */
	private int singlePageItemCount = 0;
	private String URL_PREFIX;
	private String url;
	private String url2;
	
	@Override
	protected void mySetContentView() {
		
		setContentView(R.layout.crafter_me_relation_others);
	}

	@Override
	protected void initData() {
		pagesInfo = new ArrayList<ArrayList<OtherP>>();
		paramMap = new HashMap<String, String>();
		Intent intent = getIntent();
		// A missing userId leaves the id query parameter off the request URL.
		userId = intent.getStringExtra("userId");
		what = intent.getBooleanExtra("what", true);
		if (what == true) {
			tv_relation.setText("关注");//关注
			if(userId!=null){
				URL_PREFIX = "http://www.app.example/index.php?m=Mobq_User&a=follow&id="+userId;
			}else{
				URL_PREFIX = "http://www.app.example/index.php?m=Mobq_User&a=follow";
			}
		} else {
			tv_relation.setText("粉丝");//粉丝
			if(userId!=null){
				URL_PREFIX = "http://www.app.example/index.php?m=Mobq_User&a=fans&id="+userId;
			}else{
				URL_PREFIX = "http://www.app.example/index.php?m=Mobq_User&a=fans";
			}
			
		}
		LogUtil.i(TAG, "开始获取数据");
		url = URL_PREFIX;
		if (NetUtil.cheackNet(context)) {
			// The first refresh is posted to the handler and runs 200 ms later on the main thread,
			// showing the refreshing state before the request starts.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slv.setRefreshingState();
					AsynFillData(url,ACCESS_REFRESH,null);
				}
			}, 200);
		} else {
			Utils.showToast(context, getString(R.string.net_out), 0);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike initData, this also reads the search flag and keyword, which the pull listeners
		// use to build search parameters.
		isSearchMode = intent.getBooleanExtra("isSearch",false);
		searchUserName = intent.getStringExtra("keyword");
		userId = intent.getStringExtra("userId");
		what = intent.getBooleanExtra("what", true);
		if (what == true) {
			tv_relation.setText("关注");//关注
			if(userId!=null){
				URL_PREFIX = "http://www.app.example/index.php?m=Mobq_User&a=follow&id="+userId;
			}else{
				URL_PREFIX = "http://www.app.example/index.php?m=Mobq_User&a=follow";
			}
		} else {
			tv_relation.setText("粉丝");//粉丝
			if(userId!=null){
				URL_PREFIX = "http://www.app.example/index.php?m=Mobq_User&a=fans&id="+userId;
			}else{
				URL_PREFIX = "http://www.app.example/index.php?m=Mobq_User&a=fans";
			}
		}
		LogUtil.i(TAG, "开始获取数据");
		url = URL_PREFIX;
		if (NetUtil.cheackNet(context)) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slv.setRefreshingState();
					AsynFillData(url,ACCESS_REFRESH,null);
				}
			}, 200);
		} else {
			Utils.showToast(context, getString(R.string.net_out), 0);
		}
	}
	private Handler handler = new Handler() {
		private boolean isAttentChecked;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ATTENT_SUCCESS:
				PromptManager.closeProgressDialog();
				// Locates the row's toggle by the user id tag set in getView; it is null when that
				// row is not currently shown.
				tb_currentOperate = (ToggleButton) slv.findViewWithTag(paramMap.get("user_id"));
				// Without a visible toggle, the intended state comes from the request: act "1"
				// means follow, anything else means unfollow.
				isAttentChecked = tb_currentOperate!=null ? tb_currentOperate.isChecked() : "1".equals(paramMap.get("act"));
				if(attentResp==null){
					Utils.showToastReal(context, getString(R.string.net_not_good), 0);
					if(tb_currentOperate!=null){
						// A null reply rolls the toggle back to the state it had before the user's
						// click.
						tb_currentOperate.setChecked(!isAttentChecked);
					}
				}else if(!attentResp.isStatus()){
					if("未登录".equals(attentResp.getMsg())){
						// The not-logged-in message text from the server opens the login screen;
						// the toggle is reverted either way.
						Login.gotoLogin((Activity)context,true);
					}
					if(tb_currentOperate!=null){
						tb_currentOperate.setChecked(isAttentChecked?false:true);
					}
				}else{
					String toastStr = "成功";
					if(isAttentChecked){
						toastStr = "关注"+toastStr;
					}else{
						toastStr = "取消"+toastStr;
					}
					Utils.showToastReal(context, toastStr, 0);
					// Updating the model keeps the toggle correct when this row is rebound after
					// scrolling.
					currentOtherP.setRelation(isAttentChecked?"follow":"no");
					if(statisicsMap==null){
						statisicsMap = new HashMap<String, String>();
					}else{
						statisicsMap.clear();
					}
					statisicsMap.put("attent_user_id",currentOtherP.getUid());
					// Analytics event carrying the followed user's id; the map is reused and
					// cleared between events.
					MobclickAgent.onEvent(context, "FollowMemberClickCount",statisicsMap);
				}
				break;
			case ATTENT_FAIL:
				PromptManager.closeProgressDialog();
				tb_currentOperate = (ToggleButton) slv.findViewWithTag(paramMap.get("user_id"));
				if(tb_currentOperate!=null){
					// Reverts the visible toggle when the request itself failed.
					isAttentChecked = tb_currentOperate.isChecked();
					tb_currentOperate.setChecked(isAttentChecked?false:true);
				}
				break;
			case REFRESH_SUCCESS:
				if (attentList != null) {// 联网出现问题时json为null
					if (attentList.isStatus()) {
						othersInfo = (ArrayList<OtherP>) attentList.getList();
						if (othersInfo.size() > 0) {
							singlePageItemCount = othersInfo.size();
							totalCount = attentList.getCount();
							// Ceiling division: e.g. 45 users at 20 per page gives 45 % 20 = 5, so
							// 45 / 20 + 1 = 3 pages.
							totalPage = totalCount%singlePageItemCount==0?totalCount/singlePageItemCount:totalCount/singlePageItemCount+1;
							if(totalPage>1){
								// BOTH enables pull-up loading; a single page only allows
								// pull-down refresh.
								slv.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							currentVisPage = 1;
							pagesInfo.clear();
							// A refresh discards older pages and restarts at page 1.
							pagesInfo.add(othersInfo);
							lastRefreshTime = System.currentTimeMillis();
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList2.this,getString(R.string.refresh_success), 0);
						}else{
							// An empty result hides all rows by zeroing the count and discards
							// the loaded pages.
							currentTotalItem = 0;
							currentVisPage = 1;
							totalPage = 0;
							pagesInfo.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList2.this,getString(R.string.is_null), 0);
						}
					} else {
						Utils.showToast(ActivityOthersList2.this,attentList.getMsg(), 0);
					}
				}
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				break;
			case LOADMORE_SUCCESS:
				if (attentList != null) {// 联网出现问题时json为null
					if (attentList.isStatus()) {
						othersInfo = (ArrayList<OtherP>) attentList.getList();
						if (othersInfo.size() > 0) {
							// Appends the new page and recounts rows by summing every page, so the
							// last page may be shorter than singlePageItemCount.
							pagesInfo.add(othersInfo);
							currentVisPage++;
							currentTotalItem=0;
							for (ArrayList<OtherP> pageInfo : pagesInfo) {
								currentTotalItem+=pageInfo.size();
							}
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList2.this,getString(R.string.load_success), 0);
						}else{
							Utils.showToast(ActivityOthersList2.this,getString(R.string.is_all), 0);
						}
					} else {
						Utils.showToastReal(ActivityOthersList2.this,attentList.getMsg(), 0);
					}
				} 
				PromptManager.closeProgressDialog();
				// 关闭刷新事件
				onLoadCompleted();
				break;
			default:
				break;
			}
		}
	};
    private MyHttpTask<String, Boolean> runningTask = null;
    private MyHttpTask<String, Boolean> runningTaskOne = null;
	private String TAG = "ActivityAttentionsList";
	private String searchUserName;
	private boolean isSearchMode = false;
	/**
	 * Runs a list request on a background task; in search mode the parameter map is sent with the
	 * URL. The engine's parsed list is stored in attentList, and the handler message chosen by
	 * accessType applies it.
	 */
	private void AsynFillData(String url,final int accessType,final HashMap<String, String> paramsMap) {
		runningTask = new MyHttpTask<String,Boolean>(){
			private UserEngine userEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
	            return isSearchMode ? userEngine.requestUser(params[0],paramsMap)
	                    : userEngine.requestUser(params[0]);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				if(result){
					attentList = userEngine.getUserAttents();
					if(accessType==ACCESS_REFRESH){
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					}else if(accessType==ACCESS_LOADMORE){
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}
				}else{
					if(accessType==ACCESS_REFRESH){
						Utils.showToast(ActivityOthersList2.this,getString(R.string.refresh_fail), 0);
					}else{
						Utils.showToast(ActivityOthersList2.this,getString(R.string.load_fail), 0);
					}
					PromptManager.closeProgressDialog();
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}
	/**
	 * Sends a follow or unfollow request with the given parameters; the parsed reply goes to
	 * attentResp before ATTENT_SUCCESS is posted, while a failed request posts ATTENT_FAIL.
	 */
	private void AsynFillData(final String url,final HashMap<String, String> paramMap) {
		runningTaskOne = new MyHttpTask<String,Boolean>(){
			private GuideContentEngine guideContentEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(url, paramMap);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					attentResp = guideContentEngine.attentGuide();
					handler.sendEmptyMessage(ATTENT_SUCCESS);
				}else{
					handler.sendEmptyMessage(ATTENT_FAIL);
				}
				super.onPostExecute(result);
			}
		};
			runningTaskOne.executeProxy(url);
	}
	
	@Override
	protected void initTitleView() {
		iv_back = (ImageView) findViewById(R.id.iv_me_attentions_back);
		tv_relation = (TextView) findViewById(R.id.tv_others_relation);
		
	}

	@Override
	protected void initView() {
		slv = (RefreshListView) findViewById(R.id.lv_me_attentions);
		slv.setPullRefreshEnable(true);
		mAdapter = new AttentionsAdapter();
		slv.setAdapter(mAdapter);
	}

	@Override
	protected void layout() {
		
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored, and later positions are shifted down by one before
				// mapping; e.g. with 20 per page, position 25 gives (24 / 20, 24 % 20) = page 1,
				// slot 4.
				if(position!=0){
					int currentPosAtPag = (position-1)/singlePageItemCount;
					int mPosition = (position-1)%singlePageItemCount;
					OtherP otherP = pagesInfo.get(currentPosAtPag).get(mPosition);
					GoToOtherHome.goToUserHome((Activity)context,otherP.getUid());
				}
			}
		});
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pRefreshView) {
				// Search mode resends the keyword on refresh; otherwise the previous parameter map
				// is passed unchanged.
				if(isSearchMode){
					paramMap.clear();
					paramMap.put("keyword", searchUserName);
				}
				url = URL_PREFIX;
				AsynFillData(url,ACCESS_REFRESH,paramMap);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pRefreshView) {
				// Loads the next page only while it is within totalPage; e.g. on page 3 of 3 it
				// shows the all-loaded toast and drops back to pull-down only.
				if(currentVisPage +1 <=totalPage){
					int requestPage = currentVisPage +1;
					if(isSearchMode){
						paramMap.clear();
						paramMap.put("keyword", searchUserName);
						// Search requests carry the page as a parameter, while plain requests
						// append it to the URL.
						paramMap.put("page", requestPage+"");
						url = URL_PREFIX;
						AsynFillData(url,ACCESS_LOADMORE,paramMap);
					}else{
						url = URL_PREFIX+"&page="+requestPage;
						AsynFillData(url,ACCESS_LOADMORE,null);
					}
				}else{
					Utils.showToast(ActivityOthersList2.this,getString(R.string.is_all), 0);
					onLoadCompleted();
					slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}
	private class AttentionsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Driven by currentTotalItem rather than pagesInfo, so the handler must set it before
			// calling notifyDataSetChanged.
			return currentTotalItem;
		}
		@Override
		public Object getItem(int position) {
			// Rows are read from pagesInfo directly, so no item object is returned.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SmartImageView siv_Other;
			ToggleButton tb_attent;
			TextView tv_otherName;
			View view;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ActivityOthersList2.this, 61));
			// Flat position to page and slot; e.g. position 23 with 20 per page gives page 1, slot
			// 3.
			int currentPosAtPag = position/singlePageItemCount;
			final int mPosition = position%singlePageItemCount;
			if(convertView!=null){
				view = convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				siv_Other = viewHolder.siv_Other;
				tb_attent = viewHolder.tb_attent;
				tv_otherName = viewHolder.tv_otherName;
				// Clears the recycled toggle's tag and listeners so that setChecked below does not
				// fire the previous row's listener and findViewWithTag cannot match the old user.
				tb_attent.setTag(null);
				tb_attent.setOnCheckedChangeListener(null);
				tb_attent.setOnClickListener(null);
			}else{
				view = View.inflate(ActivityOthersList2.this, R.layout.crafter_me_attentions_item, null);
				siv_Other = (SmartImageView) view.findViewById(R.id.siv_me_attentions_other);
				tv_otherName = (TextView) view.findViewById(R.id.tv_me_attentions_othername);
				tb_attent = (ToggleButton) view.findViewById(R.id.tb_me_attentions_attent);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tb_attent = tb_attent;
				viewHolder.siv_Other = siv_Other;
				viewHolder.tv_otherName = tv_otherName;
				view.setTag(viewHolder);
			}
			final OtherP otherP = pagesInfo.get(currentPosAtPag).get(mPosition);
			String otherId = otherP.getUid();
			String otherName = otherP.getUname();
			siv_Other.setImageUrl(otherP.getFace_pic(),ImageLoaderUtil.getHeaderOption());
			tv_otherName.setText(otherName);
			final ToggleButton currentTB = tb_attent;
			tb_attent.setTag(otherP.getUid());
			tb_attent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs the toggle has already flipped, so checked means
					// follow (act 1) and unchecked means unfollow (act -1).
					if(NetUtil.cheackNet(context)){
						currentOtherP = otherP;
						paramMap.clear();
						if(currentTB.isChecked()){
							paramMap.put("user_id", otherP.getUid());
							paramMap.put("act", "1");
							AsynFillData("http://www.app.example/index.php?m=Mobq_course&a=add_guan",paramMap);
							// The progress dialog is given the running task; the handler closes
							// the dialog when either reply code arrives.
							PromptManager.showProgressDialog(ActivityOthersList2.this,"关注\""+otherP.getUname()+"\"",runningTaskOne);
						}else{
							paramMap.put("user_id", otherP.getUid());
							paramMap.put("act", "-1");
							AsynFillData("http://www.app.example/index.php?m=Mobq_course&a=add_guan",paramMap);
							PromptManager.showProgressDialog(ActivityOthersList2.this,"取消关注\""+otherP.getUname()+"\"",runningTaskOne);
						}
					}else{
						// Without a network, the click's flip is undone and nothing is sent.
						currentTB.setChecked(!currentTB.isChecked());
					}
				}
			});
			// Keeps the toggle's background image in step with its checked state.
			tb_attent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					currentTB.setChecked(isChecked);
					currentTB.setBackgroundResource(isChecked?R.drawable.attention_yes_list:R.drawable.attention_no_list);
				}
			});
			// Registered before this call, so setting the state from the model also sets the
			// matching background.
			if("follow".equals(otherP.getRelation())){
				tb_attent.setChecked(true);
			}else{
				tb_attent.setChecked(false);
			}
			view.setLayoutParams(params);
			return view;
		}
	}
	static class ViewHolder {
		SmartImageView siv_Other;
		ToggleButton tb_attent;
		TextView tv_otherName;
	}
	private void onLoadCompleted() {
		// Stops both the pull-down and pull-up indicators, whichever one is active.
		slv.stopRefresh();
		slv.stopLoadMore();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_me_attentions_back:
				finish();
				break;
			default:
				break; 
		}
	}
	@Override
	public void stopTask() {
		if(runningTask!=null){
			runningTask.cancel(true);
			runningTask = null;
		}
		if(runningTaskOne!=null){
			runningTaskOne.cancel(true);
			runningTaskOne = null;
		}
	}
}
