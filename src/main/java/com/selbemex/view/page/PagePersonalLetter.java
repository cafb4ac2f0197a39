/*
 * Shows a pull-to-refresh list of personal letters. A pull down reloads from the base URL, and a
 * pull up asks for entries after the last loaded id. Both go through AsynFillData, which runs the
 * request on an AsyncTask and feeds the adapter in onPostExecute. The refresh listeners set
 * mLoadType and mFirstLoad before each request, and the result handler reads them to choose
 * between replacing and appending rows and to decide whether pull-up stays enabled. The adapter
 * writes its current list back into mData, which the click and pull-up handlers read.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.data.PersonalLetterBean;
import com.selbemex.data.PersonalLetterData;
import com.selbemex.engine.NotificationEngine;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ListViewEmptyUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityDialog;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息 私信
 *
 */
public class PagePersonalLetter extends BasePage {
	private RefreshListView mListView = null;
	private MyAdapter myAdapter = null;
	/**
	 * Stays null until the first updateData that passes its guard, then points at the adapter's
	 * own list, so the handlers see the rows on screen.
	 */
	private List<PersonalLetterBean> mData = null;
	private final int LOAD_TYPE_LOAD = 2;
	private final int LOAD_TYPE_REFRESH= 1;
	/**
	 * Read by the result handler and by MyAdapter.updateData, so it must be set before a request
	 * starts.
	 */
	private int mLoadType = LOAD_TYPE_REFRESH;
	private String dataUrl = "http://www.handcraft.example/index.php?m=Mobq_notice&a=note";
	/**
	 * True until a non-null list arrives; pull-down sets it again so pull-load is re-enabled and
	 * the size check runs again.
	 */
	private boolean mFirstLoad = true;

	public PagePersonalLetter(Context context, int mPlaceHolderId) {
		super(context, mPlaceHolderId);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onLoadView() {
		mListView = (RefreshListView) getContentView();
		mListView.setPullRefreshEnable(true);
		ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context, mListView, R.string.notification_personal_empty_text,true);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}

	@Override
	protected void onSetListenner() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here are one ahead of mData indexes, so position 1 reads mData index
				// 0.
				PersonalLetterBean bean = mData.get(position -1);
				Intent inten = new Intent(context, ActivityDialog.class);
				inten.putExtra("userId", bean.getUser_id());
				ActivityHandover.startActivityForResult((Activity) context, inten, 0);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mLoadType = LOAD_TYPE_REFRESH;
				// Resetting this makes the next result re-enable pull-load and reapply the
				// fewer-than-ten check.
				mFirstLoad = true;
				onLoadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mLoadType = LOAD_TYPE_LOAD;
				// With zero or one loaded row, no request is sent.
				if(mData != null && mData.size() > 1){
					PersonalLetterBean bean = mData.get(mData.size() -1);
					String itemId = bean.getId();
					// For example, a last row whose id is "57" gives dataUrl + "&act=lt&id=57".
					String url = dataUrl + "&act=lt&id=" + itemId;
					AsynFillData(url);
				}
			}
		});

	}

	@Override
	protected void onSetData2View() {

	}

	@Override
	public void onLoadData() {
		AsynFillData(dataUrl);
	}

	@Override
	public void onSaveData() {

	}

	private void AsynFillData(String url){
		// Without a network connection, the indicators stop and the mode drops to pull-from-start,
		// so pull-up is off.
		if(NetUtil.cheackNet(getContext())){
			mListView.setRefreshingState();
				mTask = new AsyncTask<String, Integer, Boolean>() {
					private NotificationEngine notificationEngine;
					@Override
					protected Boolean doInBackground(String... params) {
						notificationEngine = (NotificationEngine) BeanFactory.getImpl(NotificationEngine.class);
						// The same engine instance is kept in the field, so onPostExecute can read
						// the parsed letters after this returns true.
						return notificationEngine.requestNotifications(params[0]);
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if(result){
							PersonalLetterData personalLetterData = notificationEngine.getPersonalLetterData();

							if(personalLetterData != null){
								if(personalLetterData.isStatus()){
									List<PersonalLetterBean> list = notificationEngine.getPersonalLetterData().getList();
									// This path returns early and skips the onLoadCompleted call
									// at the end, so it stops the indicators itself.
									if (list == null) {
										onLoadCompleted();
										mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										return;
									}
									myAdapter.updateData(list);
									if(mFirstLoad){
										mFirstLoad = false;
										mListView.setPullLoadEnable(true);
										// A first page shorter than ten is treated as the last;
										// for example, 7 rows leave only pull-down.
										if(list.size() < 10){
											mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}
									}
									if(mLoadType == LOAD_TYPE_LOAD && list.size() < 10){ //上拉加载时数据小于10也不可以加载
										mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}

								}else{
									// A status failure with this exact message opens login; any
									// other message is shown as a toast.
									if("未登录".equals(personalLetterData.getMsg())){
										Login.gotoLogin((Activity) context, true);
									}else{
										Utils.showToastReal(context, personalLetterData.getMsg(), 0);
									}
								}
							}
						}
						// Runs on every path except the null-list return, ending whichever refresh
						// or load-more is showing.
						onLoadCompleted();
					}
				};
				mTask.execute(url);
		}else{
			onLoadCompleted();
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Stops both indicators, because one completion path serves both pull directions.
	 */
	private void onLoadCompleted() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}

	class MyAdapter extends BaseAdapter {
		private List<PersonalLetterBean> data = null;

		public MyAdapter() {
			data = new ArrayList<>();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public void updateData(List<PersonalLetterBean> dataSrc) {
			// A null list is ignored. An empty list is accepted only on refresh, where it clears
			// the rows; an empty pull-up result leaves the rows unchanged.
			if (dataSrc != null && (dataSrc.size() >= 1 || mLoadType == LOAD_TYPE_REFRESH)) {
				switch (mLoadType) {
				case LOAD_TYPE_REFRESH:
					// Keeps the passed list itself, so later pull-ups append into the list the
					// engine returned.
					data = dataSrc;
					break;
				case LOAD_TYPE_LOAD:
					data.addAll(dataSrc);
					break;
				}
				mData = data;
				notifyDataSetChanged();
			}
		}

		/**
		 * Ignores mLoadType and copies the rows into the existing list; an empty or null list
		 * leaves the rows as they are.
		 */
		public void updateDataCleanCache(List<PersonalLetterBean> dataSrc){
			if (dataSrc != null && dataSrc.size() >= 1) {
				data.clear();
				data.addAll(dataSrc);
				mData = data;
				notifyDataSetChanged();
			}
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
			ViewHolder holder;
			if(convertView == null){
				// Inflated without a parent, so layout params are set explicitly: full width, and
				// 70 dp converted to pixels for the height.
				convertView = mInflater.inflate(R.layout.crafter_me_message_item, null);
				android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 70));
				convertView.setLayoutParams(params);
				holder = new ViewHolder();
				holder.pic = (SmartImageView) convertView.findViewById(R.id.siv_me_message_he);
				holder.dot = (ImageView) convertView.findViewById(R.id.iv_read);
				holder.imgVip = (ImageView)convertView.findViewById(R.id.img_vip);
				holder.name = (TextView) convertView.findViewById(R.id.tv_me_message_the_name);
				holder.content = (TextView) convertView.findViewById(R.id.tv_me_message_last);
				holder.time = (TextView) convertView.findViewById(R.id.tv_me_message_lasttime);
				// The holder is cached in the tag so recycled rows skip the findViewById lookups.
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final PersonalLetterBean bean = data.get(position);
			// The badge shows only when the value is "1"; INVISIBLE keeps its space, so the row
			// layout does not shift.
			holder.imgVip.setVisibility("1".equals(bean.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
			holder.pic.setImageUrl(bean.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(90));
			holder.name.setText(bean.getUser_name());
			holder.time.setText(bean.getTimeline());
			// "0" gets the gray dot; any other value, including null, gets the normal dot.
			if("0".equals(bean.getNews())){
				holder.dot.setBackgroundResource(R.drawable.notification_dot_gray);
			}else{
				holder.dot.setBackgroundResource(R.drawable.notification_dot_normal);
			}

			holder.content.setText(bean.getEvent());
			// The listener is set again on every bind so a recycled row opens the current bean's
			// user.
			holder.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoToOtherHome.goToUserHome((Activity) context, bean.getUser_id());
				}
			});
			return convertView;
		}

		class ViewHolder {
			SmartImageView pic;
			ImageView dot,imgVip;
			TextView name;
			TextView time;
			TextView content;
		}
	}

}
