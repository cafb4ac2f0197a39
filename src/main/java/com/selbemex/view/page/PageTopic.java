/*
 * Shows a pull-to-refresh list of topics, each row with date text, a title and five images. The
 * rows come from a list kept in GloableParams.FRAGMENT_TOPIC_DATA, so the data outlives this page.
 * onLoadView builds the list and adapter, then onLoadData either shows the cached list or calls
 * AsynFillData for the first server page. AsynFillData fetches a page in an AsyncTask, and
 * onPostExecute either replaces or appends to the shared list, advances mCurrentPage and copies it
 * into GloableParams.TopicPageCurrentIndex. A pull-down sets mReload to refetch page 1, a pull-up
 * asks for the next page, and tapping a row opens ActivityTopicDetail.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.engine.HomeFragmentEngine;
import com.selbemex.pbean.FragmentTopicBean;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityTopicDetail;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.List;

/**
 * 专题界面
 */
public class PageTopic extends BasePage implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private RefreshListView mListView = null;
	private CustomAdapter mAdapter = null;
	/**
	 * Number of the last server page merged into the shared list; 0 means none yet.
	 */
	private int mCurrentPage = 0;
	/**
	 * Height in pixels of each row's image block, set in onLoadView.
	 */
	private int mBigImageWidth = 0;
	/**
	 * Set by a pull-down so that the next AsynFillData replaces the list with page 1 instead of
	 * appending.
	 */
	private boolean mReload = false;

	public PageTopic(Context context, int layoutID) {
		super(context, layoutID);
	}

	@Override
	public void onLoadView() {
		// Half of the window width minus 38, e.g. a 720 px window gives (720 - 38) / 2 = 341.
		mBigImageWidth = (winWidth - 38) / 2;
		mListView = (RefreshListView) findViewByID(R.id.list_topic);
		mListView.setPullRefreshEnable(true);
		// Starts with no list, so getCount returns 0 until onSetData2View hands over the shared
		// list.
		mAdapter = new CustomAdapter(context, null);
		mListView.setAdapter(mAdapter);
		onLoadData();
	}

	@Override
	public void onSetListenner() {
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onLoadData() {
		new DelayTask() {
			@Override
			protected void runOnUiThread() {
				// A list cached by an earlier instance is shown as is, and the page counter is
				// restored so a later request continues from the right page; pull-up loading stays
				// off until a request turns it on again.
				if (GloableParams.FRAGMENT_TOPIC_DATA == null) {
					AsynFillData("http://www.crafts-site.example/index.php?m=Mobq_data&a=topic&versions="
							+ Utils.getAppVersionName(context));
				} else {
					mCurrentPage = GloableParams.TopicPageCurrentIndex;
					mListView.setPullLoadEnable(false);
					onSetData2View();
				}
			}
		}.execute(550L);
	}

	private void AsynFillData(String dataUrl) {
		if (NetUtil.cheackNet(context)) {
			mListView.setRefreshingState();
			// Asks for the page after the last merged one, so mCurrentPage 0 requests page=1; a
			// pull-down refresh asks for page=1.
			final boolean reload = mReload;
			// Cleared before the request so only this fetch sees the refresh flag; the task keeps
			// its own copy in reload.
			mReload = false;
			String requestUrl = dataUrl + "&page=" + (reload ? 1 : mCurrentPage + 1);
			mTask = new AsyncTask<String, Integer, Boolean>() {
				private HomeFragmentEngine rangkingEngine;

				@Override
				protected Boolean doInBackground(String... params) {
					// The engine both fetches the page and holds the parsed result that
					// onPostExecute reads, so the same instance serves both steps.
					rangkingEngine = BeanFactory.getImpl(HomeFragmentEngine.class);
					boolean b = rangkingEngine.connectUrl(params[0]);
					return b;
				}

				// Runs on the UI thread, so it can touch the list view and the shared list
				// directly.
				protected void onPostExecute(Boolean result) {
					// 解析数据
					super.onPostExecute(result);
					if (result) {
						// With no cached data or on refresh, the result replaces the list;
						// otherwise it is appended.
						if (reload || GloableParams.FRAGMENT_TOPIC_DATA == null) {
							// A first load moves the counter from 0 to 1, matching the page=1
							// request; a refresh resets it to 1 whatever page was reached before.
							mCurrentPage = reload ? 1 : mCurrentPage + 1;
							GloableParams.FRAGMENT_TOPIC_DATA = rangkingEngine.getTopicData();
							// Pull-up loading is turned on only when the first page has items.
							if (GloableParams.FRAGMENT_TOPIC_DATA == null
									|| GloableParams.FRAGMENT_TOPIC_DATA.getList() == null
									|| GloableParams.FRAGMENT_TOPIC_DATA.getList().size() == 0) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						} else {
							List<FragmentTopicBean> dataList = rangkingEngine.getTopicData().getList();
							// An empty page ends paging: a toast is shown and the list is limited
							// to pull-from-start. The counter is not advanced, so a later try asks
							// for the same page.
							if (dataList == null || dataList.size() < 1) {
								Toast.makeText(context, "已没有更多！", Toast.LENGTH_SHORT).show();
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								onLoadCompleted();
								return;
							}
							mCurrentPage++;
							// After onSetData2View the adapter holds this same list object, so the
							// rows appended here appear once update calls notifyDataSetChanged.
							GloableParams.FRAGMENT_TOPIC_DATA.getList().addAll(dataList);
						}
						// Stored globally so a new instance of this page resumes numbering from
						// here.
						GloableParams.TopicPageCurrentIndex = mCurrentPage;
						onSetData2View();
					}
					// Also runs for a failed request, which stops the spinners.
					onLoadCompleted();
				}
			};
			mTask.execute(requestUrl);
		} else {
			// Without a network no request is made; the spinners are just stopped.
			onLoadCompleted();
		}
	}

	/** 详情跳转请求 */
	private void jump2Detail(int position) {
		// position indexes the shared list directly; no bounds check is made here.
		if (GloableParams.FRAGMENT_TOPIC_DATA != null) {
			// An item with an empty id cannot be opened, so only a toast is shown.
			if (TextUtils.isEmpty(GloableParams.FRAGMENT_TOPIC_DATA.getList().get(position).getId())) {
				Toast.makeText(context, "获取ID失败", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				// The detail screen receives the topic id and subject under these two extra keys.
				intent.putExtra("com.selbemex.IntentAction.ACTION_TOPIC_ID",GloableParams.FRAGMENT_TOPIC_DATA.getList().get(position).getId());
				intent.putExtra("com.selbemex.IntentAction.ACTION_TOPIC_TITLE",GloableParams.FRAGMENT_TOPIC_DATA.getList().get(position).getSubject());
				intent.setClass(context, ActivityTopicDetail.class);
				// The cast needs the page's context to be an Activity.
				ActivityHandover.startActivity((Activity) context, intent);
			}
		}
	}

	private void onLoadCompleted() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Pull-down refresh is turned off after every load, whatever its outcome.
		mListView.setPullRefreshEnable(false);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestory() {
		super.onDestory();
		// Saves the counter so that onLoadData in a new instance can restore it along with the
		// cached list.
		GloableParams.TopicPageCurrentIndex = mCurrentPage;
	}

	@Override
	public void onSetData2View() {
		if (GloableParams.FRAGMENT_TOPIC_DATA != null) {
			// update ignores null, so the adapter keeps its old rows if the cached object has no
			// list.
			mAdapter.update(GloableParams.FRAGMENT_TOPIC_DATA.getList());
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not treated as a data row, so list position 1 maps to data index
				// 0; e.g. tapping position 3 opens item 2.
				if (position != 0) {
					jump2Detail(position - 1);
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Set before the call so that AsynFillData asks for page 1 and replaces the list.
		mReload = true;
		AsynFillData("http://www.crafts-site.example/index.php?m=Mobq_data&a=topic&versions="
				+ Utils.getAppVersionName(context));
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Leaves mReload unset, so the request asks for page mCurrentPage + 1 and appends the
		// result.
		AsynFillData("http://www.crafts-site.example/index.php?m=Mobq_data&a=topic&versions="
				+ Utils.getAppVersionName(context));
	}

	/** 自定义ListView的Adapter */
	class CustomAdapter extends BaseAdapter {
		/**
		 * Becomes the same list object as the shared list once update has run.
		 */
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
			// Returns no item and id 0; getView reads rows straight from dataList.
			return null;
		}

		/** 刷新数据适配器 */
		public void update(List<FragmentTopicBean> list) {
			// A null list leaves the current rows in place.
			if (list != null) {
				dataList = list;
				notifyDataSetChanged();
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View content, ViewGroup parent) {
			// Each view is built once and reused through the ViewHolder tag, so recycled rows are
			// only rebound.
			if (content == null) {
				content = mInflater.inflate(R.layout.item_topic, null);
				ViewHolder holder = new ViewHolder();
				LinearLayout imgParent = (LinearLayout) content.findViewById(R.id.ll_topic_itme_img_parent);
				// Gives the image block the height computed in onLoadView, stretched across the
				// row.
				imgParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mBigImageWidth));
				holder.day = (TextView) content.findViewById(R.id.text_topic_item_big_day);
				holder.weekDay = (TextView) content.findViewById(R.id.text_topic_item_week_day);
				holder.year = (TextView) content.findViewById(R.id.text_topic_item_year);
				holder.title = (TextView) content.findViewById(R.id.text_topic_item_title);
				holder.leftBigImg = (SmartImageView) content.findViewById(R.id.img_topic_item_big);
				holder.topLeftImg = (SmartImageView) content.findViewById(R.id.img_topic_item_small_top_left);
				holder.topRightImg = (SmartImageView) content.findViewById(R.id.img_topic_item_small_top_right);
				holder.bottomLeftImg = (SmartImageView) content.findViewById(R.id.img_topic_item_small_bottom_left);
				holder.bottomRightImg = (SmartImageView) content.findViewById(R.id.img_topic_item_small_bottom_right);
				content.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) content.getTag();
			if (dataList != null) {
				FragmentTopicBean bean = dataList.get(position);
				if (bean != null) {
					holder.day.setText(bean.getD());
					holder.weekDay.setText(bean.getW());
					holder.year.setText(bean.getYm());
					holder.title.setText(bean.getSubject());
					// Each bean must carry at least five picture URLs: index 0 fills the big left
					// image and indexes 1 to 4 fill the four small ones.
					holder.leftBigImg.setImageUrl(bean.getPic().get(0));
					holder.topLeftImg.setImageUrl(bean.getPic().get(1));
					holder.topRightImg.setImageUrl(bean.getPic().get(2));
					holder.bottomLeftImg.setImageUrl(bean.getPic().get(3));
					holder.bottomRightImg.setImageUrl(bean.getPic().get(4));
				}
			}
			return content;
		}

		class ViewHolder {
			TextView day;
			TextView year;
			TextView weekDay;
			TextView title;
			SmartImageView leftBigImg;
			SmartImageView topLeftImg;
			SmartImageView topRightImg;
			SmartImageView bottomLeftImg;
			SmartImageView bottomRightImg;
		}
	}
}
