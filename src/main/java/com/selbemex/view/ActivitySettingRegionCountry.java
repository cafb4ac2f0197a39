/*
 * Starts the region picker at country level. The country list comes from the cached
 * GloableParams.region when it is present; otherwise a server request loads it, and a successful
 * result is both cached and added to mList. Tapping a country with children opens
 * ActivitySettingRegionProvince for a result, passing the country's index in mList. When that
 * screen returns RESULT_OK, the chosen country is added to its Intent and the whole result is
 * passed back to this screen's caller. A country without children is returned by itself.
 */
package com.selbemex.view;

import android.content.Intent;
import android.widget.Toast;

import com.selbemex.GloableParams;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.RegionBean;
import com.selbemex.pbean.RegionItem;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.util.List;

/**
 * 选择国家，有下级时再到ActivitySettingRegionProvince选省市，返回country、province、city
 */
public class ActivitySettingRegionCountry extends ActivitySettingRegionBase {
	private final int REQUEST_CODE_PROVINCE = 0;
	private RegionItem selCountry;// 已选的国家
	private BaseActivity.MyHttpTask<String, Boolean> runningTask;

	@Override
	protected void initData() {
		mIntent = getIntent();
		region = 1;
		if (GloableParams.region != null) {
			// The cached list is copied into mList, so no request is made.
			mList.addAll(GloableParams.region.getList());
			mAdapter.notifyDataSetChanged();
		} else {
			AsynFillData("http://www.handcraft.example/index.php?m=Mobq_member&a=region");
			PromptManager.showProgressDialog(context, "正在加载地区列表", runningTask);
		}
	}

	@Override
	protected void onRegionClick(RegionItem item) {
		List<? extends RegionItem> children = getChildren(item);
		if (children != null && children.size() > 0) {
			selCountry = item;
			Intent intent = new Intent(context, ActivitySettingRegionProvince.class);
			// Only the country's index in mList is passed, not the item, and mList was filled in
			// the cached list's order.
			intent.putExtra("position_country", mList.indexOf(item));
			ActivityHandover.startActivityForResult(this, intent, REQUEST_CODE_PROVINCE);
		} else {
			finishWithRegion(item, null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 省市选好后加上国家一起返回
		if (requestCode == REQUEST_CODE_PROVINCE && resultCode == RESULT_OK && data != null) {
			data.putExtra("country", selCountry);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void AsynFillData(String url) {
		runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				// A failed request or a null bean closes the screen after the load-failure toast,
				// since there is nothing to choose from. A bean with false status only shows its
				// message, and the screen stays open with an empty list.
				RegionBean regionBean = result ? userEngine.getRegion() : null;
				if (regionBean == null) {
					Utils.showToastReal(context, R.string.load_fail, Toast.LENGTH_LONG);
					finish();
				} else if (regionBean.getStatus()) {
					// Only a successful response is cached, so after a failed load the next
					// opening of this screen requests the list again.
					GloableParams.region = regionBean;
					mList.addAll(regionBean.getList());
					mAdapter.notifyDataSetChanged();
				} else {
					Utils.showToastReal(context, regionBean.getMsg(), Toast.LENGTH_LONG);
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	@Override
	protected void stopTask() {
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}
}
