/*
 * Shows one event's brief as a scrolling list with a floating publish button. A background GET
 * fetches the event JSON, which is parsed into an EventBreif and handed to the adapter. The
 * adapter shows the brief images first, each scaled to the screen width, then a title row, then
 * the awarded works two per row. On success the hosting ActivityEvent receives the event name and
 * status. On the first success a floating button is laid over the list bottom, and
 * scroll-direction callbacks slide it in or out. initData uses the list and loading views found in
 * initView, so those must exist first.
 */
package com.selbemex.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.selbemex.GloableParams;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.EventBreif;
import com.selbemex.pbean.OpusEventAward;
import com.selbemex.pbean.OpusEventBreifPic;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.Login;
import com.selbemex.util.OpenOpusTools;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityEvent;
import com.selbemex.view.ActivityOpusClassify;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.ScrollStatusListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

/**
 * 活动简报
 */
public class FragmentEventBreif extends BaseFragment {
    /**
     * Built in initData from the "activity_id" argument and fetched once by AsynFillData.
     */
    private String eventDetailUrl;
    private ScrollStatusListView lv_eventBreif;
    private EventBreifAdapter eventBreifAdapter;

    /**
     * Cached height of the floating view, read lazily because it is 0 until laid out; it is the
     * distance used to push the view below the list bottom.
     */
    private int mPoppyViewHeight;
    /**
     * Stays null until the first successful load; the null checks stop the button from being
     * created twice and keep popBottomButton from running before it exists.
     */
    private View mPoppyView;
    private ImageView mUpOpusView;

    private RelativeLayout rl_loading;
    private ImageView iv_loadingGif;
    private AnimationDrawable animLoading;
    /**
     * Kept so that stopTask can cancel the request in flight.
     */
    private MyHttpTask<String, Boolean> runningTask;//异步任务

    /**
     * Written by the scroll listener and read later inside the runnable posted by
     * translateYPoppyView.
     */
    private int mScrollDirection;//滑动方向
    private final int SCROLL_TO_TOP = 1;
    private final int SCROLL_TO_DOWN = 0;
    private EventBreif eventBreif;
    private String eventId;
    private String eventStatus;
    /**
     * The three row types must stay within 0 to getViewTypeCount() - 1 so the list can recycle
     * views by type.
     */
    private final int TYPE_ITEM_BREIFPIC = 0;
    private final int TYPE_ITEM_AWARDOPUS_TITLE = 1;
    private final int TYPE_ITEM_AWARDOPUS = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View getfragView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.crafter_event_breif, null);
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        lv_eventBreif = (ScrollStatusListView) findViewById(R.id.lv_event_breif);
        lv_eventBreif.setSelector(getResources().getDrawable(R.drawable.crafter_opus_list_selector));

        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        iv_loadingGif = (ImageView) findViewById(R.id.iv_loading_gif);
        iv_loadingGif.setBackgroundResource(R.drawable.crafter_loading_gif);
        // The cast depends on the crafter_loading_gif resource being an animation list, which
        // gives an AnimationDrawable background.
        animLoading = (AnimationDrawable) iv_loadingGif.getBackground();
    }

    /**
     * 获得顶层视图的View，设置悬浮按钮（发布作品）
     *
     * @param view
     */
    private void setPoppyViewOnView(View view) {

        // The list is swapped in its parent for a FrameLayout at the same index with the same
        // layout params, so the floating view can sit on top of it without changing the outer
        // layout.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewParent parent = view.getParent();
        // The cast needs the view to be attached to a ViewGroup.
        ViewGroup group = (ViewGroup) parent;

        int index = group.indexOfChild(view);

        FrameLayout newContainer = new FrameLayout(context);
        // A view may have only one parent, so it must be removed before it is added to the new
        // container.
        group.removeView(view);
        group.addView(newContainer, index, lp);
        newContainer.addView(view);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // Added after the list, so it is drawn above it and anchored to the bottom edge.
        newContainer.addView(mPoppyView, layoutParams);
        group.invalidate();

    }

    /**
     * 根据滑动方向显示或隐藏悬浮按钮
     */
    private void translateYPoppyView() {

        // Posting defers the work until after layout, when getHeight returns the real size; until
        // then the cached height stays 0 and is read again next time.
        mPoppyView.post(new Runnable() {
            @Override
            public void run() {
                if (mPoppyViewHeight <= 0) {
                    mPoppyViewHeight = mPoppyView.getHeight();
                }
                int translationY;
                // Scrolling up brings the view back to its place; scrolling down moves it down by
                // its own height. With a height of 120 px, a down scroll animates translationY to
                // 120 over 300 ms.
                if (mScrollDirection == SCROLL_TO_TOP) {
                    translationY = 0;
                } else {
                    translationY = mPoppyViewHeight;
                }
                ViewPropertyAnimator.animate(mPoppyView).setDuration(300)
                        .translationY(translationY);
            }
        });

    }

    /**
     * 跳出底部按钮
     */
    public void popBottomButton() {
        if (mPoppyView != null) {
            final int[] locationPopView = new int[2];
            final int[] locationAdapterView = new int[2];
            mPoppyView.getLocationOnScreen(locationPopView);
            lv_eventBreif.getLocationOnScreen(locationAdapterView);
            // The two values are equal only when the floating view's top lies on the list's bottom
            // edge, which means it is fully hidden. For example, with the list top at 200 and
            // height 1000, a hidden button's top is at 1200; only then is it animated back after
            // 200 ms.
            if (locationPopView[1] == (locationAdapterView[1] + lv_eventBreif.getHeight())) {
                if (mPoppyViewHeight <= 0) {
                    mPoppyViewHeight = mPoppyView.getHeight();
                }
                mPoppyView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int translationY = 0;
                        ViewPropertyAnimator.animate(mPoppyView).setDuration(500).translationY(translationY);
                    }
                }, 200);
            }
        }
    }

    @Override
    protected void layout() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void initData() {
        // The arguments bundle must be set; the id and status are read from it here.
        eventId = getArguments().getString("activity_id");
        eventStatus = getArguments().getString("activity_status");

        // The c_id parameter is appended only when an event id was supplied.
        eventDetailUrl = "http://www.handcraft.example/index.php?m=Mobq_event"
                + (TextUtils.isEmpty(eventId) ? "" : "&c_id=" + eventId);
        // The adapter is attached before data arrives; its getCount returns 0 until
        // notifyDataSetChanged(EventBreif) supplies the brief.
        eventBreifAdapter = new EventBreifAdapter(inflater);
        lv_eventBreif.setAdapter(eventBreifAdapter);
        AsynFillData(eventDetailUrl);
    }

    private void AsynFillData(String url) {
        rl_loading.setVisibility(View.VISIBLE);
        // Calling stop before start makes the loading animation restart even if it is still
        // running.
        animLoading.stop();
        animLoading.start();
        runningTask = new MyHttpTask<String, Boolean>() {

            String jsonStr;

            @Override
            protected Boolean doInBackground(String... params) {
                HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
                jsonStr = clientAdapter.sendRequestByGet(params[0]);
                // Runs off the main thread; an empty or null response counts as failure.
                return !TextUtils.isEmpty(jsonStr);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The loading view is hidden whatever the result.
                animLoading.stop();
                rl_loading.setVisibility(View.GONE);
                if (result) {
                    try {
                        // Parse errors are swallowed, so eventBreif keeps its earlier value, which
                        // is null on the first load, and nothing is shown.
                        eventBreif = JSONObject.parseObject(jsonStr, EventBreif.class);
                    } catch (Exception e) {

                    }
                    if (eventBreif != null) {
                        if (eventBreif.isStatus()) {
                            // getActivity is null once the fragment is detached, and the cast
                            // requires the host to be ActivityEvent.
                            if (getActivity() != null) {
                                ((ActivityEvent) getActivity()).initEvent(eventBreif.getC_name(), eventBreif.getC_status());
                            }
                            eventBreifAdapter.notifyDataSetChanged(eventBreif);
                            // The button is built only on the first successful load; later loads
                            // reuse it.
                            if (mPoppyView == null) {
                                initFloatButton();
                            }
                        } else {//服务器返回status=false时，提示服务器消息
                            Utils.showToastReal(context, eventBreif.getMsg(), 0);
                        }
                    }
                }
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(url);
    }

    /**
     * 初始化悬浮按钮
     */
    private void initFloatButton() {
        // Inflated without a parent; its layout params are supplied when setPoppyViewOnView adds
        // it.
        mPoppyView = LayoutInflater.from(context).inflate(
                R.layout.crafter_opus_list_uppoppyview, null);
        mUpOpusView = (ImageView) mPoppyView.findViewById(R.id.iv_opus_up);
        setPoppyViewOnView(lv_eventBreif);
        // 发布作品
        mUpOpusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline users are sent to login; online users without an event id get no action.
                if (GloableParams.isOnLine()) {
                    if (!TextUtils.isEmpty(eventId)) {
                        Intent intentUpOpus = new Intent(context, ActivityOpusClassify.class);
                        intentUpOpus.putExtra("is_from_guide", false);
                        intentUpOpus.putExtra("hand_id", eventId);
                        ActivityHandover.startActivity((Activity) context,
                                intentUpOpus);
                    }
                } else {
                    Login.gotoLogin(((Activity) context));
                }
            }
        });
        // The listener is set here, so the button is not animated before the first successful
        // load.
        lv_eventBreif.setOnScrollToDirectListener(new ScrollStatusListView.OnScrollToDirectListener() {
            @Override
            public void onScrollToUp() {
                mScrollDirection = SCROLL_TO_TOP;
                translateYPoppyView();
            }

            @Override
            public void onScrollToDown() {
                mScrollDirection = SCROLL_TO_DOWN;
                translateYPoppyView();
            }
        });
        //判断是否可发作品
        if ("0".equals(eventBreif.getC_status())) {
            mUpOpusView.setImageResource(R.drawable.crafter_event_over_bt);
            mUpOpusView.setEnabled(false);
        } else {
            mUpOpusView.setImageResource(R.drawable.crafter_event_join_bt);
            mUpOpusView.setEnabled(true);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onfragResume() {

    }

    @Override
    public void onfragPause() {

    }

    @Override
    protected void stopTask() {
        // cancel(true) may interrupt the worker; clearing the field lets a later stop call do
        // nothing.
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
    }

    /**
     * Maps list positions onto the brief images, then one title row, then rows holding two awarded
     * works each.
     */
    private class EventBreifAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private int breifPicCount;
        private int opusItemPicCount;
        private EventBreif eventBreif;

        public EventBreifAdapter(LayoutInflater layoutInflater) {
            this.layoutInflater = layoutInflater;
        }

        @Override
        public int getCount() {
            // The title row is counted only when there are award rows. For example, 3 images and 5
            // works give 3 award rows, so the count is 3 + 3 + 1 = 7; with no works the count is
            // just 3.
            return eventBreif != null ? (opusItemPicCount == 0 ? breifPicCount : breifPicCount + opusItemPicCount + 1) : 0;
        }


        @Override
        public Object getItem(int i) {
            // Rows are built from eventBreif directly, so no item or id is exposed.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 images, positions 0 to 2 are images, 3 is the title and 4 onward are award
            // rows.
            return position < breifPicCount ? TYPE_ITEM_BREIFPIC : (position == breifPicCount ? TYPE_ITEM_AWARDOPUS_TITLE : TYPE_ITEM_AWARDOPUS);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            if (getItemViewType(position) == TYPE_ITEM_BREIFPIC) {
                ViewHolder viewHolder = null;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = layoutInflater.inflate(R.layout.crafter_event_breifpic, null);
                    viewHolder.siv_breifPic = (SmartImageView) view.findViewById(R.id.siv_event_breifpic);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                try {
                    // Images fill the first positions, so the position is also the index into the
                    // image list.
                    OpusEventBreifPic opusEventBreifPic = eventBreif.getImgs().get(position);
                    int imgHeight = Integer.parseInt(opusEventBreifPic.getHeight());
                    int imgWidth = Integer.parseInt(opusEventBreifPic.getWidth());
                    // Keeps the image aspect ratio at full screen width: with winWidth 1080 and an
                    // image of 540 by 300, the row is 1080 / 540 * 300 = 600 px high.
                    int viewHeight = (int) (((double) winWidth / (double) imgWidth) * imgHeight);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
                    viewHolder.siv_breifPic.setImageUrl(opusEventBreifPic.getUrl());
                } catch (Exception e) {
                    viewHolder.siv_breifPic.setImageDrawable(null);
                }
            }
            if (TYPE_ITEM_AWARDOPUS_TITLE == getItemViewType(position)) {
                // The title row is inflated fresh each time, and any recycled view is ignored.
                view = layoutInflater.inflate(R.layout.crafter_event_awardopus_title, null);
            } else if (TYPE_ITEM_AWARDOPUS == getItemViewType(position)) {
                //获取获奖作品，每行两个
                int leftIndex = (position - breifPicCount - 1) * 2;
                final OpusEventAward opusEventAwardLeft = eventBreif.getOpus().get(leftIndex);
                OpusEventAward opusEventAwardRight = null;
                // An odd number of works leaves the last row with only a left work.
                if (eventBreif.getOpus().size() > leftIndex + 1) {
                    opusEventAwardRight = eventBreif.getOpus().get(leftIndex + 1);
                }
                ViewHolder viewHolder = null;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = layoutInflater.inflate(R.layout.crafter_event_awardopus_item, null);
                    viewHolder.rl_viewRight = (RelativeLayout) view.findViewById(R.id.rl_event_awardopus_right);
                    viewHolder.siv_opusLeft = (SmartImageView) view.findViewById(R.id.siv_event_awardopus_left);
                    viewHolder.tv_awardLevelLeft = (TextView) view.findViewById(R.id.tv_event_award_level_left);
                    viewHolder.siv_opusRight = (SmartImageView) view.findViewById(R.id.siv_event_awardopus_right);
                    viewHolder.tv_awardLevelRight = (TextView) view.findViewById(R.id.tv_event_award_level_right);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.siv_opusLeft.setImageUrl(opusEventAwardLeft.getHost_pic());
                viewHolder.tv_awardLevelLeft.setText(opusEventAwardLeft.getWin_name());
                //点击获奖作品图片，跳转到作品
                viewHolder.siv_opusLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenOpusTools.openOpus(getActivity(), opusEventAwardLeft.getOpus_id());
                    }
                });
                if (opusEventAwardRight != null) {
                    viewHolder.rl_viewRight.setVisibility(View.VISIBLE);
                    viewHolder.siv_opusRight.setImageUrl(opusEventAwardRight.getHost_pic());
                    viewHolder.tv_awardLevelRight.setText(opusEventAwardRight.getWin_name());
                    // Copied to a final local so the anonymous listener can capture it.
                    final String rightOpusId = opusEventAwardRight.getOpus_id();
                    viewHolder.siv_opusRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenOpusTools.openOpus(getActivity(), rightOpusId);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the right cell's space in the layout.
                    viewHolder.rl_viewRight.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }

        /**
         * 获取了数据后的刷新
         *
         * @param eventBreif
         */
        public void notifyDataSetChanged(EventBreif eventBreif) {
            // The image and work lists must both be non-null; they are read directly here.
            this.eventBreif = eventBreif;
            breifPicCount = eventBreif.getImgs().size();
            // Rounds up to whole rows: 4 works give 2 rows and 5 works give 3.
            opusItemPicCount = eventBreif.getOpus().size() % 2 == 0 ? eventBreif
                    .getOpus().size() / 2 : eventBreif.getOpus().size() / 2 + 1;
            // The base notify makes the list call getCount and getView again with the new counts.
            this.notifyDataSetChanged();
        }
    }

    /**
     * Shared by image rows and award rows, and each row type fills only its own fields; the tag on
     * a recycled view matches because views are recycled per view type.
     */
    class ViewHolder {

        SmartImageView siv_breifPic;
        RelativeLayout rl_viewRight;
        SmartImageView siv_opusLeft;
        TextView tv_awardLevelLeft;
        SmartImageView siv_opusRight;
        TextView tv_awardLevelRight;
    }
}
