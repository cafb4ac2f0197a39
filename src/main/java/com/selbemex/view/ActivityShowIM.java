/*
 * Full-screen pager of gesture-zoomable images loaded from a list of URLs passed in the intent,
 * opening at the "index" extra. Each page is inflated on demand, and its image is fetched through
 * the shared Universal Image Loader instance with a spinner shown until loading ends. A default
 * picture replaces the image when loading fails or is cancelled. Pressing back returns RESULT_OK
 * with the 1-based number of the page being shown.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;
import com.selbemex.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.List;

public class ActivityShowIM extends Activity {

	private ViewPager mViewPager = null;
	private List<String> mImgUrls = null;
	/**
	 * Zero-based page to open, set from the "index" extra before the pager exists.
	 */
	private int mCurrentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crafter_activity_show_im);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		Intent intent = getIntent();
		mCurrentIndex = intent.getIntExtra("index", 0);
		// May be null when the extra is absent; the adapter then reports zero pages.
		mImgUrls = intent.getStringArrayListExtra("imageUrl");

		mViewPager = (ViewPager) findViewById(R.id.pager_activity_show_im);
		mViewPager.setAdapter(new MyAdapter(this, mImgUrls));
		// Applied after setAdapter, since the pager needs its pages before it can move to the
		// index.
		mViewPager.setCurrentItem(mCurrentIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getCanonicalName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getCanonicalName());
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// guideStep is 1-based: with the third image shown, getCurrentItem() is 2 and the
			// caller gets 3.
			intent.putExtra("guideStep", mViewPager.getCurrentItem() + 1);
			setResult(RESULT_OK, intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyAdapter extends PagerAdapter {

		private List<String> urls = null;
		private Context context = null;

		public MyAdapter(Context ctx, List<String> imageUrls) {
			context = ctx;
			urls = imageUrls;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the pager can be built even without the extra.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent; the view is attached to the container below and removed
			// again in destroyItem.
			View content = LayoutInflater.from(context).inflate(R.layout.crafter_standard_image, null);
			final GestureImageView viewStep = (GestureImageView) content.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) content.findViewById(R.id.loading);
			ImageLoader imageLoader = ImageLoaderUtil.getImageLoader(context);
			imageLoader.displayImage(urls.get(position), viewStep, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					// On failure or cancel the spinner is hidden and a default drawable stands in
					// for the missing image.
					viewStep.setImageResource(R.drawable.image_guidestep_defult);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					spinner.setVisibility(View.GONE);
					viewStep.setImageResource(R.drawable.image_guidestep_defult);
				}
			});
			container.addView(content);
			return content;
		}
	}
}
