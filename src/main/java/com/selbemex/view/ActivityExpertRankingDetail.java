/*
 * Shows a paged ranking list, such as course, popularity, collection, comment, study or growth
 * rankings, loaded from a URL that arrives in the Intent. initData reads the title, URL and
 * ranking type, finishes at once if the URL is empty, and otherwise starts loading the first page
 * behind a progress dialog; pulling up loads the next page. Each load is a MyHttpTask whose
 * onPostExecute merges the result into mData and sends a status code to mHandler. The handler
 * closes the dialog and then builds or refreshes CustomAdapter, or shows a toast. CustomAdapter
 * sizes rows from the window height and labels each score according to mCurrentType.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.ActivityCourserDetailEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.ActivityRankingDetailData;
import com.selbemex.pbean.RankingDetailBean;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.List;

public class ActivityExpertRankingDetail extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Status codes that onPostExecute sends to mHandler.
	 */
	private final int LOAD_SUCESS = 0;
	private final int LOAD_FAILED = -1;
	private final int LOAD_NO_MORE = 4;
	
	public interface Type{
		int TYPE_COURSE = 0;//0课程人气榜　　1.手艺人人气　　2.手艺人收藏　　3.手艺人评论　　4.学习榜　　5.最近一周成长榜　　6.最近一月成长榜　　7.成长最佳榜
		int TYPE_POPULAR = 1;
		int TYPE_COLLECT = 2;
		int TYPE_COMMENT = 3;
		int TYPE_STUDY = 4;
		int TYPE_GROW_WEEK = 5;
		int TYPE_GROW_MONTH = 6;
		int TYPE_GROW_BEST = 7;
	}
	
	private int mCurrentType = 0;//榜单类型，取值见Type
	private ImageView mTopLeftImg=null,mTopRightImg=null;
	private TextView mTopTitle = null;
	private RefreshListView mListView = null;
	private CustomAdapter mAdapter = null;
	private String mTitle = null,mDataUrl = null;//数据地址，请求时追加页码参数
	/**
	 * Kept so stopTask can cancel a running load, and handed to the progress dialog when the first
	 * load starts.
	 */
	private MyHttpTask<String, Boolean>  mGetDataTask = null;
	/**
	 * Stays null until a first page arrives with data; later pages are added to the end of its
	 * list.
	 */
	private ActivityRankingDetailData mData = null;
	/**
	 * Number of pages loaded so far; AsynFillData asks for the page after it.
	 */
	private int mCurrentPage = 0;
	
	//item高度，头像大小及左边距
	private int mItemHeight = 0;
	private int mItemHeaderHeight = 0;
	private int mItemHeaderLeftMargin = 0;
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_activity_expert_detail);
	}

	@Override
	protected void initData() {
		Intent intent =getIntent();
		if(intent!=null){
			mTitle = intent.getStringExtra("com.selbemex.IntentAction.ACTION_TITLE");
			mDataUrl = intent.getStringExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL");
			mCurrentType = intent.getIntExtra("com.selbemex.IntentAction.ACTION_CURSOR_TYPE",Type.TYPE_COURSE);
			// With no data URL nothing can be loaded, so the activity shows a toast and closes
			// without making a request.
			if(TextUtils.isEmpty(mDataUrl)){
				Toast.makeText(context, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		
		// Only starts a load while nothing has been loaded yet.
		if(mData==null){
			AsynFillData(mDataUrl);
			PromptManager.showProgressDialog(context,"正在获取数据...",mGetDataTask);
		}
	}

	@Override
	protected void initTitleView() {
		mTopLeftImg = (ImageView) findViewById(R.id.iv_common_slidingmenu);
		mTopRightImg = (ImageView) findViewById(R.id.bt_common_search);
		mTopTitle = (TextView) findViewById(R.id.tv_common_module_title);
		mTopLeftImg.setBackgroundResource(R.drawable.crafter_cguide_lastarrow_yes);
		mTopTitle.setText(mTitle);
	}

	@Override
	protected void initView() {
		mListView = (RefreshListView) findViewById(R.id.list_activity_expert_detail);
		// Only pull-up paging is used; the list is never refreshed from the top.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		// A row is a tenth of the window height, for example 1920 gives 192; the header takes that
		// minus two 10 dp margins. The 100 px floor is applied after the header size is worked
		// out, so the header always uses the unfloored height.
		mItemHeight = windHeight/10;
		mItemHeaderHeight = mItemHeight-DensityUtil.dip2px(context, 10)*2;
		mItemHeaderLeftMargin = DensityUtil.dip2px(context, 40);
		if(mItemHeight<100){
			mItemHeight = 100;
		}
	}

	@Override
	protected void layout() {
		mTopTitle.setText(mTitle);
	}

	@Override
	protected void setListener() {
		mTopLeftImg.setOnClickListener(this);
		mTopRightImg.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Treats list position 1 as the first ranking entry, so the tapped row is read
				// from index position-1.
				GoToOtherHome.goToUserHome(ActivityExpertRankingDetail.this, mData.getList().get(position-1).getUser_id());
				
			}
		});
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(	PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Passes the same base URL every time; AsynFillData adds the page number.
		AsynFillData(mDataUrl);
	}
	
	private void AsynFillData(String dataUrl){
		// The page is added with '&', so dataUrl must already have a query string; with
		// mCurrentPage 2 the request ends in "&page=3".
		String url = dataUrl+"&page="+(mCurrentPage+1);
		LogUtil.e("", "---data url  "+url+"  -================");
		mGetDataTask = new MyHttpTask<String, Boolean>(){
			ActivityCourserDetailEngine rankingDetailEngine ;
			@Override
			protected Boolean doInBackground(String... params) {
				rankingDetailEngine =  BeanFactory.getImpl(ActivityCourserDetailEngine.class);
				// connectUrl's boolean decides success; the parsed page is read back from this
				// same engine instance in onPostExecute.
				return rankingDetailEngine.connectUrl(params[0]);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					// The count goes up before the content is checked, and is rolled back below if
					// the first page has no data.
					mCurrentPage++;
					if(mData==null){
						mData = rankingDetailEngine.getRankingDetailData();
						if(mData!=null){
							// A first page with fewer than 10 entries is taken as the whole
							// ranking, so paging turns off; otherwise pull-up stays on.
							if(mData.getList().size()<10){
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
							}else{
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}
						}else{
							// With no first-page data, pull-up stays enabled to ask for it again.
							mCurrentPage--;
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							mHandler.sendEmptyMessage(LOAD_FAILED);
							loadDone();
							return;
						}
					}else{
						ActivityRankingDetailData pageData = rankingDetailEngine.getRankingDetailData();
						List<RankingDetailBean> dataList = pageData==null?null:pageData.getList();
						// A later page that is missing or empty ends paging; mCurrentPage has
						// already been advanced here.
						if(dataList==null||dataList.size()<1){
							mHandler.sendEmptyMessage(LOAD_NO_MORE);
							loadDone();
							return;
						}
						// Adds to the same list the adapter shows, so refreshing the adapter is
						// enough to show the new rows.
						mData.getList().addAll(dataList);
					}
					mHandler.sendEmptyMessage(LOAD_SUCESS);
				}else {
					mHandler.sendEmptyMessage(LOAD_FAILED);
				}
				loadDone();
			}
		};
		mGetDataTask.executeProxy(new String[]{url});
	}
	/**
	 * Clears both loading indicators whatever the outcome, so the list never stays in a loading
	 * state.
	 */
	private void loadDone(){
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}
	/**
	 * Made with the no-argument constructor, so messages are handled on the thread that built the
	 * activity; every message closes the progress dialog first.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PromptManager.closeProgressDialog();
			switch(msg.what){
			case LOAD_SUCESS:
				if(mAdapter==null){
					// The first success creates the adapter; later ones hand it the same, now
					// longer, list again.
					mAdapter = new CustomAdapter(context,mData.getList());
					mListView.setAdapter(mAdapter);
				}else{
					mAdapter.updateData(mData.getList());
				}
				break;
			case LOAD_FAILED:
				Toast.makeText(context, "获取数据失败，请刷新重试!", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_NO_MORE:
				// Turns pull-up off so no more page requests are made.
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				Toast.makeText(context, "已没有更多！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_common_slidingmenu:
			judgeFinish();
			break;
		case R.id.bt_common_search:
			Intent intent = new Intent();
			intent.setClass(context, ActivitySearch.class);
			ActivityHandover.startActivity(this, intent);
			break;
		}
		
	}

	/**
	 * Uses the outer activity's row sizes and mCurrentType, so it works only as an inner class of
	 * this activity.
	 */
	class CustomAdapter extends BaseAdapter{
		private static final String TAG = "CustomAdapter";
		AbsListView.LayoutParams itemP ;
		private Context context;
		List<RankingDetailBean> dataList;
		public CustomAdapter(Context c,List<RankingDetailBean> list){
			context = c;
			dataList = list;
			itemP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			int count = 0 ;
			if(dataList==null){
				count = 0;
			}else{
				count = dataList.size();
			}
			LogUtil.i(TAG, "count==="+count);
			return count;
		}
		
		public void updateData(List<RankingDetailBean> list ){
			dataList = null;
			dataList = list;
			notifyDataSetChanged();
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
			SmartImageView img;
			ImageView imgVip,level;
			TextView tv_position,name,popularity;
			View view;
			// A new row gets its height set and a square header placed at a left margin and
			// centred vertically, and its child views are stored in a ViewHolder tag for reuse.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_activity_expert_ranking_list, null);
				RelativeLayout parentLayout = ((RelativeLayout)view.findViewById(R.id.rl_activity_expert_item_parent));
				parentLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
				FrameLayout flHedaer = (FrameLayout)view.findViewById(R.id.fl_activity_expert_item_img);
				RelativeLayout.LayoutParams flLayoutParams = new RelativeLayout.LayoutParams(mItemHeaderHeight,mItemHeaderHeight);
				flLayoutParams.leftMargin = mItemHeaderLeftMargin;
				flLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				flHedaer.setLayoutParams(flLayoutParams);
				tv_position = (TextView) view
						.findViewById(R.id.text_activity_expert_item_position);
				img = (SmartImageView) flHedaer
						.findViewById(R.id.img_activity_expert_item_img);
				imgVip = (ImageView) flHedaer
						.findViewById(R.id.img_vip);
				
				name = (TextView) view
						.findViewById(R.id.text_activity_expert_item_name);
				popularity = (TextView) view
						.findViewById(R.id.text_activity_expert_item_popularity);
				level = (ImageView) view.findViewById(R.id.img_activity_expert_item_level);
				holder.img = img;
				holder.imgVip = imgVip;
				holder.name = name;
				holder.popularity = popularity;
				holder.tv_position = tv_position;
				holder.level = level;
				view.setTag(holder);
			} else {
				view = convertView;
				// A recycled row takes its cached views from the tag and skips the lookups.
				ViewHolder holder = (ViewHolder) view.getTag();
				img = holder.img;
				imgVip = holder.imgVip;
				tv_position = holder.tv_position;
				name = holder.name;
				popularity = holder.popularity;
				level = holder.level;
			}
			RankingDetailBean bean = dataList.get(position);
			// Ranks are shown counting from 1, so position 0 shows "1".
			tv_position.setText(String.valueOf((position+1)));
			img.setImageUrl(bean.getFace_pic(),ImageLoaderUtil.getCircleHeaderOption(80));
			// The VIP badge shows only when hand_daren is exactly "1"; INVISIBLE still keeps its
			// space in the layout.
			imgVip.setVisibility("1".equals(bean.getHand_daren())?View.VISIBLE:View.INVISIBLE);
			name.setText(bean.getUser_name());
			
			// The score's suffix depends on the ranking type; a type with no case here keeps
			// whatever text the recycled row already had.
			switch(mCurrentType){
			case Type.TYPE_COLLECT:
				popularity.setText(bean.getView()+"收藏数");
				break;
			case Type.TYPE_COMMENT:
				popularity.setText(bean.getView()+"点评数");
				break;
			case Type.TYPE_COURSE:
				popularity.setText(bean.getView()+"人气");
				break;
			case Type.TYPE_GROW_BEST:
			case Type.TYPE_GROW_MONTH:
			case Type.TYPE_GROW_WEEK:
				popularity.setText(bean.getView()+"成长值");
				break ;
			case Type.TYPE_POPULAR:
				popularity.setText(bean.getView()+"新增人气");
				break;
			case Type.TYPE_STUDY:
				popularity.setText(bean.getView()+"学习数");
				break;
			}
			// Only the three growth rankings (types 5 to 7) show a level badge.
			if(mCurrentType>Type.TYPE_STUDY){
				setLevelSrc(bean.getLevel(),level);
			}
			return view;
		}
		class ViewHolder {
			SmartImageView img;
			ImageView imgVip,level;
			TextView tv_position,name,popularity ;
			FrameLayout flHedaer;
		}
		
		private void setLevelSrc(String level,ImageView img){
			// A level that cannot be parsed falls back to 1; a value outside 1 to 10 leaves the
			// badge's previous background in place.
			int userLevel = 1;
			try{
				userLevel = Integer.parseInt(level);
			}catch(NumberFormatException e){}
			img.setVisibility(View.VISIBLE);
			switch(userLevel){
			case 1:
				img.setBackgroundResource(R.drawable.lv1);
				break;
			case 2:
				img.setBackgroundResource(R.drawable.lv2);
				break;
			case 3:
				img.setBackgroundResource(R.drawable.lv3);
				break;
			case 4:
				img.setBackgroundResource(R.drawable.lv4);
				break;
			case 5:
				img.setBackgroundResource(R.drawable.lv5);
				break;
			case 6:
				img.setBackgroundResource(R.drawable.lv6);
				break;
			case 7:
				img.setBackgroundResource(R.drawable.lv7);
				break;
			case 8:
				img.setBackgroundResource(R.drawable.lv8);
				break;
			case 9:
				img.setBackgroundResource(R.drawable.lv9);
				break;
			case 10:
				img.setBackgroundResource(R.drawable.lv10);
				break;
			}
		}
	}

	@Override
	public void stopTask() {
		if(mGetDataTask!=null){
			// Cancels with interrupt and clears the field, so a later stopTask call does nothing.
			mGetDataTask.cancel(true);
			mGetDataTask = null;
		}
	}

}
