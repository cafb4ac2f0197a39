/*
 * Shows a ranking menu of eight fixed rows whose titles, and the detail links they open, come from
 * a downloaded list of ranking entries. On load it reuses a process-wide cache when that cache
 * holds at least eight entries. Otherwise it shows the pull-to-refresh indicator and fetches the
 * list on a background task. The fetched JSON, an array of arrays, is flattened in order into
 * mDataList, stored in the cache and written into the row titles. Row order and list index are
 * tied together: row k in the click switch uses entry k for both its title text and its detail
 * URL.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selbemex.GloableParams;
import com.selbemex.data.PageRankingBean;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityExpertRankingDetail;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜页面
 * 
 */
public class PageRanking extends BasePage {

	/**
	 * Pull-to-refresh container; pulling down refetches the ranking list, and onRefreshComplete
	 * must be called after each attempt so the indicator stops.
	 */
	private PullToRefreshScrollView mScroll = null;

	/**
	 * The eight clickable rows, in the same order as the first eight entries of mDataList.
	 */
	private RelativeLayout mTopNew = null;
	private RelativeLayout mPopularWeek = null;
	private RelativeLayout mCourseWeek = null;
	private RelativeLayout mCourseBest = null;
	private RelativeLayout mGrowWeek = null;
	private RelativeLayout mGrowBest = null;
	private RelativeLayout mCommentWeek = null;
	private RelativeLayout mCommentBest = null;

	/**
	 * Flattened ranking entries; positions 0 to 7 feed the eight rows, and every reader checks for
	 * at least eight entries before indexing.
	 */
	List<PageRankingBean> mDataList = null;

	public PageRanking(Context context, int resId) {
		super(context, resId);
	}
	
	private String getStringFromRes(int id){
		return context.getString(id);
	}

	@Override
	protected void onLoadView() {
		mScroll = (PullToRefreshScrollView) this.getContentView();
		// Rows are found and sized before data is loaded, because onLoadData may fill them at once
		// from the cache.
		loadItem();
		onLoadData();
	}

	private void loadItem() {
		mTopNew = (RelativeLayout) this.findViewById(R.id.rl_page_ranking_top_new);
		mPopularWeek = (RelativeLayout) this.findViewById(R.id.rl_page_ranking_people_popular);
		mCourseWeek = (RelativeLayout) this.findViewById(R.id.rl_page_ranking_course_week);
		mCourseBest = (RelativeLayout) this.findViewById(R.id.rl_page_ranking_course_best);
		mGrowWeek = (RelativeLayout) this.findViewById(R.id.rl_page_ranking_grow_week);
		mGrowBest = (RelativeLayout) this.findViewById(R.id.rl_page_ranking_grow_best);
		mCommentWeek = (RelativeLayout) this.findViewById(R.id.rl_page_ranking_comment_week);
		mCommentBest = (RelativeLayout) this.findViewById(R.id.rl_page_ranking_comment_best);
		adapterItemHeight();
	}
	/**
	 * 自适应每个ITEM的高度
	 */
	private void adapterItemHeight(){
		// Row height is one ninth of windHeight with a floor of 60 pixels: a windHeight of 1280
		// gives 142, while 480 gives 53, which is raised to 60.
		int height = (windHeight/9)>60?(windHeight/9):60;
		// One params object is shared by all eight rows; each gets full width, that height and a
		// 2-pixel bottom gap that acts as a divider.
		LinearLayout.LayoutParams pNormal=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height); 
		pNormal.setMargins(0, 0, 0, 2);
		mTopNew.setLayoutParams(pNormal);
		mPopularWeek.setLayoutParams(pNormal);
		mCourseWeek.setLayoutParams(pNormal);
		mCourseBest.setLayoutParams(pNormal);
		mGrowWeek.setLayoutParams(pNormal);
		mGrowBest.setLayoutParams(pNormal);
		mCommentWeek.setLayoutParams(pNormal);
		mCommentBest.setLayoutParams(pNormal);
	}

	@Override
	protected void onSetListenner() {
		mTopNew.setOnClickListener(this);
		mPopularWeek.setOnClickListener(this);
		mCourseWeek.setOnClickListener(this);
		mCourseBest.setOnClickListener(this);
		mGrowWeek.setOnClickListener(this);
		mGrowBest.setOnClickListener(this);
		mCommentWeek.setOnClickListener(this);
		mCommentBest.setOnClickListener(this);
		
		// Only pull-down is handled; with no network the indicator is stopped at once instead of
		// starting a fetch.
		mScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if(NetUtil.cheackNet(context)){
					AsynFillData();
				}else{
					mScroll.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each row passes its own index to getDataUrl and getTitle, plus a fixed type code and a
		// detail activity class; course rows and expert rows open different activities.
		switch (v.getId()) {
		case R.id.rl_page_ranking_top_new:
			intent = makeIntent(ActivityCourseRankingDetail.class,getDataUrl(0),0,getTitle(0));
			break;
		case R.id.rl_page_ranking_people_popular:
			intent = makeIntent(ActivityExpertRankingDetail.class,getDataUrl(1),1,getTitle(1));
			break;
		case R.id.rl_page_ranking_course_week:
			intent = makeIntent(ActivityCourseRankingDetail.class,getDataUrl(2),0,getTitle(2));
			break;
		case R.id.rl_page_ranking_course_best:
			intent = makeIntent(ActivityCourseRankingDetail.class,getDataUrl(3),0,getTitle(3));
			break;
		case R.id.rl_page_ranking_grow_week:
			intent = makeIntent(ActivityExpertRankingDetail.class,getDataUrl(4),5,getTitle(4));
			break;
		case R.id.rl_page_ranking_grow_best:
			intent = makeIntent(ActivityExpertRankingDetail.class,getDataUrl(5),7,getTitle(5));
			break;
		case R.id.rl_page_ranking_comment_week:
			intent = makeIntent(ActivityExpertRankingDetail.class,getDataUrl(6),3,getTitle(6));
			break;
		case R.id.rl_page_ranking_comment_best:
			intent = makeIntent(ActivityExpertRankingDetail.class,getDataUrl(7),3,getTitle(7));
			break;
		default:
			break;
		}
		// A view id that matches no row starts no activity.
		if(intent!=null)
		ActivityHandover.startActivity((Activity)context, intent);
	}
	/**
	 * 获取每个条目的数据网址
	 * @param index
	 * @return
	 */
	private String getDataUrl(int index){
		// Without at least eight entries the URL stays empty, so a click before data arrives opens
		// the detail page with an empty URL and title.
		String url = "";
		if (null != mDataList && mDataList.size()>=8) {
			String action = mDataList.get(index).getAction();
			String id = mDataList.get(index).getId();
			// The entry's action and id become query parameters; for action "x" and id "5" the URL
			// ends in "&a=x&id=5".
			url = "http://www.handcraft.example/index.php?m=Mobq_data&a="+action+"&id="+id;
		}
		return url;
	}
	/**
	 * 获取每个条目的的标题，在条目点击时传递到详情页
	 * @param index
	 * @return
	 */
	private String getTitle(int index){
		// Same eight-entry guard as getDataUrl, returning an empty title otherwise.
		String titleStr = "";
		if (null != mDataList && mDataList.size()>=8) {
			titleStr = mDataList.get(index).getTitle();
		}
		return titleStr;
	}

	/**
	 * The three extras are keyed by fixed strings, so a receiving activity has to use exactly
	 * these keys.
	 */
	private Intent makeIntent(Class clazz,String dataUrl,int type,String title) {
		Intent intent = new Intent(this.getContext(), clazz);
		intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", dataUrl);
		intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_TYPE", type);
		intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", title);
		return intent;
	}

	/**
	 * 异步加载排行榜数据
	 */
	private void AsynFillData() {
		// With no network nothing is requested and no callback runs.
		if (NetUtil.cheackNet(context)) {
			AsyncTask<String, Integer, String>  task = new AsyncTask<String, Integer, String>(){
				@Override
				protected String doInBackground(String... params) {
					// Runs off the UI thread and returns the raw response body of a GET to
					// params[0].
					return 	HttpClientAdapter.getInstanceClient().sendRequestByGet(params[0]);
				}
				@Override
				protected void onPostExecute(String result) {
					// onPostExecute runs on the UI thread; a null or empty body counts as a
					// failure.
					if(TextUtils.isEmpty(result)){
						onLoadFailed();
					}else{
						mDataList = parseData(result);
						// Any non-empty parse result replaces the cache, even one with fewer than
						// eight entries; onSetData2View then shows its error toast, and onLoadData
						// will fetch again because a short cache is ignored.
						if(mDataList!=null&&mDataList.size()>=1){
							GloableParams.PAGE_RANKING_CACHE = mDataList;
							onSetData2View();
						}else{
							onLoadFailed();
						}
					}
					// Reached on every path, so the refresh indicator stops after both success and
					// failure.
					mScroll.onRefreshComplete();
				}
			};
			// The app version name is sent as a query parameter.
			String url = "http://www.handcraft.example/index.php?m=Mobq_data&a=top&versions=" + Utils.getAppVersionName(context);
			task.execute(url);
		}
	}

	private void onLoadFailed() {
		Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Expects a JSON array whose elements are arrays of objects with "action", "id" and "title".
	 * The inner arrays are concatenated in order, so [[a,b],[c]] yields a, b, c, and null objects
	 * are skipped. Any exception, such as one from a non-array element, stops parsing and returns
	 * the entries collected so far, possibly none.
	 */
	private List<PageRankingBean> parseData(String result) {
		List<PageRankingBean> dataList = new ArrayList<PageRankingBean>();
		try {
			JSONArray updateObject = JSON.parseArray(result);
			if (updateObject.size() >= 1) {
				JSONArray object = null;
				JSONObject updateJSONObject = null;
				for (int i = 0, size = updateObject.size(); i < size; i++) {
					object = updateObject.getJSONArray(i);
					int itemSize = object.size();
					if (itemSize >= 1) {
						for (int j = 0; j < itemSize; j++) {
							updateJSONObject = object.getJSONObject(j);
							PageRankingBean bean = new PageRankingBean();
							if (null != updateJSONObject) {
								bean.setAction(updateJSONObject.getString("action"));
								bean.setId(updateJSONObject.getString("id"));
								bean.setTitle(updateJSONObject.getString("title"));
								dataList.add(bean);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

	@Override
	public void onLoadData() {
		// A cache with fewer than eight entries is treated as absent.
		if (null != GloableParams.PAGE_RANKING_CACHE
				&& GloableParams.PAGE_RANKING_CACHE.size() >= 8) {
			mDataList = GloableParams.PAGE_RANKING_CACHE;
			onSetData2View();
		} else {
			// Shows the refresh indicator from code; it is stopped in the task's onPostExecute.
			mScroll.setRefreshing();
			AsynFillData();
		}
	}

	@Override
	protected void onSetData2View() {
		if(null != mDataList && mDataList.size()>=8){
			// 按顺序把前8条数据的标题填入各个条目
			int i = 0;
			((TextView)this.findViewById(R.id.text_page_ranking_top_new)).setText(mDataList.get(i++).getTitle());
			((TextView)this.findViewById(R.id.text_page_ranking_popular)).setText(mDataList.get(i++).getTitle());
			((TextView)this.findViewById(R.id.text_page_ranking_course_week)).setText(mDataList.get(i++).getTitle());
			((TextView)this.findViewById(R.id.text_page_ranking_course_best)).setText(mDataList.get(i++).getTitle());
			((TextView)this.findViewById(R.id.text_page_ranking_grow_week)).setText(mDataList.get(i++).getTitle());
			((TextView)this.findViewById(R.id.text_page_ranking_grow_best)).setText(mDataList.get(i++).getTitle());
			((TextView)this.findViewById(R.id.text_page_ranking_comment_week)).setText(mDataList.get(i++).getTitle());
			((TextView)this.findViewById(R.id.text_page_ranking_comment_best)).setText(mDataList.get(i++).getTitle());
		}else{
			// With fewer than eight entries the row titles are left unchanged and only this long
			// toast appears.
			Toast.makeText(context, "显示数据错乱", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
	}
}
