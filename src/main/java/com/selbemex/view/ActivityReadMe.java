/*
 * Static about screen that shows the app's version name and closes from the back icon.
 */
package com.selbemex.view;

import android.view.View;
import android.widget.TextView;

import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

/**
 * 关于我们
 */
public class ActivityReadMe extends BaseActivity {

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_readme);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_top_common_title)).setText("关于我们");
	}

	@Override
	protected void initView() {
	}

	/**
	 * The version label is built at runtime from the installed version name, prefixed with "V "
	 * and no build step or extra text.
	 */
	@Override
	protected void initData() {
		((TextView) findViewById(R.id.tv_readme_version)).setText("V " + Utils.getAppVersionName(context));
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_image_left) {
			finish();
		}
	}

	@Override
	protected void stopTask() {
	}
}
