/*
 * Lets the user pick a gender from a radio group and saves each change to the server at once. The
 * current value arrives as the int extra "gender": 1 selects male, and any other value selects
 * female. A selection change calls saveGender, which posts the value in a background task. On a
 * successful response it returns the value to the caller as the result extra "gender" with
 * RESULT_OK and closes. Only the most recently started task is kept in runningTask, so stopTask
 * can cancel it.
 */
package com.selbemex.view;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Login;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;

/**
 * 修改性别(0女 1男)，保存到服务器成功后返回gender
 */
public class ActivitySettingEditGender extends BaseActivity {
	private RadioGroup rg_gender;
	private BaseActivity.MyHttpTask<String, Boolean> runningTask;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_setting_gender);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_top_common_title)).setText("性别");
	}

	@Override
	protected void initView() {
		rg_gender = (RadioGroup) findViewById(R.id.rg_setting_gender);
	}

	@Override
	protected void initData() {
		int gender = getIntent().getIntExtra("gender", 0);
		// Any value other than 1 selects the female button, including the default 0 used when the
		// extra is missing.
		rg_gender.check(gender == 1 ? R.id.rb_setting_gender_male : R.id.rb_setting_gender_female);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to the server's code: the male button gives 1 and any
				// other id gives 0. Each change starts a new save request.
				saveGender(checkedId == R.id.rb_setting_gender_male ? 1 : 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_image_left) {
			finish();
		}
	}

	private void saveGender(final int gender) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("gender", "" + gender);
		// runningTask keeps only the newest task, and that is the one stopTask cancels.
		runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0], paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				// The update response is read only when requestUser returned true. A failed
				// request and a null response end in the same generic error toast.
				CommonResp commonResp = result ? userEngine.getUserInfoUpdateResp() : null;
				if (commonResp == null) {
					Utils.showToastReal(context, "出错了亲~", Toast.LENGTH_SHORT);
				} else if (commonResp.isStatus()) {
					Intent intent = new Intent();
					intent.putExtra("gender", gender);
					setResult(RESULT_OK, intent);
					finish();
				} else if ("未登录".equals(commonResp.getMsg())) {
					Login.gotoLogin(ActivitySettingEditGender.this, true);
				} else {
					Utils.showToastReal(context, commonResp.getMsg(), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		};
		// The progress dialog is shown before the request starts and closed at the top of
		// onPostExecute.
		PromptManager.showProgressDialog(context, "正在保存...", runningTask);
		runningTask.executeProxy("http://www.crafts-app.example/index.php?m=Mobq_member&a=passport");
	}

	@Override
	protected void stopTask() {
		// No task exists until the first selection change. cancel(true) also interrupts the
		// background thread if it is running, and clearing the field makes a second call do
		// nothing.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}
}
