/*
 * Builds the side menu that switches the main content module and opens the personal page, the
 * message centre and the activity feed. BaseFragment drives the hooks: initView finds the header
 * and badge views, initData registers a receiver and fills them, and setListener sends every
 * clickable row to onClick. updateUserView and clearNotiView redraw the user row and the two
 * badges from GloableParams on the first data load, on each resume and on each accepted broadcast.
 * onClick casts the host activity to FragmentsController, so the fragment has to be attached to
 * that activity.
 */
package com.selbemex.view.mainmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.GloableParams;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.view.ActivityActivity;
import com.selbemex.view.ActivityNotificaiton;
import com.selbemex.view.ActivityPersonal;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

/**
 * 左侧滑动菜单：切换主模块，进入消息中心、动态和个人主页
 */
public class MenuFragment extends BaseFragment {

	/** 模块编号，与FragmentsController.currentModule对应，首页为1 */
	private static final int MODULE_HOME = 1;
	/**
	 * Each click case passes one of these numbers to switchContent as its second argument,
	 * together with a newly created fragment.
	 */
	private static final int MODULE_GUIDE = 2;
	private static final int MODULE_TOPIC = 3;
	private static final int MODULE_EVENT = 4;
	private static final int MODULE_APPS = 5;

	private SmartImageView siv_header;// 头像
	private ImageView img_vip;
	private TextView tv_userName;// 用户名
	private TextView tv_notiCount;// 消息未读数(私信+评论+回复)
	private TextView tv_activityCount;// 动态未读数(@我的)
	/**
	 * Created in initData, then unregistered and set to null in onDestroy. The null check there
	 * keeps a second onDestroy, or one before initData, from unregistering it again.
	 */
	private MenuBroadCastReceiver menuReceiver;

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_menu_fragment, null);
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initView() {
		siv_header = (SmartImageView) findViewById(R.id.siv_menu_header);
		img_vip = (ImageView) findViewById(R.id.img_menu_vip);
		tv_userName = (TextView) findViewById(R.id.tv_menu_username);
		tv_notiCount = (TextView) findViewById(R.id.tv_menu_notification_count);
		tv_activityCount = (TextView) findViewById(R.id.tv_menu_activity_count);
	}

	@Override
	protected void initData() {
		// 登录、退出、资料更新和个推消息都会刷新用户栏和未读数
		menuReceiver = new MenuBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selbemex.BroadCastAction.LOGIN_ACTION");
		filter.addAction("com.selbemex.BroadCastAction.LOGOUT_ACTION");
		filter.addAction("com.selbemex.BroadCastAction.USERINFO_UPDATE");
		filter.addAction("com.selbemex.BroadCastAction.GETUI_ACTION");
		// Only intents whose action matches one of the four exact strings above reach the
		// receiver. This registration is paired with the unregister in onDestroy.
		context.registerReceiver(menuReceiver, filter);
		// Both views are filled here once, so the menu is correct before any broadcast arrives.
		updateUserView();
		clearNotiView();
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.rl_menu_user).setOnClickListener(this);
		findViewById(R.id.tv_menu_home).setOnClickListener(this);
		findViewById(R.id.tv_menu_guide).setOnClickListener(this);
		findViewById(R.id.tv_menu_topic).setOnClickListener(this);
		findViewById(R.id.tv_menu_event).setOnClickListener(this);
		findViewById(R.id.rl_menu_notification).setOnClickListener(this);
		findViewById(R.id.rl_menu_activity).setOnClickListener(this);
		findViewById(R.id.tv_menu_apps).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case except default uses the controller, either to switch content or as the
		// activity that starts the next screen.
		FragmentsController controller = (FragmentsController) getActivity();
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_menu_user:// 自己的主页，未登录时去登录
			// Only an online user opens the personal page. Otherwise the login screen is started,
			// with false as the second argument.
			if (GloableParams.isOnLine()) {
				intent = new Intent(context, ActivityPersonal.class);
				ActivityHandover.startActivity(controller, intent);
			} else {
				Login.gotoLogin(controller, false);
			}
			break;
		case R.id.tv_menu_home:
			controller.switchContent(new FragmentDefaultHome(), MODULE_HOME);
			break;
		case R.id.tv_menu_guide:
			controller.switchContent(new FragmentGuideHome(), MODULE_GUIDE);
			break;
		case R.id.tv_menu_topic:
			controller.switchContent(new FragmentTopic(), MODULE_TOPIC);
			break;
		case R.id.tv_menu_event:
			controller.switchContent(new FragmentActivityList(), MODULE_EVENT);
			break;
		case R.id.tv_menu_apps:
			controller.switchContent(new FragmentAppShare(), MODULE_APPS);
			break;
		case R.id.rl_menu_notification:// 消息中心需要登录
			if (GloableParams.isOnLine()) {
				intent = new Intent(context, ActivityNotificaiton.class);
				ActivityHandover.startActivity(controller, intent);
			} else {
				Login.gotoLogin(controller, false);
			}
			break;
		case R.id.rl_menu_activity:
			// Unlike the user and message rows, the activity feed opens without a login check.
			intent = new Intent(context, ActivityActivity.class);
			ActivityHandover.startActivity(controller, intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 用户栏：在线显示头像和昵称，否则显示默认头像和"登录/注册"
	 */
	private void updateUserView() {
		if (GloableParams.isOnLine()) {
			siv_header.setImageUrl(GloableParams.userSimpleInfo.getFace_pic(),
					ImageLoaderUtil.getCircleHeaderOption(100));
			// The VIP mark shows only when getHand_daren() equals the string "1". Any other value
			// hides it, including null, because "1".equals(null) is false.
			img_vip.setVisibility("1".equals(GloableParams.userSimpleInfo.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
			tv_userName.setText(GloableParams.userSimpleInfo.getUsername());
		} else {
			siv_header.setImageResource(R.drawable.header_defaut_circle);
			img_vip.setVisibility(View.INVISIBLE);
			tv_userName.setText("登录/注册");
		}
	}

	/**
	 * 按GloableParams中的未读数重置菜单上的提示，为0或未登录时隐藏
	 */
	public void clearNotiView() {
		// Returns early if called before initView has set the badge views, for example by the
		// receiver or an outside caller.
		if (tv_notiCount == null) {
			return;
		}
		int notiCount = 0;
		int meCount = 0;
		// Offline users get zero for both badges, and setBadge turns zero into GONE, so counts
		// left over from a previous login are hidden.
		if (GloableParams.isOnLine()) {
			// The message badge adds three unread counters. For example, 2 letters, 5 comments and
			// 0 replies show as 7.
			notiCount = GloableParams.noReadCountLetter + GloableParams.noReadCountCom
					+ GloableParams.noReadCountReply;
			meCount = GloableParams.noReadCountMe;
		}
		setBadge(tv_notiCount, notiCount);
		setBadge(tv_activityCount, meCount);
	}

	private void setBadge(TextView badge, int count) {
		if (count > 0) {
			// The text is capped: 150 shows as 99+, while 99 shows as 99. A count of zero or less
			// hides the badge with GONE, so it takes up no space.
			badge.setText(count > 99 ? "99+" : String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onfragResume() {
		// 从消息中心等页面返回时未读数可能已清零
		updateUserView();
		clearNotiView();
	}

	@Override
	public void onfragPause() {
	}

	@Override
	protected void stopTask() {
	}

	@Override
	public void onDestroy() {
		if (menuReceiver != null) {
			context.unregisterReceiver(menuReceiver);
			menuReceiver = null;
		}
		super.onDestroy();
	}

	private class MenuBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once the fragment is no longer attached to an activity, the broadcast is ignored.
			if (getActivity() == null) {
				return;
			}
			updateUserView();
			clearNotiView();
		}
	}
}
