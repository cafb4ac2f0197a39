/*
 * Sets up a grid page. onLoadView sizes the items from the window width and attaches the adapter,
 * and onLoadData switches to a loading state. AsynFillData fetches user data in the background
 * through UserEngine. The adapter reports zero items, so the grid shows no rows. When getView
 * runs, it inflates an item layout and keeps a ViewHolder in its tag.
 */
package com.selbemex.view.page;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbemex.engine.UserEngine;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.NetUtil;
import com.selbemex.view.ui.ExpandableGrideView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

public class PagePublishedByOther extends BasePage {
	
	private ExpandableGrideView mGridView = null;
	private TextView mLoadMore = null;
	private View mLoadingView = null;
	/**
	 * Row height in pixels: 320 until onLoadView sets it to half the window width, e.g. 540 for a
	 * 1080-pixel-wide window.
	 */
	private int mHotCourseItemHeight = 320;
	private MyAdapter mAdapter = null;

	public PagePublishedByOther(Context context, int layout) {
		super(context, layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_itme_home_hot_course_grid:
			
			break;
		}
	}

	@Override
	protected void onLoadView() {
		mHotCourseItemHeight = (int) (winWidth * 0.5);
		mGridView = (ExpandableGrideView) findViewByID(R.id.grid_page_publish_by_other);
	    mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void onSetListenner() {
		// The optional views are null-checked before use, so the page works without them.
		if (mLoadMore != null) {
			mLoadMore.setOnClickListener(this);
		}
	}

	@Override
	public void onLoadData() {
		onLoadingState();
	}
	
	/**
	 * Hides the load-more view and shows the loading view, each only if it exists.
	 */
	private void onLoadingState() {
		if (mLoadMore != null) {
			mLoadMore.setVisibility(View.GONE);
		}
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void onLoadCompleted() {
	}
	
	/**
	 * Returns at once when there is no network. The task is kept in mTask, and its result is
	 * whether requestUser succeeded for the given url.
	 */
	private void AsynFillData(String url) {
		// 检测网络
		if (!NetUtil.cheackNet(getContext())) {
			return;
		}
		mTask = new AsyncTask<String, Integer, Boolean>() {
			private UserEngine userEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0]) ? true : false;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					
				} else {

				}
				super.onPostExecute(result);
			}
		};
		mTask.execute(new String[] { url });
	}

	@Override
	protected void onSetData2View() {
		
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 0;
		}

		public void updateData() {
			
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
		public View getView(int position, View content, ViewGroup parent) {
			// Only newly inflated rows get the fixed height and a ViewHolder in their tag;
			// recycled rows keep both.
			if (content == null) {
				content = LayoutInflater.from(context).inflate(R.layout.item_home_hot_course_grid, null);
				AbsListView.LayoutParams para = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, mHotCourseItemHeight);
				content.setLayoutParams(para);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.img = (SmartImageView) content.findViewById(R.id.img_itme_home_hot_course_grid);
				viewHolder.text = (TextView) content.findViewById(R.id.txt_item_home_hot_course_grid_subject);
				viewHolder.author = (TextView) content.findViewById(R.id.text_item_home_hot_course_grid_author);
				content.setTag(viewHolder);
			}
			ViewHolder vHolder = (ViewHolder) content.getTag();
			return content;
		}

		class ViewHolder {
			SmartImageView img;
			TextView text;
			TextView author;
		}
	}
}
