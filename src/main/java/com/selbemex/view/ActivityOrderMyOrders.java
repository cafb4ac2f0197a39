/*
 * Shows two order lists in a ViewPager, with a two-button RadioGroup tab bar kept in step with it.
 * Tapping a tab moves the pager, and swiping calls checkRadioButton so the tab checks and colours
 * follow. The adapter builds a buyer order list for page 0 and a seller goods list for page 1, and
 * tells each its role through the buyer_or_seller argument. Back presses go through judgeFinish,
 * which opens the main screen when this is the only activity on the app's stack. onResume and
 * onPause report page start and end to MobclickAgent.
 */
package com.selbemex.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbemex.app.CrafterApp;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.fragment.FragmentOrderSellerAllOrderList;
import com.selbemex.view.fragment.FragmentOrderSellerGoodsList;
import com.selbemex.view.mainmodule.FragmentsController;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

/**
 *  订单列表管理
 */
public class ActivityOrderMyOrders extends FragmentActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView top_title;
    private RadioGroup mRadioGroup = null;//买家/设计师切换按钮
    private ViewPager mViewPager = null;//切换按钮对应的订单列表页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_my_orders);
        initTitleView();
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        findViewById(R.id.rbtn_buyer).setOnClickListener(this);
        findViewById(R.id.rbtn_seller).setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                checkRadioButton(position);
            }
        });
    }

    private void initTitleView() {
        iv_back = (ImageView) findViewById(R.id.top_image_left);
        top_title = (TextView) findViewById(R.id.tv_top_common_title);
        top_title.setText(R.string.title_order_seller);
    }

    protected void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_fragment_order_list);
        mViewPager = (ViewPager) findViewById(R.id.vp_my_order);
    }

    /**
     * 顶部tab滑动选中
     *
     * @param position void
     */
    private void checkRadioButton(int position) {
        // Treats every child of the group as a RadioButton in page order, so child index i matches
        // pager page i. The selected button gets white text and the others get the red colour.
        int size = mRadioGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            RadioButton button = (RadioButton) mRadioGroup.getChildAt(i);
            if (i == position) {
                button.setChecked(true);
                button.setTextColor(getResources().getColor(R.color.white));
            } else {
                button.setChecked(false);
                button.setTextColor(getResources().getColor(R.color.order_tv_red));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // finish
            case R.id.top_image_left:
                finish();
                break;

            case R.id.btn_to_pay:
                Intent intent = new Intent(this, ActivityOrderMyOrders.class);
                startActivity(intent);
                break;

            case R.id.rbtn_buyer:
                checkRadioButton(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rbtn_seller:
                checkRadioButton(1);
                mViewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    private void initData() {
        // Tab 0 is checked before the adapter is set, which matches the pager's starting page.
        checkRadioButton(0);
        GuidesAdapter guidesAdapter = new GuidesAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(guidesAdapter);
        // A limit of 1 keeps the neighbouring page alive; with only two pages, both lists stay
        // built whichever one is shown.
        mViewPager.setOffscreenPageLimit(1);
    }

    /**
     * 订单列表页面的适配器
     */
    private class GuidesAdapter extends FragmentStatePagerAdapter {

        public GuidesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            BaseFragment fragment = null;

            // Builds a new fragment with a fresh Bundle each time it is called, so a page that
            // FragmentStatePagerAdapter rebuilds starts again from its arguments.
            if (0 == position) {// 买家
                bundle.putBoolean("buyer_or_seller", true);
                fragment = new FragmentOrderSellerAllOrderList();
            } else if (1 == position) {// 设计师
                bundle.putBoolean("buyer_or_seller", false);
                fragment = new FragmentOrderSellerGoodsList();
            }

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // This count must match getItem's branches and the number of radio buttons, since
            // checkRadioButton indexes tabs by page position.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The canonical class name is used as the page name, so onPageStart here and onPageEnd in
        // onPause pair up under the same key.
        String onResumeClassName = this.getClass().getCanonicalName();
        MobclickAgent.onPageStart(onResumeClassName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String onPauseClassName = this.getClass().getCanonicalName();
        MobclickAgent.onPageEnd(onPauseClassName);
        MobclickAgent.onPause(this);
    }

    public void judgeFinish() {
        // With more than one activity on the app's stack, this screen just finishes. Otherwise it
        // first starts FragmentsController so the user lands on the main screen, using a
        // slide-right transition.
        int activityStackSize = ((CrafterApp) getApplication()).getActivityStackSize();
        if (activityStackSize > 1) {
            finish();
        } else {
            Intent toMain = new Intent(this, FragmentsController.class);
            startActivity(toMain);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so judgeFinish decides where to go. Every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            judgeFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
