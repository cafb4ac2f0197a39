/*
 * Sign-in screen with three routes: site-account login, site-account registration (toggled by
 * isRegist), and Sina Weibo or QQ authorization followed by an open-login request with the
 * platform uid. Each route sends its form through AsynFillData, which runs one background request
 * through UserEngine. A successful user is passed to onLoginSuccess, which updates GloableParams,
 * writes the "user" preferences, broadcasts the login and closes with RESULT_OK. Platform
 * authorization completes only because onActivityResult forwards results to the SSO handler.
 */
package com.selbemex.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.GloableParams;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.User;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.BroadcastUtils;
import com.selbemex.util.CheckUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;

/**
 * 登录/注册页面：本站账号登录、注册，新浪微博和QQ授权登录
 */
public class ActivityLogin extends BaseActivity {
	private static final String LOGIN_URL = "http://www.handcraft.example/index.php?m=Mobq_member&a=login";
	private static final String REGIST_URL = "http://www.handcraft.example/index.php?m=Mobq_member&a=register";
	private static final String OPEN_LOGIN_URL = "http://www.handcraft.example/index.php?m=Mobq_member&a=openlogin";

	/** 登录类型，与GloableParams.loginType一致 */
	private static final int LOGIN_TYPE_SINA = 100;
	/**
	 * These codes are saved to GloableParams.loginType and to preferences. LOGIN_TYPE_OWN also
	 * selects the site-account branches in AsynFillData and onLoginSuccess.
	 */
	private static final int LOGIN_TYPE_QQ = 102;
	private static final int LOGIN_TYPE_OWN = 104;

	private TextView tv_title;
	private EditText et_account;
	private EditText et_password;
	private EditText et_nickName;
	private Button bt_submit;
	private TextView tv_switch;
	/**
	 * Affects only LOGIN_TYPE_OWN. Platform logins ignore it when picking the parsed user and the
	 * success text.
	 */
	private boolean isRegist = false;// 当前是否为注册
	private BaseActivity.MyHttpTask<String, Boolean> runningTask;

	// 第三方授权
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_title.setText("登录");
	}

	@Override
	protected void initView() {
		et_account = (EditText) findViewById(R.id.et_login_account);
		et_password = (EditText) findViewById(R.id.et_login_password);
		et_nickName = (EditText) findViewById(R.id.et_login_nickname);
		bt_submit = (Button) findViewById(R.id.bt_login_submit);
		tv_switch = (TextView) findViewById(R.id.tv_login_switch);
	}

	@Override
	protected void initData() {
		// Registers the Sina and QQ zone SSO handlers that onActivityResult later looks up by
		// request code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		// 上次本站账号登录的账号回填
		String account = getSharedPreferences("user", MODE_PRIVATE).getString("username", "");
		// Prefills the account saved by the last site-account login, or leaves the field empty.
		et_account.setText(account);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		tv_switch.setOnClickListener(this);
		findViewById(R.id.bt_login_sina).setOnClickListener(this);
		findViewById(R.id.bt_login_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			finish();
			break;
		case R.id.tv_login_switch:// 登录与注册切换
			// Only isRegist, the nickname field and the labels change; text already entered stays.
			isRegist = !isRegist;
			et_nickName.setVisibility(isRegist ? View.VISIBLE : View.GONE);
			tv_title.setText(isRegist ? "注册" : "登录");
			bt_submit.setText(isRegist ? "注册" : "登录");
			tv_switch.setText(isRegist ? "已有账号？去登录" : "没有账号？立即注册");
			break;
		case R.id.bt_login_submit:
			submit();
			break;
		case R.id.bt_login_sina:
			platformLogin(SHARE_MEDIA.SINA, LOGIN_TYPE_SINA, "sina");
			break;
		case R.id.bt_login_qq:
			platformLogin(SHARE_MEDIA.QQ, LOGIN_TYPE_QQ, "qq");
			break;
		default:
			break;
		}
	}

	/**
	 * 本站账号登录或注册
	 */
	private void submit() {
		String account = et_account.getText().toString().trim();
		// The password is not trimmed, unlike the account, so spaces count toward its length.
		String password = et_password.getText().toString();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Utils.showToastReal(context, "请输入邮箱和密码", Toast.LENGTH_SHORT);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", account);
		params.put("password", password);
		if (isRegist) {
			String nickName = et_nickName.getText().toString().trim();
			// Registration-only checks that run after the shared empty check. The 6-character
			// minimum applies only when registering.
			if (!CheckUtil.isStringValid(nickName, 1, 16)) {
				Utils.showToastReal(context, "昵称必须是1–16位", Toast.LENGTH_SHORT);
				return;
			}
			if (password.length() < 6) {
				Utils.showToastReal(context, "密码至少6位", Toast.LENGTH_SHORT);
				return;
			}
			params.put("nick_name", nickName);
			AsynFillData(REGIST_URL, params, LOGIN_TYPE_OWN, account, password, "正在注册...");
		} else {
			AsynFillData(LOGIN_URL, params, LOGIN_TYPE_OWN, account, password, "正在登录...");
		}
	}

	/**
	 * 第三方授权，成功后用开放平台uid登录本站
	 */
	private void platformLogin(SHARE_MEDIA platform, final int loginType, final String openType) {
		mController.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The platform uid is the only value taken from the authorization bundle, and
				// without it no request is sent.
				String uid = value == null ? null : value.getString("uid");
				if (TextUtils.isEmpty(uid)) {
					Utils.showToastReal(context, "授权失败", Toast.LENGTH_SHORT);
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("open_uid", uid);
				params.put("open_type", openType);
				// For platform logins, first and second carry the uid and the platform name;
				// onLoginSuccess saves them as open_uid and open_type.
				AsynFillData(OPEN_LOGIN_URL, params, loginType, uid, openType, "正在登录...");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Utils.showToastReal(context, "授权失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Utils.showToastReal(context, "授权取消", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * @param first  本站账号为账号，第三方为open_uid
	 * @param second 本站账号为密码，第三方为open_type
	 * @param waitText 进度框文字
	 */
	private void AsynFillData(String url, final HashMap<String, String> params, final int loginType,
			final String first, final String second, String waitText) {
		runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... urls) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(urls[0], params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				if (result) {
					// Registration responses are read with getRegistUser and all others with
					// getLoginUser. A null user or a false status shows the server message or a
					// generic failure.
					User user = isRegist && loginType == LOGIN_TYPE_OWN ? userEngine.getRegistUser()
							: userEngine.getLoginUser();
					if (user != null && user.isStatus()) {
						onLoginSuccess(user, loginType, first, second);
					} else {
						Utils.showToastReal(context, user == null ? "登录失败" : user.getMsg(), Toast.LENGTH_SHORT);
					}
				} else {
					// A false result from requestUser is reported as a network problem.
					Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		};
		PromptManager.showProgressDialog(context, waitText, runningTask);
		runningTask.executeProxy(url);
	}

	/**
	 * 登录成功：记录登录类型和key，写入"user"配置（退出登录时按这些键清除），发送登录广播
	 */
	private void onLoginSuccess(User user, int loginType, String first, String second) {
		GloableParams.loginType = loginType;
		GloableParams.theKey = user.getUid();
		SharedPreferences.Editor edit = getSharedPreferences("user", MODE_PRIVATE).edit();
		edit.putInt("loginType", loginType);
		edit.putString("userPic", user.getFace_pic());
		// Site accounts save the username, remove any saved password and save the key under
		// theKey. Platform accounts save open_uid, open_type and the user name, and keep the key
		// under a per-type name, for example theKey100 for Sina.
		if (loginType == LOGIN_TYPE_OWN) {
			edit.putString("username", first);
			edit.remove("password");
			edit.putString("theKey", GloableParams.theKey);
		} else {
			edit.putString("open_uid", first);
			edit.putString("open_type", second);
			edit.putString("user_name", user.getUsername());
			edit.putString("theKey" + loginType, GloableParams.theKey);
		}
		// commit writes synchronously, so the values are stored before the broadcast and finish.
		edit.commit();
		BroadcastUtils.sendLoginBroad(context, user);
		Utils.showToastReal(context, isRegist && loginType == LOGIN_TYPE_OWN ? "注册成功" : "登录成功", Toast.LENGTH_SHORT);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO授权回调
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void stopTask() {
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}
}
