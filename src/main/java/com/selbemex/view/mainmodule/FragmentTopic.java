/*
 * Shows a paged list of topics, each with date fields, a title and five pictures, and opens a
 * detail screen when a row is tapped. Pages are fetched on a background AsyncTask through
 * HomeFragmentEngine and added to the static GloableParams.FRAGMENT_TOPIC_DATA. The number of
 * loaded pages is kept in GloableParams.TopicPageCurrentIndex, so a recreated fragment redraws
 * from that cache instead of reloading. Every fetch goes through AsynFillData, and its success
 * path refreshes the adapter via onSetData2View. initData, setListener and the fetch callbacks all
 * use mListView and mAdapter, so initView has to have run first.
 */
package com.selbemex.view.mainmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.engine.HomeFragmentEngine;
import com.selbemex.pbean.FragmentTopicBean;
import com.selbemex.pbean.FragmentTopicData;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivitySearch;
import com.selbemex.view.ActivityTopicDetail;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.List;

public class FragmentTopic extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private RefreshListView mListView = null;
	private CustomAdapter mAdapter = null;
	/**
	 * Number of pages already loaded; the next request asks for page mCurrentPage + 1. It is
	 * restored from and saved back to GloableParams.TopicPageCurrentIndex, so it survives
	 * recreation along with the cached list.
	 */
	private int mCurrentPage = 0;
	/**
	 * Height in pixels of each row's image block, set in initView and applied in getView.
	 */
	private int mBigImageWidth = 0;
	/**
	 * Fetch currently running, kept so stopTask can cancel it.
	 */
	private AsyncTask<String, Integer, Boolean> mTask;
	private ImageView mLeft, mRight;
	private TextView tv_title;

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_topic, null);
	}

	@Override
	protected void initTitleView() {
		this.mLeft = ((ImageView) this.view.findViewById(R.id.top_image_left));
		this.mRight = ((ImageView) this.view.findViewById(R.id.top_image_right));
		this.mLeft.setImageResource(R.drawable.crafter_function_bt);
		this.mRight.setImageResource(R.drawable.crafter_common_searchbutton);
		this.mLeft.setVisibility(ImageView.VISIBLE);
		this.mRight.setVisibility(ImageView.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_title.setText(getResources().getString(R.string.topic));
	}

	@Override
	protected void initView() {
		// Half of the width left after 38 px are subtracted, using integer division; e.g. winWidth
		// 720 gives (720 - 38) / 2 = 341.
		mBigImageWidth = (winWidth - 38) / 2;
		this.mListView = (RefreshListView) findViewById(R.id.list_topic);
		mListView.setPullRefreshEnable(true);
		// Starts with no list, so getCount returns 0 until onSetData2View supplies the cached
		// list.
		this.mAdapter = new CustomAdapter(this.context, null);
		this.mListView.setAdapter(mAdapter);

	}

	@Override
	protected void initData() {
		// Runs through DelayTask with 550. If the shared cache is empty the first page is fetched;
		// otherwise the saved page index and cached list are reused without a network call.
		new DelayTask() {
			@Override
			protected void runOnUiThread() {
				if (GloableParams.FRAGMENT_TOPIC_DATA == null) {
					// context may be gone if the fragment detached during the delay, and then
					// nothing is loaded.
					if (context != null) {
						AsynFillData("http://www.crafts.example/index.php?m=Mobq_data&a=topic&versions="
								+ Utils.getAppVersionName(context));
					}
				} else {
					mCurrentPage = GloableParams.TopicPageCurrentIndex;
					// With cached data present, only pulling from the end to load more is enabled.
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					onSetData2View();
				}
			}
		}.execute(550L);
	}

	private void AsynFillData(String dataUrl) {
		// Without a network connection both refresh indicators are stopped and no request is made.
		if (NetUtil.cheackNet(context)) {
			mListView.setRefreshingState();
			// Example: after two loaded pages mCurrentPage is 2, so this requests page=3.
			final String url = dataUrl + "&page=" + (mCurrentPage + 1);
			mTask = new AsyncTask<String, Integer, Boolean>() {

				private HomeFragmentEngine rangkingEngine;

				@Override
				protected Boolean doInBackground(String... params) {
					rangkingEngine = BeanFactory.getImpl(HomeFragmentEngine.class);
					// Runs off the UI thread; the engine keeps the parsed result, which
					// onPostExecute reads back through getTopicData.
					return rangkingEngine.connectUrl(params[0]);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						// An empty cache means this response is the first page, so it becomes the
						// cache as it is.
						if (GloableParams.FRAGMENT_TOPIC_DATA == null) {
							mCurrentPage++;
							GloableParams.FRAGMENT_TOPIC_DATA = rangkingEngine.getTopicData();
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						} else {
							FragmentTopicData data = rangkingEngine.getTopicData();
							if (data != null) {
								List<FragmentTopicBean> dataList = data.getList();
								// An empty or missing page list means the end was reached. A toast
								// is shown, pulling is disabled, and the method returns before the
								// page index or the view is touched.
								if (dataList == null || dataList.size() < 1) {
									Toast.makeText(context, "已没有更多！", Toast.LENGTH_SHORT).show();
									onLoadCompleted();
									mListView.setMode(PullToRefreshBase.Mode.DISABLED);
									return;
								} else {
									mCurrentPage++;
									// Appends in place to the cached list, which the adapter
									// already holds, so the new rows appear once the adapter is
									// notified.
									List<FragmentTopicBean> mList = GloableParams.FRAGMENT_TOPIC_DATA.getList();
									mList.addAll(dataList);
									mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								}
							} else {
								// A null result leaves the cache and page count unchanged, but the
								// code below still stores the index and redraws.
								onLoadCompleted();
							}
						}
						// Copies the page count into the shared field so a later instance resumes
						// paging from the same page.
						GloableParams.TopicPageCurrentIndex = mCurrentPage;
						onSetData2View();
						onLoadCompleted();
					} else {
						onLoadCompleted();
					}
				}
			};
			mTask.execute(url);
		} else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	@Override
	protected void layout() {

	}

	/**
	 * 点击跳转详情
	 * 
	 * @param position 在数据集合中的位置
	 */
	private void jump2Detail(int position) {
		if (GloableParams.FRAGMENT_TOPIC_DATA != null) {
			// position is an index into the cached list, as passed by the click listener in
			// onSetData2View. An empty ID shows an error toast instead of opening the detail
			// screen.
			if (TextUtils.isEmpty(GloableParams.FRAGMENT_TOPIC_DATA.getList().get(position).getId())) {
				Toast.makeText(this.context, "获取ID失败", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				// The topic ID and subject reach ActivityTopicDetail as extras under these two
				// keys.
				intent.putExtra("com.selbemex.IntentAction.ACTION_TOPIC_ID", GloableParams.FRAGMENT_TOPIC_DATA.getList()
						.get(position).getId());
				intent.putExtra("com.selbemex.IntentAction.ACTION_TOPIC_TITLE", GloableParams.FRAGMENT_TOPIC_DATA.getList()
						.get(position).getSubject());
				intent.setClass(context, ActivityTopicDetail.class);
				ActivityHandover.startActivity((Activity) context, intent);
			}
		}

	}

	private void onLoadCompleted() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onDetach() {
		// Saves the page count on detach so initData of the next instance can continue paging.
		GloableParams.TopicPageCurrentIndex = mCurrentPage;
		super.onDetach();
	}

	public void onSetData2View() {
		// The adapter receives the cached list itself, so appends made in onPostExecute only need
		// another update call to be shown.
		if (GloableParams.FRAGMENT_TOPIC_DATA != null) {
			mAdapter.update(GloableParams.FRAGMENT_TOPIC_DATA.getList());
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 0 is not a data row. Position n maps to list index n - 1; e.g.
				// tapping position 3 opens item 2.
				if (position != 0) {
					jump2Detail(position - 1);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		// The fragment itself receives both pull callbacks and the clicks of the two title
		// buttons, which onClick handles.
		this.mListView.setOnRefreshListener(this);
		this.mLeft.setOnClickListener(this);
		this.mRight.setOnClickListener(this);
	}

	class CustomAdapter extends BaseAdapter {

		private List<FragmentTopicBean> dataList;

		public CustomAdapter(Context context, List<FragmentTopicBean> list) {
			dataList = list;
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void update(List<FragmentTopicBean> list) {
			// A null list is ignored, and the current rows are kept.
			if (list != null) {
				this.dataList = list;
				notifyDataSetChanged();
			}

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and wired only once, with its views stored in a ViewHolder tag.
			// Recycled rows skip this step and are only rebound below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_topic, null);
				ViewHolder holder = new ViewHolder();
				LinearLayout imgParent = (LinearLayout) convertView.findViewById(R.id.ll_topic_itme_img_parent);
				// Makes the image container full width and mBigImageWidth high.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						mBigImageWidth);
				imgParent.setLayoutParams(params);
				holder.day = (TextView) convertView.findViewById(R.id.text_topic_item_big_day);
				holder.weekDay = (TextView) convertView.findViewById(R.id.text_topic_item_week_day);
				holder.year = (TextView) convertView.findViewById(R.id.text_topic_item_year);
				holder.title = (TextView) convertView.findViewById(R.id.text_topic_item_title);
				holder.leftBigImg = (SmartImageView) convertView.findViewById(R.id.img_topic_item_big);
				holder.topLeftImg = (SmartImageView) convertView.findViewById(R.id.img_topic_item_small_top_left);
				holder.topRightImg = (SmartImageView) convertView.findViewById(R.id.img_topic_item_small_top_right);
				holder.bottomLeftImg = (SmartImageView) convertView
						.findViewById(R.id.img_topic_item_small_bottom_left);
				holder.bottomRightImg = (SmartImageView) convertView
						.findViewById(R.id.img_topic_item_small_bottom_right);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (dataList != null) {
				FragmentTopicBean bean = dataList.get(position);
				if (bean != null) {
					holder.day.setText(bean.getD());
					holder.weekDay.setText(bean.getW());
					holder.year.setText(bean.getYm());
					holder.title.setText(bean.getSubject());
					// Each bean needs at least five picture URLs: index 0 fills the large image
					// and indexes 1 to 4 fill the four small ones.
					holder.leftBigImg.setImageUrl(bean.getPic().get(0));
					holder.topLeftImg.setImageUrl(bean.getPic().get(1));
					holder.topRightImg.setImageUrl(bean.getPic().get(2));
					holder.bottomLeftImg.setImageUrl(bean.getPic().get(3));
					holder.bottomRightImg.setImageUrl(bean.getPic().get(4));
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView day;
			TextView weekDay;
			TextView year;
			TextView title;
			SmartImageView leftBigImg;
			SmartImageView topLeftImg;
			SmartImageView topRightImg;
			SmartImageView bottomLeftImg;
			SmartImageView bottomRightImg;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			// The left title button opens the sliding menu. The host activity has to be a
			// FragmentsController, or this cast fails.
			FragmentsController activity = (FragmentsController) getActivity();
			activity.showMenu();
			break;
		case R.id.top_image_right:
			Intent intent = new Intent();
			intent.setClass(context, ActivitySearch.class);
			ActivityHandover.startActivity((Activity) context, intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onfragResume() {

	}

	@Override
	public void onfragPause() {

	}

	@Override
	protected void stopTask() {
		if (mTask != null) {
			// Passing true lets the running background thread be interrupted.
			mTask.cancel(true);
			mTask = null;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both pull directions request the next page, mCurrentPage + 1, through the same path.
		AsynFillData("http://www.crafts.example/index.php?m=Mobq_data&a=topic&versions="
				+ Utils.getAppVersionName(getActivity().getApplicationContext()));
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		AsynFillData("http://www.crafts.example/index.php?m=Mobq_data&a=topic&versions="
				+ Utils.getAppVersionName(getActivity().getApplicationContext()));
	}

}
