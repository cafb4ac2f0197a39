/*
 * Drives a step menu built from this view's children and keeps it in step with a ViewPager. Child
 * 0 holds a row of RelativeLayouts, each wrapping an ImageButton mark, and child 2 holds a row of
 * TextViews; item i of each row stands for page i. intMenuLinearLayout collects these views,
 * registers this class as the pager's page listener and wires clicks on marks and texts. A page
 * change restyles the marks and reports the index through OnMPageChangeListener. A click only
 * reports its index through OnMarkClickListener, leaving the page switch to the caller.
 */
package com.selbemex.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MenuCLinearLayout extends LinearLayout implements
		ViewPager.OnPageChangeListener {

	/**
	 * Index of the page whose mark is shown as selected.
	 */
	private int currentMenu;
	private int childCount;
	private LinearLayout ll_marks;
	private LinearLayout ll_texts;
	private OnMarkClickListener onMarkClickListener;
	private OnMPageChangeListener onMPageChangeListener;
	private ViewPager mViewPager;
	private ArrayList<ImageButton> ib_marks;
	private ArrayList<TextView> tv_contents;

	public MenuCLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuCLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuCLinearLayout(Context context) {
		super(context);
	}

	public void intMenuLinearLayout(final ViewPager viewPager) {
		// The order matters: setViewPager compares childCount with the adapter and the click
		// wiring loops over childCount, so the views must be collected first.
		computMenuChilds();//计算自定义布局中的子元素
		setViewPager(viewPager);//设置与viewPager关联
		setOnMenuClickListener();//设置每个菜单的点击监听
	}

	public void computMenuChilds() {
		ll_marks = (LinearLayout) getChildAt(0);
		// ll_texts and ll_contents are the same child, so the click targets and the styled texts
		// are the same TextViews.
		ll_texts = (LinearLayout) getChildAt(2);
		LinearLayout ll_contents = (LinearLayout) getChildAt(2);
		childCount = ll_marks.getChildCount();

		// A menu with no marks is rejected at once.
		if (childCount == 0) {
			throw new IllegalStateException(
					"MenuLinearLayout does not has any menu.");
		}
		ib_marks = new ArrayList<ImageButton>();
		tv_contents = new ArrayList<TextView>();
		for (int i = 0; i < childCount; i++) {
			// Each mark item must be a RelativeLayout whose first child is the ImageButton; any
			// other structure fails the cast.
			ib_marks.add((ImageButton) ((RelativeLayout) ll_marks.getChildAt(i)).getChildAt(0));
			tv_contents.add((TextView) ll_contents.getChildAt(i));
		}
		// Page 0 is taken as selected at the start.
		currentMenu = 0;
	}

	public void setViewPager(ViewPager viewPager) {

		// Passing the pager already attached does nothing; a different pager first takes the
		// listener off the old one.
		if (mViewPager != viewPager) {
			if (mViewPager != null) {
				mViewPager.setOnPageChangeListener(null);
			}
			final PagerAdapter adapter = viewPager.getAdapter();
			if (adapter == null) {
				throw new IllegalStateException(
						"ViewPager does not have adapter instance.");
			}

			// The pager must have exactly one page per mark.
			if (childCount != adapter.getCount()) {
				throw new IllegalStateException("the child of ViewPager !"
						+ "=the child of MenuLinearLayout.");
			}
			mViewPager = viewPager;
			viewPager.setOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/*界面标注菜单状态的实现*/
	@Override
	public void onPageSelected(int index) {
		// Selecting the current page again changes nothing.
		if (currentMenu != index) {
			// Only the previous mark's background is reset; the new mark is selected and its text
			// turns white.
			ib_marks.get(currentMenu).setBackgroundResource(R.drawable.crafter_cguide_stepmark_normal);
			ib_marks.get(index).setBackgroundResource(R.drawable.crafter_cguide_stepmark_select);
			tv_contents.get(index).setTextColor(Color.WHITE);
			currentMenu = index;
			if (onMPageChangeListener != null) {
				onMPageChangeListener.onMPagerChang(index);
			}
		}
	}

	public void setOnMenuClickListener() {
		for (int i = 0; i < childCount; i++) {
			final RelativeLayout rl_mark = (RelativeLayout) ll_marks.getChildAt(i);
			final TextView tv_content = (TextView) ll_texts.getChildAt(i);
			// Copied into a final variable so that each listener reports its own index.
			final int j = i;

			rl_mark.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onMarkClickListener != null) {
						onMarkClickListener.onStepMarkClickListener(j);
					}
				}
			});
			tv_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onMarkClickListener != null) {
						onMarkClickListener.onStepMarkClickListener(j);
					}
				}
			});
		}
	}

	public void onDestroy() {
		for (int i = 0; i < childCount; i++) {
			ll_marks.getChildAt(i).setOnClickListener(null);
		}
		// Guarded because onDestroy may run before any pager was attached.
		if(mViewPager != null) mViewPager.setOnPageChangeListener(null);
	}

	public void setOnMarkClickListener(
			OnMarkClickListener onMarkClickListener) {
		this.onMarkClickListener = onMarkClickListener;
	}

	// 菜单点击的回调
	public interface OnMarkClickListener {
		void onStepMarkClickListener(int position);
	}

	public interface OnMPageChangeListener {
		void onMPagerChang(int index);
	}

	public void setOnMPageChangeListener(
			OnMPageChangeListener onMPageChangeListener) {
		this.onMPageChangeListener = onMPageChangeListener;
	}

	/**
	 * 初始化入参数-步骤菜单的值
	 * 
	 * @param currentStep
	 *            --目前到达的最后一步
	 */
	public void initMenusState(int currentStep) {
		// Styles marks 0 to currentStep-1 as normal with white text, e.g. 3 restyles items 0, 1
		// and 2; currentStep must not exceed the number of marks.
		for (int i = 0; i < currentStep; i++) {
			ib_marks.get(i).setBackgroundResource(R.drawable.crafter_cguide_stepmark_normal);
			tv_contents.get(i).setTextColor(Color.WHITE);
		}
	}

}
