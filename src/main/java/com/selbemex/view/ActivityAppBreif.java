package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbemex.util.ActivityHandover;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * APP简介类
 * 
 * 
 */
public class ActivityAppBreif extends BaseActivity {

	/**
	 * Guide pager: every page but the last is a plain image, and the last one carries the button
	 * into the main screen.
	 */
	private ViewPager vp_appBreif;
	private List<View> breifPages;

	/** 引导界面资源 */
	private final int[] GUIDANCE_RESOURCE_ID = { R.drawable.crafter_guidance1,
			R.drawable.crafter_guidance2, R.drawable.crafter_guidance3,R.drawable.crafter_guidance4};

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_appbreif);
	}

	@Override
	protected void initView() {
		vp_appBreif = (ViewPager) findViewById(R.id.vp_appbreif);
	}

	@Override
	protected void initData() {

		breifPages = new ArrayList<View>();

		for (int i = 0; i < GUIDANCE_RESOURCE_ID.length; i++) {
			View view;

			// The last resource goes into the inflated layout with the end button. With a single
			// resource, that layout would be the only page.
			if (i != GUIDANCE_RESOURCE_ID.length - 1) {// 非最后一页
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageResource(GUIDANCE_RESOURCE_ID[i]);
				view = iv;
			} else {

				view = View.inflate(context,
						R.layout.crafter_appbreif_last, null);
				ImageView iv_last = (ImageView) view
						.findViewById(R.id.iv_appbreif_last);
				iv_last.setImageResource(GUIDANCE_RESOURCE_ID[i]);
				view.findViewById(R.id.bt_appbreif_end).setOnClickListener(this);
			}

			breifPages.add(view);
		}

		vp_appBreif.setAdapter(new GuidanceAdapter(breifPages));
	}

	private class GuidanceAdapter extends PagerAdapter {

		private List<View> breifPages;

		public GuidanceAdapter(List<View> breifPages) {
			this.breifPages = breifPages;
		}

		@Override
		public int getCount() {
			return breifPages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A view can have only one parent, so destroyItem must remove it before it is added
			// again.
			container.addView(breifPages.get(position));
			return breifPages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(breifPages.get(position));
		}

	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_appbreif_end:// 跳入主程序
			// finish() keeps this guide out of the back stack once the main screen opens.
			ActivityHandover.startActivity((Activity)context, new Intent(context, FragmentsController.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void stopTask() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the end button is the only way on from the guide.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (breifPages != null) {
			breifPages.clear();
		}
		super.onDestroy();

	}

}
