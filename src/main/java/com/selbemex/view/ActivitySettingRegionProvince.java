/*
 * Shows the provinces of one country for the region picker, reusing the region tree cached in
 * GloableParams.region when present and otherwise fetching it once over HTTP. The country comes
 * from the "position_country" extra, and its children are appended to mList before mAdapter is
 * refreshed. A successful fetch fills the cache so later openings skip the request, and stopTask
 * cancels any fetch still running.
 */
package com.selbemex.view;

import android.os.Bundle;
import android.widget.Toast;

import com.selbemex.GloableParams;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.RegionBean;
import com.selbemex.pbean.RegionCountry;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

/**
 * 切换地区<br>
 */
public class ActivitySettingRegionProvince extends ActivitySettingRegionBase {

	private BaseActivity.MyHttpTask<String, Boolean> runningTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
		int position_country = mIntent.getIntExtra("position_country", 0);
		region = 2;
		if (GloableParams.region != null) {
			mList.addAll(((RegionCountry) GloableParams.region.getList().get(position_country)).getChild());
			mAdapter.notifyDataSetChanged();
		} else {
			// AsynFillData must run first: it assigns runningTask, which the progress dialog then
			// receives.
			AsynFillData("http://www.handcraft.example/index.php?m=Mobq_member&a=region");
			PromptManager.showProgressDialog(context, "正在加载地区列表", runningTask);
		}
		super.onCreate(savedInstanceState);
	}

	private void AsynFillData(String url) {
		runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(url);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					RegionBean regionBean = userEngine.getRegion();
					if (regionBean != null) {
						if (regionBean.getStatus()) {
							// Caching the whole tree here lets the next opening of this screen
							// fill its list at once, without a request.
							GloableParams.region = regionBean;
							// A fresh load takes the children of the country at "position_country",
							// which defaults to 0.
							mList.addAll(((RegionCountry) regionBean.getList().get(mIntent.getIntExtra("position_country", 0))).getChild());
							mAdapter.notifyDataSetChanged();
						} else {
							Utils.showToastReal(ActivitySettingRegionProvince.this, regionBean.getMsg(), Toast.LENGTH_LONG);
						}
					}
				} else {
					// A failed request leaves nothing to show, so the screen closes; the progress
					// dialog is still closed below in every branch.
					Utils.showToastReal(ActivitySettingRegionProvince.this, R.string.load_fail, Toast.LENGTH_LONG);
					finish();
				}

				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(new String[]{url});
	}

	@Override
	protected void stopTask() {
		if (runningTask != null) {
			// Clearing the field after cancelling lets a later call see that no task is running.
			runningTask.cancel(true);
			runningTask = null;
		}
	}
}
