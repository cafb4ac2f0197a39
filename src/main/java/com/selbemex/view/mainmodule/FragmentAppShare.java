/*
 * Shows a list of other apps, each with an icon, a name, a description and a button that opens the
 * app's link. After a 550 ms delay initData uses the info cached in GloableParams.appsInfo or, if
 * the network is up, requests it through AppListEngine on a background task. Results are sent to a
 * Handler, which caches successful info, fills appsList for AppsAdapter and stops the refresh
 * indicators. Pull-down refetches the list, and onDestroyView drops the queued callbacks.
 */
package com.selbemex.view.mainmodule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.engine.AppListEngine;
import com.selbemex.pbean.AppInfo;
import com.selbemex.pbean.AppsInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentAppShare extends BaseFragment
{
	/**
	 * Message codes posted to handler by the load paths.
	 */
	private final int LOAD_APPSINFO_SUCCESS = 0;
	private final int LOAD_APPSINFO_FAIL = 1;
	private RefreshListView slv_appList;
	private AppsAdapter mAdapter;
	private ArrayList<AppInfo> appsList;
	/**
	 * Kept so stopTask can cancel a request that is still running.
	 */
	private MyHttpTask<String, Boolean> task;
	private AppsInfo appsInfo;
	final String url = "http://www.crafts.example/index.php?m=Mobq_member&a=otherApp&name=sampleuser";
	private ImageView actionBar;
	/**
	 * A single map is reused for every analytics event and cleared before each use.
	 */
	private HashMap<String, String> statisicsMap;
	private TextView tv_notification;
	@Override
	public void onClick(View v)
	{

	}

	@Override
	public View getfragView(LayoutInflater inflater)
	{

		return inflater.inflate(R.layout.crafter_app_share, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// actionBar must already have been assigned by initTitleView when this runs, or this call
		// fails.
		actionBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentsController  activity = (FragmentsController) getActivity();
				activity.showMenu();
			}
		});
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	protected void initData()
	{
		// The delayed runnable reuses the cached info through the same success message as a
		// network load; with no cache and no network nothing is requested and the indicator is
		// never shown.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (GloableParams.appsInfo != null)
				{
					appsInfo = GloableParams.appsInfo;
					handler.sendEmptyMessage(LOAD_APPSINFO_SUCCESS);
				}
				else
				{
					if (NetUtil.cheackNet(context))
					{
						slv_appList.setRefreshingState();
						AsynFillData(url);
					} 
				}
			}
		}, 550);
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case LOAD_APPSINFO_SUCCESS :
					// A null appsInfo, or one with a false status (whose server message is shown
					// as a toast), leaves the list untouched; both paths still stop the
					// indicators.
					if (appsInfo != null)
					{
						if (appsInfo.isStatus())
						{
							// Only successful info is cached, so a later initData shows it without
							// a new request.
							GloableParams.appsInfo = appsInfo;
							appsList = (ArrayList<AppInfo>) appsInfo.getList();
							// An empty list hides the list view and shows the notification text in
							// its place.
							if (appsList.size() == 0)
							{
								slv_appList.setVisibility(View.INVISIBLE);
								tv_notification.setVisibility(View.VISIBLE);
							} else
							{
								mAdapter.notifyDataSetChanged();
							}
							
						}
						else
						{
							Utils.showToastReal(context, appsInfo.getMsg(), 0);
						}
					}
					onLoadCompleted();
					break;
				case LOAD_APPSINFO_FAIL :
					onLoadCompleted();
					break;
			}
		}

	};

	/**
	 * 获取其他应用信息列表
	 * 
	 * @param url
	 */
	private void AsynFillData(String url)
	{
		// The engine is created inside doInBackground, and onPostExecute reads the parsed info
		// from that same instance.
		task = new MyHttpTask<String, Boolean>()
		{
			private AppListEngine appListEngine;
			@Override
			protected Boolean doInBackground(String... params)
			{
				appListEngine = BeanFactory.getImpl(AppListEngine.class);
				return appListEngine.requestAppsInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result)
				{
					appsInfo = appListEngine.getAppsInfo();
					handler.sendEmptyMessage(LOAD_APPSINFO_SUCCESS);
				} else
				{
					handler.sendEmptyMessage(LOAD_APPSINFO_FAIL);
				}
				super.onPostExecute(result);
			}

		};
		task.execute(url);

	}

	@Override
	protected void initTitleView()
	{
		actionBar = (ImageView) view.findViewById(R.id.iv_common_slidingmenu);
		view.findViewById(R.id.bt_common_search).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ib_logout).setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.tv_common_module_title);
		title.setText("精美应用");
	}

	@Override
	protected void initView()
	{
		slv_appList = (RefreshListView) findViewById(R.id.slv_app_list);
		slv_appList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		slv_appList.setPullRefreshEnable(true);
		mAdapter = new AppsAdapter();
		slv_appList.setAdapter(mAdapter);
		tv_notification = (TextView) findViewById(R.id.tv_notification);
		slv_appList.setVisibility(View.VISIBLE);
		tv_notification.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void layout()
	{

	}

	@Override
	protected void setListener()
	{
		slv_appList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Without a network no request is made, and the indicator the pull started is
				// stopped at once.
				if (!NetUtil.cheackNet(context))
				{
					onLoadCompleted();
				} else
				{
					AsynFillData(url);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{

			}
		});
	}

	@Override
	public void onfragResume()
	{

	}

	@Override
	public void onfragPause()
	{

	}
	@Override
	public void onDestroyView() {
		// Removing all callbacks and messages keeps the delayed initData runnable and any queued
		// results from touching views after they are destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void onLoadCompleted()
	{
		slv_appList.stopRefresh();
		slv_appList.stopLoadMore();
	}

	private class AppsAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return (appsList != null) ? appsList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 // Each row is given a fixed height of 70 dp converted to pixels, applied just before
			 // it is returned.
			 AbsListView.LayoutParams param = new AbsListView.LayoutParams(
			 AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 70.0F));

			final AppInfo appInfo = appsList.get(position);
			SmartImageView siv_appIcon;
			TextView tv_appName;
			TextView tv_appBrief;
			Button ib_loadApp;
			// A fresh row is inflated when there is no recycled view or the recycled view carries
			// no holder tag.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = inflater.inflate(R.layout.crafter_app_list_item, null);
				ViewHolder holder = new ViewHolder();
				siv_appIcon = (SmartImageView) convertView.findViewById(R.id.siv_share_app_icon);
				tv_appName = (TextView) convertView.findViewById(R.id.tv_share_app_name);
				tv_appBrief = (TextView) convertView.findViewById(R.id.tv_share_app_brief);
				ib_loadApp = (Button) convertView.findViewById(R.id.ib_share_app_load);
				holder.siv_appIcon = siv_appIcon;
				holder.tv_appName = tv_appName;
				holder.tv_appBrief = tv_appBrief;
				holder.ib_loadApp = ib_loadApp;
				convertView.setTag(holder);
			} else
			{
				ViewHolder holder = (ViewHolder) convertView.getTag();
				siv_appIcon = holder.siv_appIcon;
				tv_appName = holder.tv_appName;
				tv_appBrief = holder.tv_appBrief;
				ib_loadApp = holder.ib_loadApp;
				// The old listener is cleared on a recycled row before the listener for this
				// position's app is attached below.
				ib_loadApp.setOnClickListener(null);
			}

			siv_appIcon.setImageUrl(appInfo.getApp_ico(), ImageLoaderUtil.getHeaderOption());
			tv_appName.setText(appInfo.getApp_name());
			tv_appBrief.setText(appInfo.getApp_describe());
			// The listener captures this row's appInfo, so a tap opens that app's link in a viewer
			// and then logs its name and version under the "AppShareLoad" event.
			ib_loadApp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String url = appInfo.getApp_link();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					context.startActivity(intent);
					if (statisicsMap==null)
					{
						statisicsMap = new HashMap<String, String>();
					}else {
						statisicsMap.clear();
					}
					statisicsMap.put("app_name", appInfo.getApp_name());
					statisicsMap.put("app_version", appInfo.getApp_versions());
					MobclickAgent.onEvent(context, "AppShareLoad", statisicsMap);
				}
			});
			convertView.setLayoutParams(param);
			return convertView;
		}

	}

	static class ViewHolder
	{
		SmartImageView siv_appIcon;
		TextView tv_appName;
		TextView tv_appBrief;
		Button ib_loadApp;
	}
	
	@Override
	public void stopTask()
	{
		// Cancels with interruption and clears the field, so a second call does nothing.
		if (task!=null)
		{
			task.cancel(true);
			task = null;
		}
	}

}
