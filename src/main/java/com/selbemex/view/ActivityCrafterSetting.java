/*
 * Shows the settings screen: the user panel, a push-notification toggle, cache clearing, sharing,
 * feedback, store rating, links to other screens and a logout flow. initView looks up the views
 * that setListener, initData and onResume then fill from GloableParams, so it must run before
 * them. Logout runs in two stages. AsynFillData sends the request on a background task whose
 * onPostExecute stores logOutResp and posts EXIT_SUCCESS or EXIT_FAIL to the handler. The handler
 * clears cookies, the "user" preferences and any third-party authorization, resets the panel, and
 * closes the progress dialog opened on click (for third-party logins, only once deleteOauth
 * completes).
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbemex.GloableParams;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.BroadcastUtils;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.selbemex.view.ui.smartimage.WebImage;
import com.selbemex.view.ui.smartimage.WebImageCache;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.wowsai.crafter4Android.qz.R;

/**
 * 设置页面
 */
public class ActivityCrafterSetting extends BaseActivity {
	private SmartImageView siv_header; // 头像
	private ImageView iv_back;
	private TextView top_title; // top
	private Intent intent;
	private WebImageCache webImageCache;
	private Button btn_logout; // 退出按钮
	private RelativeLayout rl_userInfo; // 用户头像区域
	private ImageView imgVip;
	private TextView tv_userName; // 用户名称
	private ToggleButton tb_pushControl; // 推送控制
	private Button bt_share; // 分享
	private Button bt_clearCache; // 清除缓存
	private Button bt_aboutUs; // 关于我们
	private Button bt_markToCommon; // 去商城评论
	private Button bt_lookfor_friends; // 找朋友/邀请朋友
	private Button bt_modify_password; // 修改密码
	private Button bt_feedback; // 意见反馈
	private Button bt_version;
	private LinearLayout ll_mine_level; // 用户等级
	private LinearLayout ll_setting_buyer;//作为买家时显示
	private LinearLayout ll_setting_seller;//作为卖家时显示
	private ImageView img_mine_level;
	/**
	 * Lazily opened "moblie" preferences that hold the crafter_push flag; the toggle listener and
	 * setListener each create it on first use.
	 */
	private SharedPreferences mobileSp; // 其他
	private LinearLayout ll_setting_logout_modify_frame;

	private static final int EXIT_SUCCESS = 0;
	protected static final int EXIT_FAIL = 1;

	/**
	 * Logout response copied from the engine in onPostExecute just before EXIT_SUCCESS is posted;
	 * the handler reads it on the same main thread and treats null as a failure that only closes
	 * the dialog.
	 */
	private CommonResp logOutResp;

	private String TAG = "ActivityCrafterSetting";

	/**
	 * Receives the logout result. EXIT_SUCCESS with a true status resets the UI and the stored
	 * login; a false status either opens login or toasts the server message; EXIT_FAIL shows a
	 * network toast.
	 */
	private Handler handler = new Handler() {
		private SharedPreferences sp;
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case EXIT_SUCCESS:

				if (logOutResp != null) {
					if (logOutResp.isStatus()) {

						// Clears the shared HTTP client's cookie store as the first step of a
						// confirmed logout, before the stored login is wiped.
						HttpClientAdapter.clearCookieStore();

						//更改UI
						ll_mine_level.setVisibility(View.GONE);
						ll_setting_buyer.setVisibility(View.GONE);
						ll_setting_seller.setVisibility(View.GONE);
						ll_setting_logout_modify_frame.setVisibility(View.GONE);
						//头像恢复成默认头像
						siv_header.setImageResource(R.drawable.header_defaut_circle);
						imgVip.setVisibility(View.INVISIBLE);
						tv_userName.setText("未登录");
						// The "user" preferences are opened on the first logout and reused by this
						// handler afterwards.
						if(sp==null) sp=context.getSharedPreferences("user", MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.remove("userId");
						edit.remove("noReadCount"); // 未读消息数

						// Which keys are removed depends on the login type: 104 drops username,
						// password and key, every other type drops the third-party profile and its
						// per-type key, e.g. type 100 removes "theKey100".
						if(GloableParams.loginType==104){
							edit.remove("username");
							edit.remove("password");
							edit.remove("theKey");
							edit.remove("userPic");
						}else{
							edit.remove("open_uid");
							edit.remove("open_type");
							edit.remove("email");
							edit.remove("user_name");
							edit.remove("sex");
							edit.remove("userPic");
							edit.remove("theKey"+GloableParams.loginType);
						}
						// 99 is stored as the login type after logout; commit finishes writing
						// before the broadcast below is sent.
						edit.putInt("loginType", 99);
						edit.commit();

						// Type 104 closes the dialog here; third-party types leave it open until
						// deleteOauth reports completion.
						if(GloableParams.loginType==104){
							PromptManager.closeProgressDialog();
							//发送退出登录广播
							BroadcastUtils.sendLogOutBroad(context);
						}else{
							SHARE_MEDIA platform=null;
							// Maps 100 to 103 onto Sina, Tencent, QQ and Douban; any other non-104
							// type leaves platform null, and null is passed to deleteOauth.
							if(GloableParams.loginType==100){
								platform = SHARE_MEDIA.SINA;
							}else if(GloableParams.loginType==101){
								platform = SHARE_MEDIA.TENCENT;
							}else if(GloableParams.loginType==102){
								platform = SHARE_MEDIA.QQ;
							}else if(GloableParams.loginType==103){
								platform = SHARE_MEDIA.DOUBAN;
							}
							//清除第三方登录信息
							deleteOauth(platform);
							//发送退出登录广播
							BroadcastUtils.sendLogOutBroad(context);
						}

					} else {
						// A "未登录" message sends the user to the login screen instead of being
						// shown as a toast.
						if ("未登录".equals(logOutResp.getMsg())) {
							Login.gotoLogin((Activity) context, true);
						} else {
							Utils.showToastReal(context, logOutResp.getMsg(), 0);
						}
						PromptManager.closeProgressDialog();
					}

				} else {
					PromptManager.closeProgressDialog();
				}

				break;

			// Posted when requestUser returns false.
			case EXIT_FAIL:
				Utils.showToast(context, getString(R.string.net_not_good),
						Toast.LENGTH_SHORT);
				PromptManager.closeProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_setting_new);

	}

	/*--------------------------------分享部分--------------------------*/
	/** 用户登出操作 清除用户资料缓存 */
	private void deleteOauth(SHARE_MEDIA platform) {

		// Removes the stored authorization for the given platform; onComplete closes the logout
		// progress dialog whatever the status.
		mController.deleteOauth(context, platform,
				new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(int status, SocializeEntity entity) {
				PromptManager.closeProgressDialog();
			}
		});
	}
	//添加分享
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	/**
	 * Registers the Sina and QZone SSO handlers and a Sina follow target, then fills the user
	 * panel. The online branch reads userSimpleInfo, so it requires that to be set whenever
	 * isOnLine is true; the offline branch shows the default avatar and hides the level, order and
	 * logout areas.
	 */
	@Override
	protected void initData() {

		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		SocializeConfig config = mController.getConfig();
		// 添加关注平台
		config.addFollow(SHARE_MEDIA.SINA, "YOUR_WEIBO_FOLLOW_UID");

		// 增加授权关注监听器
		config.setOauthDialogFollowListener(new SocializeListeners.MulStatusListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(MultiStatus arg0, int arg1, SocializeEntity arg2) {
			}

		});
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));// 配置QZone SSO_Handler

		// 更改UI
		if (GloableParams.isOnLine()) {
			ll_setting_logout_modify_frame.setVisibility(View.VISIBLE);
			siv_header.setImageUrl(GloableParams.userSimpleInfo.getFace_pic(),
					ImageLoaderUtil.getCircleHeaderOption(100));
			// The VIP badge shows only when getHand_daren equals "1"; INVISIBLE keeps its space in
			// the layout.
			imgVip.setVisibility("1".equals(GloableParams.userSimpleInfo.getHand_daren())?View.VISIBLE:View.INVISIBLE);

			tv_userName.setText(GloableParams.userSimpleInfo.getUsername());
			ll_mine_level.setVisibility(View.VISIBLE);
			ll_setting_buyer.setVisibility(View.GONE);
			if("1".equals(GloableParams.userSimpleInfo.getBusiness())){
				ll_setting_seller.setVisibility(View.GONE);
			}else{
				ll_setting_seller.setVisibility(View.GONE);
			}

			img_mine_level.setImageResource(Utils
					.getUserLevelRes(GloableParams.userSimpleInfo.getLevel()));
		} else {
			siv_header.setImageResource(R.drawable.header_defaut_circle);
			imgVip.setVisibility(View.INVISIBLE);
			tv_userName.setText("未登录");
			ll_mine_level.setVisibility(View.GONE);
			ll_setting_buyer.setVisibility(View.GONE);
			ll_setting_seller.setVisibility(View.GONE);
			// INVISIBLE keeps the logout frame's space here, while a completed logout hides it
			// with GONE.
			ll_setting_logout_modify_frame.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageView) findViewById(R.id.top_image_left);
		iv_back.setVisibility(View.VISIBLE);
		btn_logout = (Button) findViewById(R.id.setting_btn_logout);
		top_title = (TextView) findViewById(R.id.tv_top_common_title);
		top_title.setText(R.string.crafter_setting);

	}

	@Override
	protected void initView() {
		rl_userInfo = (RelativeLayout) findViewById(R.id.rl_setting_userinfo);
		tb_pushControl = (ToggleButton) findViewById(R.id.tb_pushControl);
		bt_share = (Button) findViewById(R.id.bt_share_setting);
		imgVip  = (ImageView) rl_userInfo.findViewById(R.id.img_vip);
		siv_header = (SmartImageView) rl_userInfo.findViewById(R.id.siv_setting_header);
		tv_userName = (TextView) rl_userInfo.findViewById(R.id.tv_setting_username);

		bt_clearCache = (Button) findViewById(R.id.bt_crafter_clear_pic_cache);
		bt_markToCommon = (Button) findViewById(R.id.bt_crafter_good_common);
		bt_aboutUs = (Button) findViewById(R.id.bt_crafter_about_me);
		bt_feedback = (Button) findViewById(R.id.bt_crafter_feedback);
		ll_setting_logout_modify_frame = (LinearLayout) findViewById(R.id.setting_logout_modify_frame);
		bt_lookfor_friends = (Button) findViewById(R.id.bt_lookfor_friends);
		bt_modify_password = (Button) findViewById(R.id.bt_modify_password);
		ll_mine_level = (LinearLayout) findViewById(R.id.ll_mine_level);
		img_mine_level = (ImageView) findViewById(R.id.img_mine_level);
		bt_version =  (Button) findViewById(R.id.bt_crafter_version);
		// The version label is set once here and is not refreshed in onResume.
		bt_version.setText("当前版本：V "+Utils.getAppVersionName(context));
		ll_setting_buyer=(LinearLayout) findViewById(R.id.ll_setting_buyer);
		ll_setting_seller=(LinearLayout) findViewById(R.id.ll_setting_seller);
		
	}

	@Override
	protected void layout() {

	}

	/**
	 * Every clickable view routes to onClick; the push toggle gets its own listener, attached
	 * before its stored state is applied.
	 */
	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		rl_userInfo.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		bt_clearCache.setOnClickListener(this);
		bt_aboutUs.setOnClickListener(this);
		bt_feedback.setOnClickListener(this);
		bt_markToCommon.setOnClickListener(this);
		bt_lookfor_friends.setOnClickListener(this);
		bt_modify_password.setOnClickListener(this);
		ll_mine_level.setOnClickListener(this);
		ll_setting_buyer.setOnClickListener(this);
		ll_setting_seller.setOnClickListener(this);

		/*--------------------------推送控制----------------------------*/
		tb_pushControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Setting the same state again does not re-enter this listener, since
				// CompoundButton only notifies on a change.
				tb_pushControl.setChecked(isChecked);//是否有效
				//设置背景
				tb_pushControl.setBackgroundResource(isChecked?R.drawable.crafter_push_on:R.drawable.crafter_push_off);
				if(mobileSp==null){
					mobileSp=context.getSharedPreferences("moblie", MODE_PRIVATE);
				}
				SharedPreferences.Editor edit = mobileSp.edit();
				edit.putBoolean("crafter_push", isChecked);
				edit.commit();
			}
		});
		// Applying the stored flag (default true) after attaching the listener makes the listener
		// run whenever this changes the state: with no stored value an unchecked toggle turns on,
		// gets the on background and writes true back. When the stored value equals the layout's
		// initial state, nothing changes and the background stays as the layout sets it.
		if(mobileSp==null) mobileSp=context.getSharedPreferences("moblie", MODE_PRIVATE);
		tb_pushControl.setChecked(mobileSp.getBoolean("crafter_push", true));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:// 头部返回键
			finish();
			break;

		case R.id.rl_setting_userinfo:// 基本资料
			if (GloableParams.isOnLine()) {
				Intent intent = new Intent(context , ActivityEditUserInfo.class);
				ActivityHandover.startActivity(this, intent);
			} else {
				Login.gotoLogin(this, false);
			}
			break;
		case R.id.bt_share_setting:// 分享
			//默认关闭腾讯微博分享
			mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
			mController.openUserCenter(context, 16);
			break;
		case R.id.bt_crafter_clear_pic_cache:// 清除缓存
			//清除缓存
			webImageCache = WebImage.webImageCache;
			PromptManager.showProgressDialog(context, "清除缓存...", null);
			new AsyncTask<Void, Void, Boolean>(){
				@Override
				protected Boolean   doInBackground(Void... params) {
					// The static WebImage cache may not exist yet, and the ImageLoader calls are
					// skipped when it was never initialized.
					if(webImageCache != null) {
						webImageCache.clear(); // 清除新加的缓存（注意和下面清除功能有区别）
					}
					if(ImageLoader.getInstance().isInited()){
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();
					}
					return true;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					PromptManager.closeProgressDialog();
					Utils.showToastReal(context, "清除缓存成功", Toast.LENGTH_SHORT);
				}
			}.execute();
			break;
		case R.id.bt_crafter_good_common:// 去商城评论
			// Any exception from starting the store intent is caught and ignored, so the click
			// then does nothing.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				ActivityHandover.startActivity(this, intent);
			} catch (Exception e) {
			}
			break;

		case R.id.bt_crafter_feedback:// 意见反馈
			FeedbackAgent agent = new FeedbackAgent(context);
			agent.startFeedbackActivity();
			break;

		case R.id.bt_crafter_about_me:// 关于我们
			Intent intent = new Intent(context,ActivityReadMe.class);
			ActivityHandover.startActivity(this, intent);
			break;
			
		case R.id.ll_mine_level: // 我的等级
			// intent here is the local declared in the about-us case, whose scope covers the rest
			// of the switch.
			intent = new Intent(context , ActivityAboutUserLevel.class);
			intent.putExtra("is_myself", true);
			ActivityHandover.startActivity((Activity) context, intent);
			break;
			
		case R.id.ll_setting_buyer:
			intent = new Intent(context, ActivityOrderList.class);
			intent.putExtra("buyer_or_seller", true);
			ActivityHandover.startActivity(this, intent);
			break;
		case R.id.ll_setting_seller:
			intent = new Intent(this, ActivityOrderMyOrders.class);
			startActivity(intent);
			break;
			
		case R.id.bt_lookfor_friends: // 找朋友
			if (GloableParams.isOnLine()) {
				intent = new Intent(context, ActivityPlatFriends.class);
				intent.putExtra("loginType", GloableParams.loginType);
				ActivityHandover.startActivity(this, intent);
			} else {
				Login.gotoLogin((Activity) context, false);
			}
			break;

		case R.id.bt_modify_password: // 修改密码
			intent = new Intent(context, ActivitySettingModifyPassword.class);
			ActivityHandover.startActivity(this, intent);
			break;

		case R.id.setting_btn_logout: // 退出登录
			// Without a network the request is not sent and no dialog opens.
			if(!NetUtil.cheackNet(context)){
				Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
				return;
			}

			String url = "http://www.crafts.example/index.php?m=Mobq_member&a=loginOut&name=sampleuser";

			// The task is created and started before the dialog, so runningTask is already set
			// when it is handed to showProgressDialog.
			AsynFillData(url);
			PromptManager.showProgressDialog(context, "正在退出登录...", runningTask);

			break;

		default:
			break;
		}
	}

	/**
	 * The current logout request, kept so stopTask can cancel it; only stopTask clears it.
	 */
	private BaseActivity.MyHttpTask<String, Boolean> runningTask;
	private void AsynFillData(String url) {
		// userEngine is a field of the task so onPostExecute reads the response from the same
		// engine that made the request in doInBackground.
		runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0]);
			}

			protected void onPostExecute(Boolean result) {
				// A true result forwards the engine's logout response to the handler; false posts
				// EXIT_FAIL, and both paths go through the handler on the main thread.
				if(result){
					logOutResp = userEngine.getLogOutResp();
					handler.sendEmptyMessage(EXIT_SUCCESS);
				}else{
					handler.sendEmptyMessage(EXIT_FAIL);
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	/**
	 * 根据requestCode获取对应的SsoHandler
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// The SSO handler registered for this requestCode, if any, receives the result to finish a
		// Sina or QZone authorization; other request codes are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		// 更改UI
		if (GloableParams.isOnLine()) {
			ll_setting_logout_modify_frame.setVisibility(View.VISIBLE);
			siv_header.setImageUrl(GloableParams.userSimpleInfo.getFace_pic(),
					ImageLoaderUtil.getCircleHeaderOption(100));
			imgVip.setVisibility("1".equals(GloableParams.userSimpleInfo.getHand_daren())?View.VISIBLE:View.INVISIBLE);
			
			tv_userName.setText(GloableParams.userSimpleInfo.getUsername());
			ll_mine_level.setVisibility(View.VISIBLE);
			ll_setting_buyer.setVisibility(View.GONE);
			if("1".equals(GloableParams.userSimpleInfo.getBusiness())){
				ll_setting_seller.setVisibility(View.GONE);
			}else{
				ll_setting_seller.setVisibility(View.GONE);
			}

			img_mine_level.setImageResource(Utils
					.getUserLevelRes(GloableParams.userSimpleInfo.getLevel()));
		} else {
			siv_header.setImageResource(R.drawable.header_defaut_circle);
			imgVip.setVisibility(View.INVISIBLE);
			tv_userName.setText("未登录");
			ll_mine_level.setVisibility(View.GONE);
			ll_setting_buyer.setVisibility(View.GONE);
			ll_setting_seller.setVisibility(View.GONE);
			ll_setting_logout_modify_frame.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	@Override
	public void stopTask() {
		// Cancels the logout task with interruption and drops the reference, so a second call does
		// nothing.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
		
	}
}
