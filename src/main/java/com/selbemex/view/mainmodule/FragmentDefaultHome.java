/*
 * Home screen fragment that shows a three-page ViewPager under a radio-group tab bar and keeps the
 * two in sync in both directions. Tapping a radio button moves the pager, and a page change checks
 * the matching button through getLayoutIdAtPositon. The adapter builds each page through getPage
 * when the pager asks for it and tears it down when the pager drops it. An optional argument picks
 * the starting page. The menu, search and topic buttons, and sliding past the pager's right edge,
 * each hand off to the host activity or start another activity.
 */
package com.selbemex.view.mainmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbemex.util.ActivityHandover;
import com.selbemex.view.ActivityOpusChannel;
import com.selbemex.view.ActivitySearch;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.page.BasePage;
import com.selbemex.view.page.PageCategory;
import com.selbemex.view.page.PageDefault;
import com.selbemex.view.page.PageRanking;
import com.selbemex.view.page.PageTopic;
import com.selbemex.view.ui.HomeViewPager;
import com.wowsai.crafter4Android.qz.R;

/**
 * [首页的切换]<br/>
 * 甄选、品类、排行
 */
public class FragmentDefaultHome extends BaseFragment {
    /**
     * Public because other code can reach it; getPage also passes it to the first page so that
     * page knows its parent pager.
     */
    public HomeViewPager mViewPager = null;
    private RadioGroup mRadioGroup = null;

    /**
     * Returned by the adapter's getCount, so the pager only asks for positions 0, 1 and 2.
     */
    private final int PAGER_NUM = 3;// 总页数
    private int jumpPage;// 参数中指定的初始页

    @Override
    public View getfragView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.crafter_fragment_default_home, null);
        return view;
    }

    @Override
    protected void initData() {

        // Uses mViewPager, so initView must already have run. If the bundle lacks the key, getInt
        // returns 0 and the pager stays on the first page.
        Bundle bundle = getArguments();
        if (bundle != null) {
            jumpPage = bundle.getInt("notification_home_page");
            mViewPager.setCurrentItem(jumpPage);
        }


    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        // Setting the adapter here lets the pager request its first pages from getPage as soon as
        // it is laid out.
        mViewPager = (HomeViewPager) view.findViewById(R.id.vp_default_home_viewpager);
        mViewPager.setAdapter(new MyAdapter());
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_fragment_home);
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        view.findViewById(R.id.iv_common_slidingmenu).setOnClickListener(this);
        view.findViewById(R.id.bt_common_search).setOnClickListener(this);
        view.findViewById(R.id.btn_fragment_home_topic).setOnClickListener(this);
        // Every child of the radio group is cast to RadioButton, so the layout must hold only
        // radio buttons there.
        int size = mRadioGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
            rb.setOnClickListener(this);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // RadioGroup.check only changes the checked state and does not fire the click
                // listener, so pager and tabs do not call each other in a loop.
                if (-1 != getLayoutIdAtPositon(position)) {
                    mRadioGroup.check(getLayoutIdAtPositon(position));
                }
            }
        });
        // Sliding past the right edge opens the same opus channel screen as the topic button, with
        // is_from_guide false.
        mViewPager.setOnRightMarginSlideListener(new HomeViewPager.OnRightMarginSlideListener() {
            @Override
            public void OnRightMarginContinueSlide() {
                Intent intentOpus = new Intent(getActivity(), ActivityOpusChannel.class);
                intentOpus.putExtra("is_from_guide", false);
                ActivityHandover.startActivity(getActivity(), intentOpus);
            }
        });
    }

    /**
     * [根据位置来返回RadioButton的ID]，无对应时返回-1
     */
    public int getLayoutIdAtPositon(int position) {

        // For example, a pager change to position 1 returns the category button id, which
        // onPageSelected then checks.
        if (0 == position) {
            return R.id.rbtn_fragment_home_winnow;
        } else if (1 == position) {
            return R.id.rbtn_fragment_home_category;
        } else if (2 == position) {
            return R.id.rbtn_fragment_home_ranking;
        }

        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_slidingmenu:
                // The host activity must implement FragmentsController, or this cast throws.
                FragmentsController controller = (FragmentsController) getActivity();
                controller.showMenu();
                break;
            case R.id.bt_common_search:
                Intent intent = new Intent();
                // Uses the inherited context field, which must be an Activity for the cast below.
                intent.setClass(context, ActivitySearch.class);
                ActivityHandover.startActivity((Activity) context, intent);
                break;
            case R.id.rbtn_fragment_home_winnow:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rbtn_fragment_home_category:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.rbtn_fragment_home_ranking:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.btn_fragment_home_topic:
                Intent intentOpus = new Intent(getActivity(), ActivityOpusChannel.class);
                intentOpus.putExtra("is_from_guide", false);
                ActivityHandover.startActivity(getActivity(), intentOpus);
                break;

            default:
                break;
        }
    }


    /**
     * Keeps no page cache: each page lives only between instantiateItem and destroyItem.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGER_NUM;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is itself the View added to the container, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            BasePage page = ((BasePage) object);
            // The page is told to shut down before its view leaves the container.
            page.onDestory();
            container.removeView(page);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page is built every time, so returning to a dropped position reloads it from
            // scratch.
            BasePage temp = getPage(position);// 获取具体某页
            container.addView(temp);
            return temp;
        }
    }


    /**
     * [页面的根据位置来加载]
     */
    public BasePage getPage(int index) {
        // Each call creates a new page instance for the given position, using the layout matching
        // that tab.
        BasePage page = null;
        switch (index) {
            case 0:// 甄选
                PageDefault dpage = new PageDefault(getActivity(), R.layout.crafter_featrued_home2);
                dpage.setParentViewPager(mViewPager);
                page = dpage;
                break;
            case 1:// 品类
                page = new PageCategory(getActivity(), R.layout.crafter_guide_cate, false);
                break;
            case 2:// 排行
                page = new PageRanking(getActivity(), R.layout.crafter_fragment_ranking_parent);
                break;
            case 3:// 话题
                page = new PageTopic(getActivity(), R.layout.crafter_topic);
                break;
            default:
                break;
        }
        // onStart runs before the adapter adds the page to the container.
        page.onStart();
        return page;
    }

    /**
     * The resume and pause hooks do nothing, so page lifecycle is driven only by the adapter.
     */
    @Override
    public void onfragResume() {
    }

    @Override
    public void onfragPause() {
    }

    @Override
    public void stopTask() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
