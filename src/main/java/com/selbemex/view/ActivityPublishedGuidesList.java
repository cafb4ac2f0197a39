/*
 * Shows the signed-in user's published guides as a paged, pull-to-refresh list and lets the user
 * reopen any guide for editing. A fetch task loads one page of user data in the background and
 * posts a message; the shared handler then updates the page store and item count that the adapter
 * reads. A second task fetches one guide's full details. initSource turns those details into a
 * draft map and a step-picture list, which travel as extras to the guide-creation screen. Refresh
 * resets paging to page 1, while load-more appends the next page, and only while it stays within
 * totalPage.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideEditInfo;
import com.selbemex.pbean.GuideContentCates;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.pbean.GuideContentTools;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.UserCollects;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityPublishedGuidesList extends BaseActivity{
	/**
	 * Message codes for the handler; the ACCESS_ values tell the fetch task which message to send
	 * once it succeeds.
	 */
	private final int REFRESH_SUCCESS = 0,LOADMORE_SUCCESS = 1;
	private final int ACCESS_REFRESH = 99,ACCESS_LOADMORE = 98;
	/**
	 * Derived as 2 and 3 so they never collide with REFRESH_SUCCESS (0) or LOADMORE_SUCCESS (1) in
	 * the same handler switch.
	 */
	private final int LOAD_DETAILS_SUCCESS = LOADMORE_SUCCESS + 1;
	private final int LOAD_DETAILS_FALI = LOADMORE_SUCCESS + 2;
	
	/**
	 * Row height in dp, converted to pixels with DensityUtil.dip2px when each row is laid out.
	 */
	private final int collectsItemHeight = 81;

	
	private RefreshListView slv;	
	/**
	 * One list per loaded page, in page order; the adapter finds a row by page index and offset
	 * within the page.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesInfo;
	
	private int totalCount = 0;
	private int totalPage = 0;
	/**
	 * Highest page already shown; load-more requests currentVisPage + 1.
	 */
	private int currentVisPage = 1;
	/**
	 * Row count reported by the adapter: the sum of all loaded page sizes, 1 for the empty
	 * placeholder, or 0 after a failed status.
	 */
	private int currentTotalItem;
	/**
	 * Size of the first page from the last refresh, used as the divisor for both totalPage and
	 * row-to-page mapping.
	 */
	private int singlePageItemCount = 0;
	private String url;	
	private long lastRefreshTime;
	
	private boolean isNeedRefresh = false;
	/**
	 * True when the last refresh returned no guides, so the adapter draws a single "create guide"
	 * placeholder row instead.
	 */
	private boolean isNull = false;
	
	private Button bt_edit;
	private TextView tv_title;
	/**
	 * intent is reused: both the placeholder button and the edit button set it, and the details
	 * handler later fills it with extras and starts it.
	 */
	private Intent intent,intent2;
	private ImageButton iv_back;
	
	private UserCollects userCollects;
	private CGuideEditInfo guideInfo;
	ArrayList<String> stepPicUrls;
	
	/**
	 * Guide-details task, kept so stopTask can cancel it and the progress dialog can be tied to
	 * it.
	 */
	private MyHttpTask<String, Boolean> runningTask = null;
	/**
	 * List-fetch task, kept so stopTask can cancel it.
	 */
	private MyHttpTask<String, Boolean> runningTaskOne = null;
	
	/**
	 * Draft data for the creation screen, keyed by section number; initSource rebuilds it for each
	 * guide that is edited.
	 */
	HashMap<Integer,HashMap<String,String>> draftGuideInfo;
	
	private PublishedAdapter mAdapter;
	
	private ArrayList<GuideListGuide> guidesInfo;
	
	private final int DATA_LOAD_SUCCESS = 0;
	
	static class ViewHolder{
		SmartImageView siv_guide;
		TextView tv_title;
		TextView tv_author;
		TextView tv_activity;
	}
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_published_guides);
	}

	@Override
	protected void initData() {
		draftGuideInfo = new HashMap<Integer, HashMap<String,String>>();
		url = "http://www.crafts.example/index.php?m=Mobq_User&a=course";
		tv_title.setText("我发布的教程");
		pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
		// The first load is posted with a 200 ms delay and only when the network is available;
		// with no network the list stays empty.
		if(NetUtil.cheackNet(context)){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slv.setRefreshingState();
					AsynFillData(url, ACCESS_REFRESH);
				}
			}, 200);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The list is reloaded only when the caller sends the "isPublished" flag as true; any
		// other new intent leaves it as it is.
		isNeedRefresh = intent.getBooleanExtra("isPublished", false);
		if (isNeedRefresh) {
			if (NetUtil.cheackNet(context)) {
				slv.setRefreshingState();
				AsynFillData(url, ACCESS_REFRESH);
			} else {
				Utils.showToast(context,
						getString(R.string.net_out), 0);
			}
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Fetches one page of user data and keeps the parsed result in userCollects; on success the
	 * handler applies it as a refresh or an append, based on accessType.
	 */
	private void AsynFillData (final String url1 , final int accessType){
		runningTaskOne = new MyHttpTask<String, Boolean>(){

			private UserEngine userEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0])?true:false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// userCollects is assigned here on the UI thread before the message is sent, so
				// the handler always reads the result of this fetch.
				if(result){
					userCollects = userEngine.getUserCollects();
					if(accessType==ACCESS_REFRESH){
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					}else if(accessType==ACCESS_LOADMORE){
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}
				}else{
					// On failure nothing is posted, so the refresh and load-more indicators are
					// stopped here directly.
					Utils.showToast(context, getString(R.string.net_not_good), 0);
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
			
		};
		runningTaskOne.executeProxy(url1);
	}

	/**
	 * Loads the full details of one guide for editing; the handler either opens the creation
	 * screen or shows a network error.
	 */
	private void AsynFillData(final String url) {
		runningTask = new MyHttpTask<String, Boolean>() {

			private CreateGuideEngine createGuideEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				createGuideEngine = BeanFactory
						.getImpl(CreateGuideEngine.class);
				return createGuideEngine.upRecentInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					guideInfo = createGuideEngine.getGuideInfo();
					handler.sendEmptyMessage(LOAD_DETAILS_SUCCESS);
				} else {
					handler.sendEmptyMessage(LOAD_DETAILS_FALI);
				}
				super.onPostExecute(result);
			}

		};
		runningTask.executeProxy(url);
	}

	/**
	 * Runs on the UI thread and is the only place the list state changes after a fetch; every list
	 * branch ends by stopping the pull indicators.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				if(userCollects!=null){
					if(userCollects.isStatus()){
						guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
						// A non-empty first page sets the page size and the total page count, and
						// resets paging.
						if (guidesInfo.size() > 0) {
							isNull = false;
							singlePageItemCount = guidesInfo.size();
							totalCount = userCollects.getCount();
							// Rounds up, e.g. totalCount 25 with 10 per page: 25 % 10 = 5, so 25 /
							// 10 + 1 = 3 pages.
							totalPage = (totalCount%singlePageItemCount==0)?(totalCount/singlePageItemCount):(totalCount/singlePageItemCount+1);
							// Pulling up for more is enabled only when there is more than one
							// page.
							if(totalPage>1){
								slv.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							currentVisPage = 1;
							pagesInfo.clear();
							pagesInfo.add(guidesInfo);
							lastRefreshTime = System.currentTimeMillis();
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.refresh_success), 0);
						}else {
							// One placeholder row is shown; isNull makes getView draw it in place
							// of a guide row.
							isNull = true;
							currentTotalItem = 1;
							mAdapter.notifyDataSetChanged();
						}
					}else{
						// A failed status clears the list, and the server message is shown to the
						// user.
						currentTotalItem = 0;
						mAdapter.notifyDataSetChanged();
						Utils.showToastReal(context, userCollects.getMsg(),0);
						// The exact "not logged in" message from the server sends the user to the
						// login screen.
						if("未登录".equals(userCollects.getMsg())){
							Login.gotoLogin(ActivityPublishedGuidesList.this,true);
						}
					}
				}
				onLoadCompleted();
				break;
			// Appends the next page and recounts rows over all pages, so currentTotalItem also
			// covers a last page that is shorter than the first.
			case LOADMORE_SUCCESS:
				if(userCollects!=null){
					if(userCollects.isStatus()){
						guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
						if (guidesInfo.size() > 0) {
							pagesInfo.add(guidesInfo);
							currentVisPage++;
							currentTotalItem = 0;
							for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
								currentTotalItem = currentTotalItem + pageInfo.size();
							}
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.load_success), 0);
						} else {
							// An empty page only reports that everything is loaded; currentVisPage
							// stays the same.
							Utils.showToast(context, getString(R.string.is_all), 0);
						}
					}else{
						Utils.showToastReal(context, userCollects.getMsg(),0);
						if("未登录".equals(userCollects.getMsg())){
							Login.gotoLogin(ActivityPublishedGuidesList.this,true);
						}
					}
				}
				onLoadCompleted();
				break;
			// On a good status the draft is rebuilt first and then attached to the reused intent
			// along with the guide id and business value; the progress dialog is closed on every
			// path.
			case LOAD_DETAILS_SUCCESS:
				if(guideInfo!=null){
					if(guideInfo.isStatus()){
						initSource(guideInfo);
						intent.putExtra("creatingGuideInfo", draftGuideInfo);
						intent.putExtra("stepPicUrls", stepPicUrls);
						intent.putExtra("creatingStep", 4);
						intent.putExtra("guideId",guideInfo.getHand_id());
						intent.putExtra("business", guideInfo.getBusiness());
						ActivityHandover.startActivity(
								(Activity) context, intent);
					}else{
						Utils.showToastReal(context, guideInfo.getMsg(),0);
						if("未登录".equals(guideInfo.getMsg())){
							Login.gotoLogin(ActivityPublishedGuidesList.this,true);
						}
					}
				}
				PromptManager.closeProgressDialog();
				break;
			case LOAD_DETAILS_FALI:
				PromptManager.closeProgressDialog();
				Utils.showToast(context, getString(R.string.net_not_good), 0);
				break;
			}
		}
	};
	
	/**
	 * Rows are mapped onto pagesInfo through singlePageItemCount; getItem returns null because
	 * clicks resolve guides from pagesInfo directly.
	 */
	private class PublishedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// The placeholder fills the window height minus 100 dp.
			if(isNull){
				AbsListView.LayoutParams params=new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						windHeight-DensityUtil.dip2px(context, 100));
				view = View.inflate(context, R.layout.crafter_me_no_guide, null);
				Button bt_createGuide = (Button) view.findViewById(R.id.bt_create_guide);
				bt_createGuide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent = new Intent(context, ActivityCreateGuide.class);
						ActivityHandover.startActivity((Activity) context, intent);
					}
				});
				view.setLayoutParams(params);
			}else{
				// Maps a flat position to a page and an offset, e.g. position 23 with 10 per page
				// gives page 2, offset 3.
				int currentPosAtPag = position/singlePageItemCount;
				final int mPosition = position%singlePageItemCount;
				AbsListView.LayoutParams params=new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(context, collectsItemHeight));
				
				// A recycled view is reused only if it is a guide row; a recycled placeholder view
				// has no guide image, so a new row is inflated.
				if(convertView!=null && convertView.findViewById(R.id.siv_me_published_guide)!=null){
					view = convertView;
				}else{
					view = View.inflate(context, R.layout.crafter_me_published_guides_item, null);
				}
				
				SmartImageView siv_publishedGuide = (SmartImageView) view.findViewById(R.id.siv_me_published_guide);
				TextView tv_publishedGuideName = (TextView) view.findViewById(R.id.tv_me_published_guide_name);
				TextView tv_publishedGuideAct = (TextView) view.findViewById(R.id.tv_me_published_guide_activity);
				
				final Button bt_alter = (Button) view.findViewById(R.id.bt_me_published_alter);
				
				final GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
				
				siv_publishedGuide.setImageUrl(guideInfo.getHost_pic());
				tv_publishedGuideName.setText(guideInfo.getSubject());
				tv_publishedGuideAct.setText(guideInfo.getView() + "人气/"
						+ guideInfo.getCollect() + "收藏/" + guideInfo.getComment()
						+ "评价");
				bt_alter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The intent is set before the fetch so the details handler can add extras
						// to it and start it once the data arrives.
						intent = new Intent(context, ActivityCreateGuide.class);
						if(!NetUtil.cheackNet(context)){
							Utils.showToast(context, getString(R.string.net_out), 0);
						}else{
							AsynFillData("http://www.crafts.example/index.php?m=Mobq_handmade&a=edit&id="+guideInfo.getHand_id());
							// Passing runningTask lets the progress dialog be tied to the details
							// fetch that was just started.
							PromptManager.showProgressDialog(context, "正在获取教程信息", runningTask);
						}
					}
				});
				
				view.setLayoutParams(params);
			}
			return view;
		}
	}
	
	@Override
	protected void initTitleView() {
		iv_back = (ImageButton) findViewById(R.id.ib_me_published_back);
	}

	@Override
	protected void initView() {
		slv = (RefreshListView) findViewById(R.id.lv_me_published_guides);
		tv_title = (TextView) findViewById(R.id.tv_who_published_guide);
		slv.setPullRefreshEnable(true);
		mAdapter = new PublishedAdapter();
		slv.setAdapter(mAdapter);
	}

	/**
	 * Stops both indicators, since either refresh or load-more may have triggered the fetch.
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
				// the placeholder row shown for an empty list is not a guide
				if(isNull){
					return;
				}
				// Subtracts 1 from position before mapping, e.g. position 11 with 10 per page
				// gives page 1, offset 0.
				int currentPosAtPag = (position-1)/singlePageItemCount;
				int mPosition = (position-1)%singlePageItemCount;
				GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
				OpenGuideTools.openGuide(ActivityPublishedGuidesList.this, guideInfo.getHand_id());
			}
		});
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				AsynFillData(url, ACCESS_REFRESH);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With currentVisPage 2 and totalPage 3, page 3 is requested; with currentVisPage
				// 3 and totalPage 3, no request is made and the indicators are stopped.
				int requestPage = currentVisPage + 1;
				if(requestPage<=totalPage){
					AsynFillData(url+"&page="+requestPage, ACCESS_LOADMORE);
				}else{
					Utils.showToast(context, getString(R.string.is_all), 0);
					onLoadCompleted();
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_me_published_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Rebuilds draftGuideInfo and stepPicUrls from the fetched details: key 2000 holds title and
	 * brief, 2001 materials, 2002 tools, 2003 and 2004 step pictures and descriptions, and 2005
	 * cover, category and sale settings.
	 */
	private void initSource(CGuideEditInfo cGuideEditInfo) {
		// Clearing first ensures that sections with no data are missing from the draft, not left
		// over from a guide opened earlier.
		draftGuideInfo.clear();
		stepPicUrls = null;
		if (cGuideEditInfo != null) {

			HashMap<String, String> homeInfo = new HashMap<String, String>();
			homeInfo.put("guideTitle", cGuideEditInfo.getSubject());
			homeInfo.put("guideBrief", cGuideEditInfo.getSummary());
			draftGuideInfo.put(2000, homeInfo);

			// Material and tool names become map keys, so a repeated name keeps only its last
			// quantity.
			if (cGuideEditInfo.getMaterial().size() != 0) {
				HashMap<String, String> materialInfo = new HashMap<String, String>();
				for (GuideContentTools contentMaterial : cGuideEditInfo
						.getMaterial()) {
					materialInfo.put(contentMaterial.getName(),
							contentMaterial.getNum());
				}
				draftGuideInfo.put(2001, materialInfo);
			}

			if (cGuideEditInfo.getTools().size() != 0) {
				HashMap<String, String> toolsInfo = new HashMap<String, String>();
				for (GuideContentTools contentTools : cGuideEditInfo.getTools()) {
					toolsInfo.put(contentTools.getName(), contentTools.getNum());
				}
				draftGuideInfo.put(2002, toolsInfo);
			}

			if (cGuideEditInfo.getStep().size() != 0) {
				ArrayList<String> smallStepsPics = new ArrayList<String>();
				HashMap<String, String> stepPicsSmaToBig = new HashMap<String, String>();
				HashMap<String, String> stepDesSmaToDes = new HashMap<String, String>();
				// Each step's picture URL serves as its own small and large picture key and keys
				// the step description; stepPicUrls keeps the step order that the maps lose.
				for (GuideContentStep contentStep : cGuideEditInfo.getStep()) {
					String stepUrl = contentStep.getPic();
					smallStepsPics.add(stepUrl);
					stepPicsSmaToBig.put(stepUrl, stepUrl);
					stepDesSmaToDes.put(stepUrl, contentStep.getContent());
				}
				draftGuideInfo.put(2003, stepPicsSmaToBig);
				draftGuideInfo.put(2004, stepDesSmaToDes);
				stepPicUrls = smallStepsPics;
			}

			HashMap<String, String> publishedMap = new HashMap<String, String>();
			// Empty strings are left out, so the creation screen sees only fields that have a
			// value.
			if (!"".equals(cGuideEditInfo.getHost_pic())) {
				publishedMap.put("cover", cGuideEditInfo.getHost_pic());
			}
			if (!"".equals(cGuideEditInfo.getDifficulty())) {
				publishedMap.put("difficulty", cGuideEditInfo.getDifficulty());
			}
			// The first category is stored as-is; the second is added only when its id is not
			// empty.
			if (cGuideEditInfo.getGcate_2().size() != 0) {
				GuideContentCates guideContentCate1 = cGuideEditInfo
						.getGcate_2().get(0);
				publishedMap.put("classify1ID", guideContentCate1.getCate_id());
				publishedMap.put("classify1Name",
						guideContentCate1.getCate_name());

				GuideContentCates guideContentCates2 = cGuideEditInfo
						.getGcate_2().get(1);
				if (!"".equals(guideContentCates2.getCate_id())) {
					publishedMap.put("classify2ID",
							guideContentCates2.getCate_id());
					publishedMap.put("classify2Name",
							guideContentCates2.getCate_name());
				}
			}
			if (!"".equals(cGuideEditInfo.getMade_time())) {
				publishedMap.put("made_time", cGuideEditInfo.getMade_time());
			}
			if (!"".equals(cGuideEditInfo.getTips())) {
				publishedMap.put("tips", cGuideEditInfo.getTips());
			}
			// 教程s销售状态
			if (!TextUtils.isEmpty(cGuideEditInfo.getIs_sale_material())) {
				publishedMap.put("is_sale_material",
						cGuideEditInfo.getIs_sale_material());
			}
			// Sale flags and prices are added only when TextUtils.isEmpty is false, which skips
			// both null and empty values.
			if (!TextUtils.isEmpty(cGuideEditInfo.getIs_sale_pro())) {
				publishedMap.put("is_sale_pro", cGuideEditInfo.getIs_sale_pro());
			}
			if (!TextUtils.isEmpty(cGuideEditInfo.getPrice_material())) {
				publishedMap.put("price_material",
						cGuideEditInfo.getPrice_material());
			}
			if (!TextUtils.isEmpty(cGuideEditInfo.getPrice_pro())) {
				publishedMap.put("price_pro", cGuideEditInfo.getPrice_pro());
			}
			draftGuideInfo.put(2005, publishedMap);
		}
	}
	
	/**
	 * Cancels both fetch tasks and clears their references, so stopTask can be called more than
	 * once.
	 */
	@Override
	public void stopTask(){
		if(runningTask != null){
			runningTask.cancel(true);
			runningTask = null;
		}
		if(runningTaskOne != null){
			runningTaskOne.cancel(true);
			runningTaskOne = null;
		}
	}
}
