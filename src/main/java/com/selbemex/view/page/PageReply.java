/*
 * Shows a list of reply notifications and opens the related topic when one is tapped. onLoadData
 * starts a background task that asks the NotificationEngine obtained from BeanFactory to request
 * the notifications. On success it hands the list from the engine's CommentData to the adapter.
 * Item clicks index into mData, the data stored by the last successful load. Each row shows an
 * avatar, a name, a time, a colored event text and a read-state dot.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.data.CommentBean;
import com.selbemex.data.CommentData;
import com.selbemex.engine.NotificationEngine;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.TextViewHelperNoti;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复我通知主界面
 * 
 */
public class PageReply extends BasePage {

	private RefreshListView mListView = null;

	private CommentData mData = null;
	private MyAdapter mAdapter = null;

	public PageReply(Context context, int resId) {
		super(context, resId);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onLoadView() {
		// The content view is the custom RefreshListView; the adapter starts empty and fills when
		// a fetch succeeds.
		mListView = (RefreshListView) this.getContentView();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onSetListenner() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有头部，位置需减一
				CommentBean info = (CommentBean) mData.getList().get(position - 1);
				// Opens the topic by the comment's zhutiid, using the page's context as the
				// activity.
				OpenGuideTools.openGuide((Activity) context, info.getZhutiid());
			}
		});
	}

	@Override
	public void onLoadData() {
		AsynFillData();
	}

	@Override
	protected void onSetData2View() {
	}

	private void AsynFillData() {
		// Without network no task is created; otherwise the task is kept in mTask.
		if (NetUtil.cheackNet(getContext())) {
			mTask = new AsyncTask<String, Integer, Boolean>() {

				private NotificationEngine notificationEngine;

				@Override
				protected Boolean doInBackground(String... params) {
					// The engine is looked up inside the background task and kept in a field so
					// onPostExecute can read the parsed data it holds.
					notificationEngine = (NotificationEngine) BeanFactory
							.getImpl(NotificationEngine.class);
					return notificationEngine.requestNotifications(params[0]);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// result is unboxed; a failed request leaves mData and the list as they were.
					if (result) {
						mData = (CommentData) notificationEngine
								.getCommonData();
						mAdapter.updateData(mData.getList());
					}
					onLoadCompleted();
				}

			};
			mTask.execute("http://www.handcraft.example/index.php?m=Mobq_notice&a=reply");
		}
	}

	private void onLoadCompleted() {
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Rows shown by the list; it starts as an empty list, so getCount returns 0 until the
		 * first update.
		 */
		private List<CommentBean> data = null;

		public MyAdapter() {
			data = new ArrayList<CommentBean>();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		/**
		 * Appends rather than replaces: each call adds dataSrc after the current rows and then
		 * redraws.
		 */
		public void updateData(List<CommentBean> dataSrc) {
			data.addAll(dataSrc);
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

		class ViewHolder {
			SmartImageView pic;
			ImageView dot;
			TextView name;
			TextView content;
			TextView time;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated rows get a fixed height of 70 dp, converted to pixels for this screen
				// density.
				convertView = mInflater.inflate(
						R.layout.crafter_me_message_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,
								70.0F)));
				// Row views are looked up once and cached in the tag, so recycled rows skip
				// findViewById.
				ViewHolder holder = new ViewHolder();
				holder.dot = (ImageView) convertView.findViewById(R.id.iv_read);
				holder.pic = (SmartImageView) convertView
						.findViewById(R.id.siv_me_message_he);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_me_message_the_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_me_message_last);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_me_message_lasttime);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			CommentBean bean = data.get(position);
			// The avatar URL is loaded with the circle header option from ImageLoaderUtil.
			holder.pic.setImageUrl(bean.getFace_pic(),
					ImageLoaderUtil.getCircleHeaderOption(90));
			holder.name.setText(bean.getUser_name());
			holder.time.setText(bean.getTimeline());
			holder.content.setText(TextViewHelperNoti.getColorText(context,
					bean.getEvent(), bean.getType()));
			String read = bean.getNews();
			// A news value of "0" shows the gray dot; any other value, null included, shows the
			// normal dot.
			if ("0".equals(read)) {
				holder.dot.setBackgroundResource(R.drawable.notification_dot_gray);
			} else {
				holder.dot.setBackgroundResource(R.drawable.notification_dot_normal);
			}
			return convertView;
		}

	}
}
