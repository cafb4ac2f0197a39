package com.selbemex.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.GloableParams;
import com.selbemex.engine.UserEngine;
import com.selbemex.pbean.User;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

/**
 * Shows the user's level from the cached GloableParams.userSimpleInfo first, then asks the server
 * and writes differ, hand_daren and level back into that shared object.
 */
public class ActivityAboutUserLevel extends BaseActivity {

	private ImageView img_back;
	private TextView tv_title;
	private SmartImageView img_level_present;
	private ImageView img_vip;
	private ImageView img_level;
	private SmartImageView siv_user_pic;
	private TextView tv_score;
	private TextView tv_user_name;
	private User userLevelInfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_image_left:
				finish();    // 返回按钮
				break;
		}
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.about_personal_level);
	}

	@Override
	protected void initView() {
		img_level_present = (SmartImageView) findViewById(R.id.img_level_present);
		// Width and height are both winWidth, so the picture is square: a 720 px wide window gives
		// a 720×720 view. The params type must match the parent layout.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(winWidth, winWidth);
		img_level_present.setLayoutParams(ll);
		img_level_present.setImageUrl("drawable://2130837872");
		img_vip = (ImageView) findViewById(R.id.img_vip);
		img_level = (ImageView) findViewById(R.id.img_level);
		siv_user_pic = (SmartImageView) findViewById(R.id.siv_user_pic);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
	}

	@Override
	protected void initData() {
		// Needs img_vip, tv_score and the other views from initView, and tv_title from
		// initTitleView. GloableParams.userSimpleInfo must not be null, because updateUserLevel
		// reads from it directly.
		updateUserLevel(GloableParams.userSimpleInfo);
		tv_title.setText(R.string.title_user_level);
		AsynFillData("http://www.crafts.example/index.php?m=Mobq_User&a=level");
	}

	/**
	 * 等级数据更新UI
	 * @param user
	 */
	private void updateUserLevel(User user) {
		// Only the string "1" shows the badge. Null or any other value hides it.
		if ("1".equals(user.getHand_daren())) {
			img_vip.setVisibility(View.VISIBLE);
		} else {
			img_vip.setVisibility(View.GONE);
		}
		img_level.setImageResource(Utils.getUserLevelRes(user.getLevel()));
		siv_user_pic.setImageUrl(user.getFace_pic());
		String score = "您当前的成长值是???，升级还需???";
		// Both values must be non-empty. If either is missing, the whole "???" placeholder stays.
		if (!TextUtils.isEmpty(user.getScores()) && !TextUtils.isEmpty(user.getDiffer())) {
			score = "您当前的成长值是" + user.getScores() + "，升级还需" + user.getDiffer();
		}
		tv_score.setText(score);
		tv_user_name.setText(user.getUsername());
	}

	@Override
	protected void initTitleView() {
		img_back = (ImageView) findViewById(R.id.top_image_left);
		img_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_top_common_title);
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);     // 返回按钮
	}

	private MyHttpTask<String, Boolean> runningTaskGetUserLevel;

	private void AsynFillData(String url) {
		runningTaskGetUserLevel = new MyHttpTask<String, Boolean>() {
			private UserEngine userLevel;

			@Override
			protected Boolean doInBackground(String... params) {
				userLevel = BeanFactory.getImpl(UserEngine.class);
				return userLevel.requestUser(url);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (userLevel != null) {
						userLevelInfo = null;
					}
					userLevelInfo = userLevel.getUserLevel();
					// Only differ, hand_daren and level go back into the shared info. Scores,
					// face_pic and username in it stay as they were.
					if (userLevelInfo != null) {    // 同时更新了一些基本信息
						updateUserLevel(userLevelInfo);
						GloableParams.userSimpleInfo.setDiffer(userLevelInfo.getDiffer()); //升级差距
						GloableParams.userSimpleInfo.setHand_daren(userLevelInfo.getHand_daren()); //匠人
						GloableParams.userSimpleInfo.setLevel(userLevelInfo.getLevel()); //等级
					}
				}
				super.onPostExecute(result);
			}
		};
		runningTaskGetUserLevel.execute(url);
	}

	@Override
	protected void stopTask() {
		// Clearing the field makes a repeated call do nothing.
		if (runningTaskGetUserLevel != null && !runningTaskGetUserLevel.isCancelled()) {
			runningTaskGetUserLevel.cancel(true);
			runningTaskGetUserLevel = null;
		}
	}
}
