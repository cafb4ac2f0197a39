/*
 * Shows a pull-to-refresh list of events that are fetched page by page and kept in the shared
 * static list GloableParams.FRAGMENT_ACTIVITY_DATA, so the data survives the fragment being
 * recreated. On resume, an empty cache triggers a first-page request after 550 ms; otherwise the
 * cached list is shown again. Pulling down clears the cache and reloads the first page. Pulling up
 * sends the last item's id to fetch the next page, which loadData appends. Each page's size
 * decides whether pulling up stays enabled, and tapping a row opens ActivityEvent with that
 * event's fields.
 */
package com.selbemex.view.mainmodule;

import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.FragmentActivityData;
import com.selbemex.pbean.FragmentActivityDataBean;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.DelayTask;
import com.selbemex.view.ActivityEvent;
import com.selbemex.view.ActivitySearch;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivityList extends BaseFragment {

	private ImageView mLeft = null;
	private ImageView mRight = null;
	private TextView mTopTitle = null;
	
	private RefreshListView mListView = null;
	private MyAdapter mAdapter = null;
	
	/**
	 * After each load this points at the shared global list itself, so appends to the global are
	 * seen by the adapter and by toActivityDetail without another assignment.
	 */
	private List<FragmentActivityDataBean> mDataList = null;
	/**
	 * Page size: a returned page with at least this many items is taken to mean more may follow,
	 * so pulling up stays enabled.
	 */
	private final int LOAD_NUM = 4;
	
	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_fragment_activity_list, null);
	}

	@Override
	protected void initData() {

	}

	/**
	 * Runs a GET on a background thread, then on the main thread parses the body into
	 * FragmentActivityData and either replaces or extends the cached list; every outcome ends in
	 * loadDone so the refresh indicator shown below is stopped.
	 */
	private void loadData(String url){
		
		mListView.setRefreshingState();
		
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = HttpClientAdapter
						.getInstanceClient().sendRequestByGet(params[0]);
				return result;
			}

			protected void onPostExecute(String result) {
				
				// An empty body from the HTTP client counts as a network failure: a toast is shown
				// and the list is left as it was.
				if (TextUtils.isEmpty(result)) {
					loadDone("获取数据失败，请刷新重试");
				}else {
					FragmentActivityData data = null;
					try {
						data = JSON.parseObject(result, FragmentActivityData.class);
					} catch (Exception e) {
						// The return keeps the null check below from showing the same toast a
						// second time after a parse exception.
						loadDone("数据解析失败，请刷新重试");
						return;
					}
					
					if (data == null) {
						loadDone("数据解析失败，请刷新重试");
					}else if (!data.isStatus()) {
						loadDone(data.getMsg());
					}else {
						// A null cache means this is a first page, because the app just started or
						// pull-down cleared it, so the page becomes the list; otherwise it is
						// appended. For example, 4 items switch the mode to PULL_FROM_END so the
						// user can pull up for more, while 3 items switch it to DISABLED.
						if (GloableParams.FRAGMENT_ACTIVITY_DATA == null) {
							if (data.getList().size() >= LOAD_NUM) {
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}else {
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							GloableParams.FRAGMENT_ACTIVITY_DATA = data.getList();
						}else {
							if (data.getList().size() >= LOAD_NUM) {
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}else {
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							GloableParams.FRAGMENT_ACTIVITY_DATA.addAll(data.getList());
						}
						// The adapter is handed the same list reference, and loadDone(null) only
						// stops the indicators without a toast.
						mDataList = GloableParams.FRAGMENT_ACTIVITY_DATA;
						mAdapter.update(mDataList);
						loadDone(null);
					}
				}
			};

		};
		task.execute(url);
		
	}
	
	/**
	 * A null or empty msg marks success and shows nothing; both indicators are stopped either way.
	 */
	private void loadDone(String msg){
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}
	
	@Override
	protected void initTitleView() {
		mLeft = (ImageView) findViewById(R.id.top_image_left);
		mRight = (ImageView) findViewById(R.id.top_image_right);
		mLeft.setImageResource(R.drawable.crafter_function_bt);
		mRight.setImageResource(R.drawable.crafter_common_searchbutton);
		
		mLeft.setVisibility(View.VISIBLE);
		mRight.setVisibility(View.VISIBLE);
		
		mTopTitle = (TextView) findViewById(R.id.tv_top_common_title);
		mTopTitle.setText(getString(R.string.event));
	}

	@Override
	protected void initView() {
		mListView = (RefreshListView) findViewById(R.id.list_fragment_activity_list);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted down by one before indexing mDataList, so row
				// position 1 opens element 0.
				toActivityDetail(position-1);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing the cache first makes loadData treat the reply as a first page and
				// replace the list instead of appending to it.
				GloableParams.FRAGMENT_ACTIVITY_DATA  = null;
				loadData("http://www.crafts.example/index.php?m=Mobq_event&n=4");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Paging works only once a first page is cached; the id of the last cached item is
				// sent as the cursor for the next four items.
				if (GloableParams.FRAGMENT_ACTIVITY_DATA != null) {
					int last = GloableParams.FRAGMENT_ACTIVITY_DATA.size() - 1;
					String id = GloableParams.FRAGMENT_ACTIVITY_DATA.get(last).getId();
					loadData("http://www.crafts.example/index.php?m=Mobq_event&id=" + id
							+ "&n=4");
				}
			}
		
		});
	}
	
	private void toActivityDetail(int position){
		Intent intent = new Intent(context, ActivityEvent.class);
		// Each extra is read from mDataList at the same index, so the list must already hold that
		// position.
		intent.putExtra("activity_id", mDataList.get(position).getC_id());
		intent.putExtra("activity_pic", mDataList.get(position).getM_logo());
		intent.putExtra("activity_status", mDataList.get(position).getC_status());
		intent.putExtra("activity_name", mDataList.get(position).getC_name());
		ActivityHandover.startActivity(getActivity(), intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			// The cast needs the host activity to be a FragmentsController, whose showMenu opens
			// the side menu.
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
	};

	class MyAdapter extends BaseAdapter {

		/**
		 * Starts as an empty list so getCount and getView work before the first update; update
		 * swaps in the caller's list by reference.
		 */
		private List<FragmentActivityDataBean> dataList = new ArrayList<FragmentActivityDataBean>();

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		public void update(List<FragmentActivityDataBean> list) {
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
			if (convertView == null) {
				Holder holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_fragment_activity_list, null);
				holder.img = (SmartImageView) convertView
						.findViewById(R.id.img_item_fragment_activity);
				// The layout params from inflation are kept so that a recycled row whose image was
				// resized can return to its original size.
				holder.imgParams = holder.img.getLayoutParams();
				holder.title = (TextView) convertView
						.findViewById(R.id.text_item_fragment_activity_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.text_item_fragment_activity_time);
				holder.status = (ImageView) convertView
						.findViewById(R.id.img_item_fragment_activity_status);
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();
			FragmentActivityDataBean data = dataList.get(position);
			// A positive height resizes the image to the window width while keeping the aspect
			// ratio: width 600, height 300 and winWidth 1080 give a scale of 1.8 and a height of
			// 540.
			if (data.getHeight() > 0) {
				double scale = (double) winWidth / data.getWidth();
				int scaledHeight = (int) (data.getHeight() * scale);
				holder.img.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, scaledHeight));
			} else if (holder.imgParams != null) {
				holder.img.setLayoutParams(holder.imgParams);
			}
			holder.img.setImageUrl(data.getM_logo());
			holder.title.setText(data.getC_name());
			holder.time.setText(data.getC_time());

			// -1, 0 and 1 map to the upcoming, ended and in-progress badges; any other value
			// leaves the badge the row already had.
			switch (data.getC_status()) {
			case -1:
				holder.status.setBackgroundResource(R.drawable.event_coming);
				break;
			case 0:
				holder.status.setBackgroundResource(R.drawable.event_end);
				break;
			case 1:
				holder.status
						.setBackgroundResource(R.drawable.event_progresing);
				break;
			default:
				break;
			}
			return convertView;
		}

		class Holder {
			SmartImageView img = null;
			ViewGroup.LayoutParams imgParams = null;
			TextView title = null;
			TextView time = null;
			ImageView status = null;
		}
	}
	
	@Override
	public void onfragResume() {
		// The 550 ms DelayTask defers the first request, which then runs on the UI thread; with a
		// cached list the adapter is refilled at once.
		if (GloableParams.FRAGMENT_ACTIVITY_DATA == null) {
			new DelayTask()
			{
				@Override
				protected void runOnUiThread() {
					loadData("http://www.crafts.example/index.php?m=Mobq_event&n=4");
				}
			}.execute(550L);
			
		}else {
			mDataList = GloableParams.FRAGMENT_ACTIVITY_DATA;
		}
		mAdapter.update(mDataList);
	}

	@Override
	public void onfragPause() {

	}

	@Override
	protected void stopTask() {

	}

}
