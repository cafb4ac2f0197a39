/*
 * Message center with three swipeable pages: private letters, comments and replies. The pages are
 * built once in initView, started there and attached by the pager adapter, and each loads data
 * only on first display, tracked in loaded. Tab labels show unread counts from GloableParams and
 * refresh on resume and whenever a registered broadcast arrives. The opening page comes from the
 * notification_type extra, both at creation and in onNewIntent.
 */
package com.selbemex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbemex.GloableParams;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.page.BasePage;
import com.selbemex.view.page.PageCommonet;
import com.selbemex.view.page.PagePersonalLetter;
import com.wowsai.crafter4Android.qz.R;

/**
 * 消息中心：私信、评论、回复三个页面
 */
public class ActivityNotificaiton extends BaseActivity {
	/** 通知类型(个推)：0私信 2评论 3回复 */
	private static final int TYPE_LETTER = 0;
	/**
	 * getPageByType maps push type 2 to page 1 and type 3 to page 2. Any other value, including
	 * the letter type 0, opens page 0.
	 */
	private static final int TYPE_COMMENT = 2;
	private static final int TYPE_REPLY = 3;

	/**
	 * Page count. It sizes loaded and the adapter and sets the off-screen limit.
	 */
	private final int TOTAL_COUNT = 3;
	private RadioGroup mRadioGroup;
	private RadioButton rb_letter, rb_comment, rb_reply;
	private ViewPager vp_notification;
	private BasePage[] pages;
	/** 页面是否已加载过数据 */
	private boolean[] loaded = new boolean[TOTAL_COUNT];
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private NotificationBroadCastReceiver notifiReceiver;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_notification);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_top_common_title)).setText("消息");
	}

	@Override
	protected void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_notification);
		rb_letter = (RadioButton) findViewById(R.id.rbtn_notification_letter);
		rb_comment = (RadioButton) findViewById(R.id.rbtn_notification_comment);
		rb_reply = (RadioButton) findViewById(R.id.rbtn_notification_reply);
		vp_notification = (ViewPager) findViewById(R.id.vp_notification);
		pages = new BasePage[] {
				new PagePersonalLetter(this, R.layout.crafter_notification_list),
				new PageCommonet(this, R.layout.crafter_notification_list,
						"http://www.handcraft.example/index.php?m=Mobq_notice&a=comment"),
				new PageCommonet(this, R.layout.crafter_notification_list,
						"http://www.handcraft.example/index.php?m=Mobq_notice&a=reply") };
		// Each page is started before the adapter can add it to the pager.
		for (BasePage page : pages) {
			page.onStart();
		}
		vp_notification.setAdapter(new NotificationAdapter());
		// With a limit of 3, no page is torn down while swiping, so loaded content stays in place.
		vp_notification.setOffscreenPageLimit(TOTAL_COUNT);
	}

	@Override
	protected void initData() {
		notifiReceiver = new NotificationBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selbemex.BroadCastAction.GETUI_ACTION");
		filter.addAction("com.selbemex.BroadCastAction.LETTERS_DATA_UPDATE");
		registerReceiver(notifiReceiver, filter);
		initTitleData();
		showPage(getPageByType(getIntent()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showPage(getPageByType(intent));
	}

	/**
	 * 推送的notification_type对应的页面，默认私信
	 */
	private int getPageByType(Intent intent) {
		// A missing extra counts as TYPE_LETTER.
		switch (intent.getIntExtra("notification_type", TYPE_LETTER)) {
		case TYPE_COMMENT:
			return 1;
		case TYPE_REPLY:
			return 2;
		default:
			return 0;
		}
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		rb_letter.setOnClickListener(this);
		rb_comment.setOnClickListener(this);
		rb_reply.setOnClickListener(this);
		vp_notification.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			judgeFinish();
			break;
		case R.id.rbtn_notification_letter:
			showPage(0);
			break;
		case R.id.rbtn_notification_comment:
			showPage(1);
			break;
		case R.id.rbtn_notification_reply:
			showPage(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换到某页，第一次显示时加载数据
	 */
	private void showPage(int position) {
		// setCurrentItem triggers onPageSelected, which calls showPage again with the same
		// position. This guard ends that second call instead of setting the item again.
		if (vp_notification.getCurrentItem() != position) {
			vp_notification.setCurrentItem(position);
		}
		// The radio buttons must be the group's only children, in page order, because child i is
		// matched to page i.
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
			rb.setChecked(i == position);
			rb.setTextColor(i == position ? 0xFFFF7A4F : 0xFF666666);
		}
		// Loads only on the first visit; later visits show the already loaded page without a new
		// request.
		if (!loaded[position]) {
			loaded[position] = true;
			pages[position].onLoadData();
		}
	}

	/**
	 * 按GloableParams中的未读数更新各页标签
	 */
	public void initTitleData() {
		rb_letter.setText(label("私信", GloableParams.noReadCountLetter));
		rb_comment.setText(label("评论", GloableParams.noReadCountCom));
		rb_reply.setText(label("回复", GloableParams.noReadCountReply));
	}

	private String label(String name, int count) {
		// Three unread letters give "私信(3)"; zero or a negative count gives the plain name.
		return count > 0 ? name + "(" + count + ")" : name;
	}

	@Override
	protected void onResume() {
		// Unread counts may change while another screen is in front.
		initTitleData();
		super.onResume();
	}

	@Override
	protected void stopTask() {
		// Pages are torn down here, not in destroyItem, which only detaches their views.
		for (BasePage page : pages) {
			page.onDestory();
		}
	}

	@Override
	protected void onDestroy() {
		if (notifiReceiver != null) {
			unregisterReceiver(notifiReceiver);
		}
		super.onDestroy();
	}

	private class NotificationAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return TOTAL_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the existing page view. Pages are never recreated, so the page object itself is
			// the key that isViewFromObject matches.
			container.addView(pages[position]);
			return pages[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 个推消息和私信阅读后刷新未读数
	 */
	private class NotificationBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initTitleData();
		}
	}
}
