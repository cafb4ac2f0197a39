/*
 * Collects the current password, a new password and its confirmation, and checks them locally
 * before sending oldpass and newpass to the server in a background task. onClick runs the checks
 * in a fixed order and stops at the first one that fails, each with its own toast. A user who is
 * not online is sent to login before any request is made. On success it shows a confirmation toast
 * and closes, and a not-logged-in reply also routes to login. runningTask holds the request so
 * stopTask can cancel it.
 */
package com.selbemex.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.GloableParams;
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
 * 修改密码
 */
public class ActivitySettingModifyPassword extends BaseActivity {
	private EditText et_oldPass;
	private EditText et_newPass;
	private EditText et_confirmPass;
	private BaseActivity.MyHttpTask<String, Boolean> runningTask;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_setting_password);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_top_common_title)).setText("修改密码");
	}

	@Override
	protected void initView() {
		et_oldPass = (EditText) findViewById(R.id.et_password_old);
		et_newPass = (EditText) findViewById(R.id.et_password_new);
		et_confirmPass = (EditText) findViewById(R.id.et_password_confirm);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		findViewById(R.id.bt_password_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			finish();
			break;
		case R.id.bt_password_submit:
			// Passwords are taken exactly as typed, without trimming, so leading or trailing
			// spaces count toward the length and the match check.
			String oldPass = et_oldPass.getText().toString();
			String newPass = et_newPass.getText().toString();
			// The first failing check decides the toast. An empty old password reports only that,
			// whatever the new one is. With old "x" and new "abc12" (5 chars) the length rule
			// fails. With old "x", new "abc123" and confirm "abc124" the mismatch is reported.
			if (oldPass.length() == 0) {
				Utils.showToastReal(context, "请输入当前密码", Toast.LENGTH_SHORT);
			} else if (newPass.length() < 6) {
				Utils.showToastReal(context, "新密码至少6位", Toast.LENGTH_SHORT);
			} else if (!newPass.equals(et_confirmPass.getText().toString())) {
				Utils.showToastReal(context, "两次输入的新密码不一致", Toast.LENGTH_SHORT);
			} else if (!GloableParams.isOnLine()) {
				Login.gotoLogin(this, false);
			} else {
				changePassword(oldPass, newPass);
			}
			break;
		default:
			break;
		}
	}

	private void changePassword(String oldPass, String newPass) {
		// Declared final so the anonymous task can read it from its background thread.
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oldpass", oldPass);
		paramMap.put("newpass", newPass);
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
				// getChangePassResp is read only when requestUser returned true. A failed request
				// and a null response both give the generic error toast.
				CommonResp commonResp = result ? userEngine.getChangePassResp() : null;
				if (commonResp == null) {
					Utils.showToastReal(context, "出错了亲~", Toast.LENGTH_SHORT);
				} else if (commonResp.isStatus()) {
					Utils.showToastReal(context, "密码修改成功", Toast.LENGTH_SHORT);
					finish();
				} else if ("未登录".equals(commonResp.getMsg())) {
					Login.gotoLogin(ActivitySettingModifyPassword.this, true);
				} else {
					Utils.showToastReal(context, commonResp.getMsg(), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		};
		PromptManager.showProgressDialog(context, "正在修改密码...", runningTask);
		runningTask.executeProxy("http://www.handcraft.example/index.php?m=Mobq_member&a=changepass");
	}

	@Override
	protected void stopTask() {
		// Cancels the in-flight request, if any, and drops the reference so a second call does
		// nothing.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}
}
