/*
 * Shows a paged list of users in one of three modes (a user's follow list, a user's fans list, or
 * user search results), with a toggle on each row to follow or unfollow that user. initData picks
 * the endpoint from the intent extras and starts the first load. The three-argument AsynFillData
 * fetches a page in a MyHttpTask and passes the result to the handler as a message, and the
 * handler updates pagesInfo and redraws the adapter. The toggle click runs the two-argument
 * AsynFillData, whose result comes back as ATTENT_SUCCESS or ATTENT_FAIL. The handler finds the
 * row through currentOtherP and currentAttentChecked, and the adapter maps each flat row position
 * to a page and an offset using singlePageItemCount.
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
import com.selbemex.GloableParams;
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
 * 用户主页关注粉丝
 * 
 */
public class ActivityOthersList extends BaseActivity{
	/**
	 * The latest list response; the task's onPostExecute writes it and the handler reads it on the
	 * next message.
	 */
	private AttentList attentList;
	private ImageView iv_back;
	private RefreshListView slv;
	private AttentionsAdapter mAdapter;
	/**
	 * The first four constants are handler message codes; the ACCESS_ pair tells a list task
	 * whether its result refreshes the list or adds a page.
	 */
	private final int ATTENT_SUCCESS = 3;
	private final int ATTENT_FAIL = 4;
	private final int REFRESH_SUCCESS = 0;
	private final int LOADMORE_SUCCESS = 1;
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;
	/**
	 * The user whose list is shown; when the extra is absent the request URL carries no id.
	 */
	private String userId;
	//标志符
	private boolean what;
	//页面数据
	private ArrayList<OtherP> othersInfo;
	//保存上拉加载的数据
	private ArrayList<ArrayList<OtherP>> pagesInfo;
	//总数
	private int totalCount = 0;
	/**
	 * The number of pages, found by rounding up totalCount divided by the size of the first page;
	 * for example, 45 users with 20 on the first page gives 45/20 = 2, plus 1 for the remainder of
	 * 5, so 3 pages.
	 */
	private int totalPage = 0;
	//当前页
	private int currentVisPage = 1;
	//设置请求参数
	private HashMap<String,String> paramMap;
	/**
	 * URL_PREFIX is the endpoint without a page number; url holds the URL of the latest list
	 * request.
	 */
	private String URL_PREFIX;
	private String url;
	private String url2;
	//若没有数据
	private boolean isNull ;
	//是一页的个数
	private int singlePageItemCount = 0;
	private boolean isListRefreshing = false;
	private long lastRefreshTime;
	//获取正在执行的任务
	private MyHttpTask<String, Boolean> runningTask = null;
	/**
	 * The task for the last follow toggle; it is handed to the progress dialog, and stopTask
	 * cancels it along with runningTask.
	 */
	private MyHttpTask<String, Boolean> runningTaskOne = null;
	//统计信息
	private HashMap<String, String> statisicsMap;
	/**
	 * The handler is created on the thread that constructs the activity, so every list and toggle
	 * update below runs there.
	 */
	private Handler handler = new Handler(){
		private boolean isAttentChecked;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				if(attentList!=null){
					if(attentList.isStatus()){
						// A refresh replaces every loaded page with the first page of the new
						// response.
						othersInfo = (ArrayList<OtherP>) attentList.getList();
						//向pagesInfo中添加数据
						if(othersInfo.size()>0){
							isNull = false;
							// The first page's size becomes the page size that all later position
							// math uses, in this handler, the click listener and the adapter.
							singlePageItemCount = othersInfo.size();
							totalCount = attentList.getCount();
							//总页数
							totalPage = (totalCount%singlePageItemCount==0)? totalCount/singlePageItemCount:totalCount/singlePageItemCount+1;
							// Pull-up loading is enabled only when a second page exists; otherwise
							// only pull-down refresh is allowed.
							if(totalPage>1){
								slv.setMode( PullToRefreshBase.Mode.BOTH );
							}else {
								slv.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
							}
							currentVisPage = 1;
							pagesInfo.clear();
							pagesInfo.add(othersInfo);
							lastRefreshTime = System.currentTimeMillis();
							// currentTotalItem is what the adapter's getCount returns, so it must
							// change before notifyDataSetChanged.
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
						}else {
							// An empty first page switches the adapter to a single placeholder row
							// and resets all paging counters.
							isNull = true;
							currentTotalItem = 0;
							currentVisPage = 1;
							totalPage = 0;
							singlePageItemCount = 0;
							pagesInfo.clear();
							slv.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
							mAdapter.notifyDataSetChanged();
						}
					}else{
						// A failed status shows the server message, and opens the login screen
						// when that message is the not-logged-in text.
						Utils.showToastReal(context, attentList.getMsg(), 0);
						if("未登录".equals(attentList.getMsg())){
							Login.gotoLogin(ActivityOthersList.this, true);
						}
					}
				}
				// The refresh indicators are stopped whether or not the response was usable.
				onLoadCompleted();
				break;
			case LOADMORE_SUCCESS:
				if(attentList!=null){
					if(attentList.isStatus()){
						othersInfo = (ArrayList<OtherP>) attentList.getList();
						// An empty extra page only shows the all-loaded toast; pagesInfo and the
						// counters stay as they were.
						if(othersInfo.size()>0){
							pagesInfo.add(othersInfo);
							//当前可见页的数目相加
							currentVisPage++;
							// The total is summed over every page instead of multiplied by the
							// page size, because the last page may be shorter.
							currentTotalItem = 0;
							for(ArrayList<OtherP> pageInfo:pagesInfo){
								currentTotalItem +=pageInfo.size();
							}
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList.this, getString(R.string.load_success), 0);
						}else {
							Utils.showToast(ActivityOthersList.this, getString(R.string.is_all), 0);
						}
					}else {
						Utils.showToastReal(context, attentList.getMsg(), 0);
						if("未登录".equals(attentList.getMsg())){
							Login.gotoLogin(ActivityOthersList.this, true);
						}
					}
				}
				onLoadCompleted();
				break;
			case ATTENT_SUCCESS:
				PromptManager.closeProgressDialog();
				// The row is found through the uid of the clicked user, and may no longer be shown.
				tb_currentOperate = (ToggleButton) slv.findViewWithTag(currentOtherP.getUid());
				// The toggle state saved at click time is the relation that was requested, so true
				// means a follow was asked for.
				isAttentChecked = currentAttentChecked;
				//若没有数据
				if(attentResp==null){
					Utils.showToastReal(context, getString(R.string.net_not_good),0);
					if(tb_currentOperate!=null) tb_currentOperate.setChecked(!isAttentChecked);
					return;
				}
				if(!attentResp.isStatus()){
					if("未登录".equals(attentResp.getMsg())){
						Login.gotoLogin((Activity)context, true);
					}
					// When the server refuses the change, the toggle is reverted the same way and
					// the server message is shown.
					if(tb_currentOperate!=null) tb_currentOperate.setChecked(isAttentChecked?false:true);
					Utils.showToastReal(context, attentResp.getMsg(), 0);
					return;
				}
				String toastStr = "成功";
				if(isAttentChecked){
					toastStr = "关注"+toastStr;
				}else {
					toastStr = "取消"+toastStr;
				}
				Utils.showToastReal(context, toastStr, 0);
				// The row's model is updated so the toggle shows the new relation when the row is
				// bound again after scrolling.
				currentOtherP.setRelation(isAttentChecked?"follow":"no");
				if(statisicsMap==null){
					statisicsMap = new HashMap<String, String>();
				}else {
					statisicsMap.clear();
				}
				// The analytics event carries the target uid and is sent after every successful
				// follow or unfollow.
				statisicsMap.put("attent_user_id", currentOtherP.getUid());
				MobclickAgent.onEvent(context, "FollowMemberClickCount", statisicsMap);
				break;
			case ATTENT_FAIL:
				PromptManager.closeProgressDialog();
				// A failed request reverts the toggle without any toast.
				tb_currentOperate = (ToggleButton) slv.findViewWithTag(currentOtherP.getUid());
				isAttentChecked = currentAttentChecked;
				if(tb_currentOperate!=null) tb_currentOperate.setChecked(isAttentChecked?false:true);
				break;
			default:
				break;
			}
		};
	};
	//标题
	private TextView tv_relation;
	/**
	 * Tag used for log output.
	 */
	private String TAG = "ActivityAttentionsList";
	
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_relation_others);
	}

	@Override
	protected void initData() {
		// tv_relation is set below, so initTitleView must have run before this method.
		pagesInfo = new ArrayList<ArrayList<OtherP>>();
		paramMap = new HashMap<String, String>();
		Intent intent=getIntent();
		// In search mode the keyword travels in the request map and the title shows the
		// search-result text.
		isSearchMode = intent.getBooleanExtra("isSearch", false);
		//是搜索模式
		if(isSearchMode){
			searchUserName = intent.getStringExtra("keyword");
			paramMap.clear();
			paramMap.put("keyword", searchUserName);
			URL_PREFIX = "http://www.crafts.example/index.php?m=Mobq_User&a=search";
			tv_relation.setText("搜索结果");
			url = URL_PREFIX;
			if(NetUtil.cheackNet(context)){
				// The first load waits 200 ms on the handler, then shows the refreshing state and
				// requests the first page.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						slv.setRefreshingState();
						AsynFillData(url,ACCESS_REFRESH,paramMap);
					}
				}, 200);
			}else{
				Utils.showToast(context,getString(R.string.net_out),0);
			}
		
		}else{
			userId = intent.getStringExtra("userId");
			// The extra defaults to true, which selects the follow list; false selects the fans
			// list.
			what = intent.getBooleanExtra("what", true);
			if(what){
				tv_relation.setText("关注");
				if(userId!=null){
					URL_PREFIX = "http://www.crafts.example/index.php?m=Mobq_User&a=follow&id="+userId;
				}else {
					URL_PREFIX = "http://www.crafts.example/index.php?m=Mobq_User&a=follow";
				}
			}else{
				tv_relation.setText("粉丝");
				if(userId!=null){
					URL_PREFIX = "http://www.crafts.example/index.php?m=Mobq_User&a=fans&id="+userId;
				}else {
					URL_PREFIX = "http://www.crafts.example/index.php?m=Mobq_User&a=fans";
				}
			}

			LogUtil.i(TAG, "开始获取数据");
			url = URL_PREFIX;
			if(NetUtil.cheackNet(context)){
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						slv.setRefreshingState();
						AsynFillData(url,ACCESS_REFRESH, null);
					}
				}, 200);
			}else{
				Utils.showToast(context,getString(R.string.net_out),0);
			}
		}
	}
	/**
	 * 异步填充数据
	 * @param url
	 * @param accessType
	 */
	private void AsynFillData( String url,final int accessType,HashMap<String, String> paramsMap) {
		// The task is kept in a field so that stopTask can cancel it.
		runningTask= new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The engine is stored in a field so that onPostExecute reads the result parsed by
				// the same instance.
				userEngine = BeanFactory.getImpl(UserEngine.class);
				// Search requests send the map, which carries the keyword and page; other modes
				// carry the page in the URL itself.
				return isSearchMode ? userEngine.requestUser(params[0],paramsMap) : userEngine.requestUser(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Closes any progress dialog before the result is handled.
				PromptManager.closeProgressDialog();
				if (result) {
					attentList = userEngine.getUserAttents();
					if (accessType == ACCESS_REFRESH) {
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}
				} else {
					// On failure the handler gets no message, so the toast and stopping the
					// indicators happen here.
					if (accessType == ACCESS_REFRESH) {
						Utils.showToast(ActivityOthersList.this, getString(R.string.refresh_fail), 0);
					} else {
						Utils.showToast(ActivityOthersList.this, getString(R.string.load_fail), 0);
					}
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	private void AsynFillData(String url,HashMap<String, String> paramMap){
		// The map is copied so that later clears of the shared paramMap, from another click or a
		// refresh, cannot change this request's parameters.
		final HashMap<String, String> requestMap = new HashMap<String, String>(paramMap);
		runningTaskOne = new MyHttpTask<String, Boolean>() {
			private GuideContentEngine guideContentEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(url, requestMap);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					// attentResp is read by the handler when it processes ATTENT_SUCCESS.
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
		slv= (RefreshListView) findViewById(R.id.lv_me_attentions);
		// Enables pull-down refresh and attaches the adapter, which draws from pagesInfo.
		slv.setPullRefreshEnable(true);
		mAdapter = new AttentionsAdapter();
		slv.setAdapter(mAdapter);
	}

	//结束刷新和加载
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored and the rest are shifted by one, because the list counts a
				// leading row ahead of the adapter's items.
				if(position==0){
					return;
				}
				// This check keeps the division below from using a page size of zero while the
				// list is empty.
				if(singlePageItemCount<1){
					Utils.showToast(context, "无效的数据", 0);
				}else{
					//当前定位的页为position除以每页的个数
					int currentPosAtPag = (position-1)/singlePageItemCount;
					int mPosition = (position-1)%singlePageItemCount;
					//获取点击的类内容
					OtherP otherP = pagesInfo.get(currentPosAtPag).get(mPosition);
					//进入对应的用户主页
					GoToOtherHome.goToUserHome((Activity)context, otherP.getUid());
				}
			}
		});
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network the pull only stops the indicator and sends no request.
				if(!NetUtil.cheackNet(context)){
					onLoadCompleted();
				}else{
					if(isSearchMode){
						// A refresh rebuilds the map with the keyword alone, so any page number
						// from an earlier load-more is dropped.
						paramMap.clear();
						paramMap.put("keyword", searchUserName);
					}
					url = URL_PREFIX;
					AsynFillData(url,ACCESS_REFRESH, paramMap);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!NetUtil.cheackNet(context)){
					onLoadCompleted();
				}else if((currentVisPage+1)<=totalPage){
					int requestPage = (currentVisPage+1);
					// Search mode sends the page number as a parameter; the other modes append it
					// to the query string.
					if(isSearchMode){
						paramMap.clear();
						paramMap.put("keyword", searchUserName);
						paramMap.put("page", ""+requestPage);
						url = URL_PREFIX;
						AsynFillData(url,ACCESS_LOADMORE,paramMap);
					}else{
						url = URL_PREFIX+"&page="+requestPage;
						AsynFillData(url,ACCESS_LOADMORE, null);
					}
				}else{
					Utils.showToast(ActivityOthersList.this, getString(R.string.is_all), 0);
					onLoadCompleted();
				}
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键
		case R.id.iv_me_attentions_back:
			finish();
			break;
		default:
			break;
		}
	}
	//当前显示的条目总数
	private int currentTotalItem;
	//当前状态
	private boolean isSearchMode = false;
	/**
	 * The search keyword, which is put into the map again on every refresh and load-more.
	 */
	private String searchUserName;
	//获取点击的view
	private ToggleButton tb_currentOperate;
	/**
	 * currentOtherP and currentAttentChecked hold the row and the requested state of the latest
	 * toggle click; the handler reads them when the response arrives.
	 */
	private OtherP currentOtherP;
	private boolean currentAttentChecked;
	private CommonResp attentResp;
	@Override
	protected void onResume() {
		//关注关系有变化时刷新
		if(!isSearchMode&&what&&GloableParams.isRecentOtherRelationChanged()){
			if(NetUtil.cheackNet(context)){
				slv.setRefreshingState();
				AsynFillData(URL_PREFIX, ACCESS_REFRESH, null);
			}else{
				onLoadCompleted();
			}
		}
		super.onResume();
		// The flag is cleared after every resume, whether or not a reload ran.
		GloableParams.setRecentOtherRelationChanged(false);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is also cleared on pause.
		GloableParams.setRecentOtherRelationChanged(false);
	}
	/**
	 * A holder for one row's views, stored in the row's tag so a recycled row skips the
	 * findViewById calls.
	 */
	class ViewHolder{
		SmartImageView siv_Other;
		ImageView imgVip;
		TextView tv_otherName;
		ToggleButton tb_attent;
	}
	private class AttentionsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// While isNull is set the list shows exactly one row, the placeholder.
			return isNull ? 1:currentTotalItem;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
/**
 * position 0-currentTotalItem
 */
		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			View view = null;
			final ToggleButton currentTB ;
			if(isNull){
				// The placeholder fills the window height minus 100 dp.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, windHeight-DensityUtil.dip2px(context, 100));
				view = View.inflate(context, R.layout.crafter_no_attent, null);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_null_notification);
				if(isSearchMode){
					tv_content.setText("对不起，没有找到相关用户");
				}else{
					if (what) {
						tv_content.setText("您还没有关注的达人");
					} else {
						tv_content.setText("您还没有粉丝");
					}
				}
				view.setLayoutParams(params);
			}else {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ActivityOthersList.this, 61));
				// Maps the flat position to a page and an offset; this holds only while each page
				// before the last has singlePageItemCount items.
				int currentPosAtPag = position/singlePageItemCount;
				int mPosition = position%singlePageItemCount;
				ViewHolder viewHolder = null;
				ImageView imgVip;
				TextView tv_otherName;
				ToggleButton tb_attent;
				SmartImageView siv_Other;
				// A recycled row drops its tag and listeners before it is rebound, so the
				// setChecked calls below cannot run listeners built for the previous user.
				if(convertView!=null){
					view = convertView;
					viewHolder = (ViewHolder) view.getTag();
					siv_Other = viewHolder.siv_Other;
					imgVip = viewHolder.imgVip;
					tb_attent = viewHolder.tb_attent;
					tv_otherName = viewHolder.tv_otherName;
					//设置tag，设置为空
					tb_attent.setTag(null);
					//设置监听器为空
					tb_attent.setOnCheckedChangeListener(null);
					//点击事件设置为null
					tb_attent.setOnClickListener(null);
				}else{
					view = View.inflate(ActivityOthersList.this, R.layout.crafter_me_attentions_item, null);
					siv_Other = (SmartImageView) view.findViewById(R.id.siv_me_attentions_other);
					imgVip = (ImageView) view.findViewById(R.id.img_vip);
					tv_otherName = (TextView) view.findViewById(R.id.tv_me_attentions_othername);
					tb_attent = (ToggleButton) view.findViewById(R.id.tb_me_attentions_attent);
					viewHolder = new ViewHolder();
					viewHolder.tb_attent = tb_attent;
					viewHolder.siv_Other = siv_Other;
					viewHolder.imgVip = imgVip;
					viewHolder.tv_otherName = tv_otherName;
					view.setTag(viewHolder);
				}
				final OtherP otherP = pagesInfo.get(currentPosAtPag).get(mPosition);
				otherP.getUid();
				final String userName = otherP.getUname();
				siv_Other.setImageUrl(otherP.getFace_pic(), ImageLoaderUtil.getHeaderOption());
				imgVip.setVisibility("1".equals(otherP.getHand_daren())?View.VISIBLE:View.INVISIBLE);
				tv_otherName.setText(userName);
				currentTB = tb_attent;
				// The uid tag lets the handler find this toggle with findViewWithTag when the
				// follow response arrives.
				tb_attent.setTag(otherP.getUid());
				//点击事件
				tb_attent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// By the time the click arrives the toggle has already switched, so
						// isChecked is the state the user asked for.
						if (NetUtil.cheackNet(context)) {
							if (!GloableParams.isOnLine()) {
								Login.gotoLogin(ActivityOthersList.this,false);
								// A user who is not logged in is sent to the login screen and the
								// toggle is switched back.
								currentTB.setChecked(currentTB.isChecked()? false : true);
								return;
							}
							// The row and requested state are recorded for the handler, and the
							// shared map is cleared before being filled.
							currentOtherP = otherP;
							currentAttentChecked = currentTB.isChecked();
							paramMap.clear();
							if (currentTB.isChecked()) {// 开始关注
								paramMap.put("user_id", otherP.getUid());
								// The act value is 1 in the follow branch and -1 in the unfollow
								// branch; both go to the same endpoint with the target uid.
								paramMap.put("act", "1");
								AsynFillData("http://www.crafts.example/index.php?m=Mobq_course&a=add_guan", paramMap);
								// The progress dialog receives the follow task that was just
								// started.
								PromptManager.showProgressDialog(ActivityOthersList.this, "关注\""+userName+"\"",runningTaskOne);
							} else {// 取消关注
								paramMap.put("user_id", otherP.getUid());
								paramMap.put("act", "-1");
								AsynFillData("http://www.crafts.example/index.php?m=Mobq_course&a=add_guan", paramMap);
								PromptManager.showProgressDialog(ActivityOthersList.this, "取消关注\""+userName+"\"", runningTaskOne);
							}
						} else {
							// With no network the toggle is simply switched back.
							currentTB.setChecked(!currentTB.isChecked());
						}
					}
				});
				// Keeps the toggle's background in step with its checked state.
				tb_attent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
						currentTB.setChecked(isChecked);
						if(isChecked){
							currentTB.setBackgroundResource(R.drawable.attention_yes_list);
						}else{
							currentTB.setBackgroundResource(R.drawable.attention_no_list);
						}
					}
				});
				//设置关注的
				if("follow".equals(otherP.getRelation())){
					tb_attent.setChecked(true);
				}else{
					tb_attent.setChecked(false);
				}
				view.setLayoutParams(params);
			}
			return view;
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
