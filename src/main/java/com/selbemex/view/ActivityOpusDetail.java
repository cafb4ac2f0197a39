/*
 * Shows opus detail items as pages in a horizontal pager, with praise, collect and share buttons
 * that act on the visible item. Pulling past either end of the pager loads neighbouring items.
 * initData reads the anchor opus id and filter values from the launching Intent and calls loadData
 * in center mode. The async result replaces or extends mDataList, is passed to MyPagerAdapter, and
 * moves the pager to a chosen index. mCurrentIndex, kept by the page-change listener, picks the
 * item the buttons use, and a receiver registered in mySetContentView and removed in onDestroy
 * refreshes the comments of the page tagged with a given opus id.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.selbemex.GloableParams;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.OpusEngine;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.OpusDetailData;
import com.selbemex.pbean.OpusDetailInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Login;
import com.selbemex.util.ShareUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.page.PageProduction;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the pull-to-refresh listener, so pulling past the first or last page reaches onRefresh.
 */
public class ActivityOpusDetail extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ViewPager> {

    private ImageView mLeftBack = null;
    private Button mPraise = null;
    private Button mCollect = null;
    private ImageView mShare = null;

    /**
     * Wraps mViewPager; every finish path of loadData and onRefresh calls onRefreshComplete on it
     * so the pull indicator is released.
     */
    private PullToRefreshViewPager   RefreshView   = null;
    private ViewPager                mViewPager    = null;
    private MyPagerAdapter           mPagerAdapter = null;
    /**
     * Items in pager order, so adapter position i is index i here. It stays null until the first
     * successful center load, then is replaced or grown at either end.
     */
    private List<OpusDetailInfo>     mDataList     = null;
    /**
     * Set only by onPageSelected; praise, collect and share read mDataList at this index.
     */
    private int                      mCurrentIndex = 0;

    /**
     * Anchor id from the Intent; the center load shows the item whose opus id equals it.
     */
    private String mOpusid      = null;
    /**
     * Filter values from the Intent, copied into every request URL as query parameters.
     */
    private String mC_id        = "";
    private String mOpusType    = "";
    private String mOpusCate    = "";
    private String mCourse_id   = "";
    private String mOpusUid     = "";
    private String mOpusUidRelation = "";
    /**
     * Mirror the current item's is_collect and is_laud values; clicks flip them at once and
     * refreshTopState resets them from the item.
     */
    private boolean mHasCollect = false;
    private boolean mHasPraise  = false;
    /**
     * True while a praise or collect request is in flight; the two share it, so while either runs,
     * a new tap on either button is refused.
     */
    private boolean mIsNetWork  = false;


    /**
     * Overlay image that flies from a tapped button to its own layout position in animationView.
     */
    private ImageView animationView;

    /**
     * Load modes: LEFT prepends items before the first one, CENTER replaces the list, RIGHT
     * appends after the last; LEFT and RIGHT add act=l or act=r to the URL.
     */
    private final static int LOAD_TYPE_LEFT   = 0;
    private final static int LOAD_TYPE_CENTER = 1;
    private final static int LOAD_TYPE_RIGHT  = 2;

    /**
     * Share controller, also used by onActivityResult to pass single sign-on results back.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    @Override
    protected void mySetContentView() {

        setContentView(R.layout.crafter_activity_opus_detail);
        // Registered here and unregistered in onDestroy; the action string must match the check in
        // mreBroadcastReceiver.onReceive.
        IntentFilter filter = new IntentFilter("com.selbemex.BroadCastAction.NEED_REFRSH_PAGE_OPUS");
        registerReceiver(mreBroadcastReceiver, filter);

    }

    @Override
    protected void initView() {

        animationView = (ImageView) findViewById(R.id.iv_action_view);
        mLeftBack = (ImageView) findViewById(R.id.img_activity_opus_detail_back);
        mPraise = (Button) findViewById(R.id.btn_activity_opus_detail_praise);
        mCollect = (Button) findViewById(R.id.cbtn_activity_opus_detail_collect);
        mShare = (ImageView) findViewById(R.id.img_activity_opus_detail_share);
        RefreshView = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
        // The adapter is attached before any data arrives and reports a count of 0 until update is
        // called.
        mViewPager = RefreshView.getRefreshableView();
        mPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one attached; these pages come from the
        // five-view pool in PageHolder.
        mViewPager.setOffscreenPageLimit(1);

    }

    @Override
    protected void initData() {
        mOpusid = getIntent().getStringExtra("opus_id");
        mC_id   = getIntent().getStringExtra("c_id");
        mCourse_id = getIntent().getStringExtra("hand_id");
        mOpusType = getIntent().getStringExtra("opus_type");
        mOpusCate = getIntent().getStringExtra("opus_cate");
        mOpusUid = getIntent().getStringExtra("opus_uid");
        mOpusUidRelation = getIntent().getStringExtra("opus_releation");
        // First load in center mode, so the URL carries no act parameter.
        loadData(LOAD_TYPE_CENTER , mOpusid);
    }

    @Override
    protected void initTitleView() {

       }

    /**
     * Fetches items around opusId on an AsyncTask; type decides how onPostExecute, on the UI
     * thread, merges them into mDataList and which page it selects.
     */
    private void loadData(final int type , final String opusId){
        AsyncTask<String,Void,Boolean> task = new AsyncTask<String, Void, Boolean>() {
            OpusEngine opus = null;

            @Override
            protected Boolean doInBackground(String... params) {
                // Kept in the task field so onPostExecute can read the parsed data that connectUrl
                // produced.
                opus=BeanFactory.getImpl(OpusEngine.class);
                return opus.connectUrl(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Connection failed: a center load closes the screen because it has nothing to
                // show, while edge loads keep the pages already loaded.
                if(result == false){
                    switch (type){
                        case LOAD_TYPE_CENTER:
                            Utils.showToastReal(context,"服务器繁忙，请稍候重试",Toast.LENGTH_SHORT);
                            RefreshView.onRefreshComplete();
                            finish();
                            break;
                        case LOAD_TYPE_LEFT:
                        case LOAD_TYPE_RIGHT:
                            Utils.showToastReal(context,"服务器繁忙，请稍候重试",Toast.LENGTH_SHORT);
                            RefreshView.onRefreshComplete();
                            break;
                    }

                }else{
                    OpusDetailData temp=opus.getOpusDetailData();
                    // No parsed data ends the screen in every mode, including edge loads.
                    if(temp == null ){
                        Utils.showToastReal(context,"服务器繁忙，请稍候重试",Toast.LENGTH_SHORT);
                        RefreshView.onRefreshComplete();
                        finish();
                        return;
                    }

                    // The server answered with status false: its message is shown and the pages
                    // and activity are kept.
                    if(!temp.isStatus()) {
                        Utils.showToastReal(context, temp.getMsg(), Toast.LENGTH_SHORT);
                        RefreshView.onRefreshComplete();
                        return;
                    }

                    // Page to select after the merge; 0 unless a case below sets it.
                    int index = 0;
                    switch (type){
                        case LOAD_TYPE_LEFT:
                            List<OpusDetailInfo> net = temp.getList();
                            if (net != null && net.size() >= 1) {
                                // The new items go in front, and index points at the last new
                                // item, the page just before the old first one. Example: 3 new
                                // items before 5 old give an 8-item list, index 2, and the old
                                // first item moves to 3.
                                index = net.size() - 1;
                                net.addAll(mDataList);
                                mDataList = net;
                                // With a single new item, index is 0, which equals mCurrentIndex,
                                // so the buttons are redrawn here directly.
                                if (index == mCurrentIndex) {
                                    refreshTopState(mDataList.get(index));
                                }
                            }else{
                                RefreshView.onRefreshComplete();
                                // Nothing older is left, so from now on the pager only accepts
                                // pulls from the end.
                                RefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                Utils.showToastReal(context, "暂无更多数据", Toast.LENGTH_SHORT);
                                return;
                            }
                            break;
                        case LOAD_TYPE_CENTER:
                            // Replaces the list and looks for the anchor id; if no item matches,
                            // index stays 0 and the buttons are not redrawn here.
                            mDataList = temp.getList();
                            for(int i=0;i<mDataList.size();i++ ){
                                String id = mDataList.get(i).getOpus_id();
                                if(mOpusid.equals(id)){
                                    index = i;
                                    refreshTopState(mDataList.get(i));
                                    break;
                                }
                            }
                            break;
                        case LOAD_TYPE_RIGHT:
                            List<OpusDetailInfo> netr = temp.getList();
                            if (netr != null && netr.size() >= 1) {
                                // Index is the old size, the first appended item. Example: 5 items
                                // plus 2 new give index 5 in a 7-item list.
                                index = mDataList.size();
                                mDataList.addAll(netr);
                            }else{
                                RefreshView.onRefreshComplete();
                                // Nothing newer is left, so from now on the pager only accepts
                                // pulls from the start.
                                RefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                Utils.showToastReal(context, "暂无更多数据", Toast.LENGTH_SHORT);
                                return;
                            }
                            break;
                    }
                    // The adapter keeps this list object itself; update rebuilds all pages,
                    // because getItemPosition returns POSITION_NONE, and then the pager moves to
                    // index.
                    mPagerAdapter.update(mDataList);
                    mViewPager.setCurrentItem(index);
                }
                // Reached after each successful merge; the early returns above release the
                // indicator themselves.
                RefreshView.onRefreshComplete();
            }

        };
        // The query carries the anchor id and all filter values; only the edge modes append act.
        String dataUrl="http://www.crafts.example/index.php?m=Mobq_opus&a=opus"+"&id="+opusId+"&c_id="+mC_id+
                "&hand_id="+mCourse_id+"&type="+mOpusType+"&cate_id="+mOpusCate+"&uid="+mOpusUid+"&uid_relation="+mOpusUidRelation;
        switch (type){
            case LOAD_TYPE_LEFT:
                dataUrl = dataUrl + "&act=l";
                break;
            case LOAD_TYPE_RIGHT:
                dataUrl = dataUrl + "&act=r";
                break;
        }
        task.execute(dataUrl);
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        mLeftBack.setOnClickListener(this);
        mPraise.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
        RefreshView.setOnRefreshListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps mCurrentIndex in step with the visible page and redraws the buttons from
                // that item.
                mCurrentIndex = i;
                refreshTopState(mDataList.get(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * A null item leaves the flags and icons unchanged; only the exact text "yes" counts as set.
     */
    private void refreshTopState(OpusDetailInfo data){
        if(data != null){
            mHasPraise = "yes".equals(data.getIs_laud());
            mHasCollect = "yes".equals(data.getIs_collect());
            initCollect(mHasCollect);
            initPraise(mHasPraise);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_opus_detail_back:
                judgeFinish();
                break;
            case R.id.img_activity_opus_detail_share:
                clickShare();
                break;
            case R.id.cbtn_activity_opus_detail_collect:
                clickCollect();
                break;
            case R.id.btn_activity_opus_detail_praise:
                clickPraise();
                break;
        }
    }

    /**
     * When offline, opens login. Otherwise, with at least one item loaded, it flips the flag and
     * icon before the request is sent, so the tap shows at once.
     */
    private void clickPraise(){
        if(!GloableParams.isOnLine()){
            Login.gotoLogin((Activity) context, false);
        }else if(mDataList != null && mDataList.size() >= 1){
            mHasPraise = !mHasPraise;
            initPraise(mHasPraise);
            sendPraiseRequest(mHasPraise);
        }
    }

    private void clickCollect(){
        if(!GloableParams.isOnLine()){
            Login.gotoLogin((Activity) context, false);
        }else if(mDataList != null && mDataList.size() >= 1){
            // Same optimistic flip as praise; sendCollectRequest undoes it if it cannot send or
            // the server refuses.
            mHasCollect = !mHasCollect;
            initCollect(mHasCollect);
            sendCollectRequest(mHasCollect);
        }
    }

    private void sendCollectRequest(final boolean isChecked) {
        // Another request is running: flipping back undoes the flip the click just made, so the
        // flag and icon stay as they were.
        if(mIsNetWork){
            mHasCollect = !mHasCollect;
            initCollect(mHasCollect);
            Utils.showToastReal(context, "操作中，请稍候再点", Toast.LENGTH_SHORT);
        }else{
            // The item is captured when the request starts, so the result is written to it even if
            // the user pages away meanwhile.
            final OpusDetailInfo data = mDataList.get(mCurrentIndex);
            if(data !=  null){
                final HashMap<String,String> param = new HashMap<>();
                param.put("opus_id",data.getOpus_id());
                if(isChecked){
                    // For collect, the fly-in animation plays when the request is sent; for
                    // praise, it waits for a successful response.
                    animationView.setBackgroundResource(R.drawable.course_collected);
                    animationView(mCollect.getLeft(),mCollect.getTop(),animationView);
                    // act is 1 to set the mark and -1 to clear it.
                    param.put("act", "1");
                }else{
                    param.put("act", "-1");
                }
                MyHttpTask<String,Boolean> task = new MyHttpTask<String, Boolean>() {
                    private GuideContentEngine guideContentEngine;

                    @Override
                    protected Boolean doInBackground(String... params) {
                        guideContentEngine=BeanFactory.getImpl(GuideContentEngine.class);
                        return guideContentEngine.interactGuide(params[0],param);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Only the parsed response decides the outcome; a null response counts as
                        // failure.
                        CommonResp collectResp=guideContentEngine.collectGuide();
                        if(collectResp==null){
                            collectFailed("操作失败");
                        }else{
                            if(!collectResp.isStatus()){
                                collectFailed(collectResp.getMsg());
                            }else{
                                if(isChecked){
                                    // Stores the new state on the captured item, so paging back to
                                    // it later shows what the server accepted.
                                    data.setIs_collect("yes");
                                }else {
                                    data.setIs_collect("no");
                                }
                                Utils.showToastReal(context,collectResp.getMsg(),Toast.LENGTH_SHORT);
                                mIsNetWork = false;
                            }
                        }
                        // Redraws from the item now shown, which also replaces the flags reverted
                        // by collectFailed with that item's stored state.
                        refreshTopState(mDataList.get(mCurrentIndex));
                    }
                };

                // Set before executeProxy so any tap that arrives during the request is refused.
                mIsNetWork = true;
                task.executeProxy("http://www.crafts.example/index.php?m=Mobq_opus&a=collect");
            }
        }
    }

    /**
     * Same flow as sendCollectRequest, but it posts to the praise endpoint and plays the animation
     * only after the server confirms.
     */
    private void sendPraiseRequest(final boolean flag){
        if(mIsNetWork){
            mHasPraise = !mHasPraise;
            initPraise(mHasPraise);
            Utils.showToastReal(context, "操作中，请稍候再点", Toast.LENGTH_SHORT);
        }else{
            final OpusDetailInfo data = mDataList.get(mCurrentIndex);
            if(data !=  null){
                final HashMap<String,String> param = new HashMap<>();
                param.put("opus_id",data.getOpus_id());
                if(flag){
                    param.put("act", "1");
                }else{
                    param.put("act", "-1");
                }
                MyHttpTask<String,Boolean> task = new MyHttpTask<String, Boolean>() {
                    private GuideContentEngine guideContentEngine;
                    @Override
                    protected Boolean doInBackground(String... params) {
                        guideContentEngine=BeanFactory.getImpl(GuideContentEngine.class);
                        return guideContentEngine.interactGuide(params[0],param);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The praise response is read through the same collectGuide accessor used
                        // for collect.
                        CommonResp praiseResp=guideContentEngine.collectGuide();
                        if(praiseResp==null){
                            praiseFailed("操作失败");
                        }else{
                            if(!praiseResp.isStatus()){
                                praiseFailed(praiseResp.getMsg());
                            }else{
                                if(flag){
                                    data.setIs_laud("yes");
                                    animationView.setBackgroundResource(R.drawable.crafter_laud_yes);
                                    animationView(mPraise.getLeft(),mPraise.getTop(),animationView);
                                }else {
                                    data.setIs_laud("no");
                                }
                                Utils.showToastReal(context,praiseResp.getMsg(),Toast.LENGTH_SHORT);
                                mIsNetWork = false;
                            }
                        }
                        refreshTopState(mDataList.get(mCurrentIndex));
                    }
                };

                mIsNetWork = true;
                task.executeProxy("http://www.crafts.example/index.php?m=Mobq_opus&a=laud");
            }
        }

    }

    /**
     * Clears the busy flag, reverts the optimistic flip and shows the server or fallback message.
     */
    private void collectFailed(String msg){
        mIsNetWork = false;
        mHasCollect = !mHasCollect;
        initCollect(mHasCollect);
        Utils.showToastReal(context,msg,Toast.LENGTH_SHORT);
    }

    private void praiseFailed(String msg){
        mIsNetWork = false;
        mHasPraise = !mHasPraise;
        initPraise(mHasPraise);
        Utils.showToastReal(context,msg,Toast.LENGTH_SHORT);
    }



    /**
     * Changes only the icon; the caller keeps the flag itself.
     */
    private void initCollect(boolean flag){
        if(flag){
            mCollect.setBackgroundResource(R.drawable.course_collected);
        }else{
            mCollect.setBackgroundResource(R.drawable.course_collect);
        }
    }

    private void initPraise(boolean flag){
        if(flag){
            mPraise.setBackgroundResource(R.drawable.crafter_laud_yes);
        }else{
            mPraise.setBackgroundResource(R.drawable.crafter_laud_no);
        }
    }

    /**
     * Does nothing until the list is loaded; any exception from the lookup or the share call is
     * printed and ignored.
     */
    private void clickShare() {
        try {
            if (mDataList == null) {
                return;
            } else {
                OpusDetailInfo data = mDataList.get(mCurrentIndex);
                if (data != null) {
                    if (mController != null) {
                        ShareUtil.share(mController, this, data.getUrl(), data.getSubject(), data.getHost_pic(), 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void stopTask() {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
        // 数据尚未加载时无可翻页的基准作品
        if (mDataList == null || mDataList.isEmpty()) {
            RefreshView.onRefreshComplete();
            return;
        }
        // Only the first page loads older items and only the last page loads newer ones. With a
        // single item both apply, and the pull direction decides.
        if (mCurrentIndex == 0 && refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            // Anchors on the first item's id so the response holds items before it.
            loadData(LOAD_TYPE_LEFT, mDataList.get(mCurrentIndex).getOpus_id());
        } else if(mCurrentIndex == mDataList.size()-1) {
            // Anchors on the last item's id so the response holds items after it.
            loadData(LOAD_TYPE_RIGHT,mDataList.get(mCurrentIndex).getOpus_id());
        }

    }

    /**
     * Adapter over mDataList; page views are reused from a fixed pool rather than created per
     * position.
     */
    class MyPagerAdapter extends PagerAdapter {

        private List<OpusDetailInfo>   dataList = null;
        private PageHolder             holder   = null;

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // 数据前后插入后已显示的页要按新位置重建
        }

        /**
         * Keeps the given list object without copying it and then rebuilds the pages.
         */
        public void update(List<OpusDetailInfo> list) {
            this.dataList = list;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the tag stops findViewWithTag in the receiver from matching this page once
            // it has been removed.
            PageProduction page = (PageProduction) object;
            page.setTag(null);
            page.onDestory();
            // position % 5 serves only as a label in the log.
            Log.e("crafter", "delete  old  page ---- " + position % 5 + "  from container");
            container.removeView((PageProduction) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The pool is created on the first page request, after the activity context exists.
            if (holder == null) {
                holder = new PageHolder();
            }
            PageProduction temp = holder.getPage();
            temp.setData(dataList.get(position));
            temp.onStart();
            // Tagging the page with its opus id lets mreBroadcastReceiver find it.
            temp.setTag(dataList.get(position).getOpus_id());
            Log.e("crafter", "add page  ---- " + position % 5 + "  in container");
            container.addView(temp);
            return temp;
        }

        /**
         * Five page views built once; a view counts as free while it has no parent.
         */
        class PageHolder {
            ArrayList<PageProduction> list = new ArrayList<>();
            private PageProduction    page0 = new PageProduction(context, R.layout.page_production);
            private PageProduction    page1 = new PageProduction(context, R.layout.page_production);
            private PageProduction    page2 = new PageProduction(context, R.layout.page_production);
            private PageProduction    page3 = new PageProduction(context, R.layout.page_production);
            private PageProduction    page4 = new PageProduction(context, R.layout.page_production);


            public PageHolder() {
                list.add(page0);
                list.add(page1);
                list.add(page2);
                list.add(page3);
                list.add(page4);
            }

            /**
             * 获取一个未贴到ViewPager上的Page
             */
            public PageProduction getPage() {
                // Returns the first view with no parent; if all five are attached, the loop ends
                // on page4 and returns it anyway.
                PageProduction page = null;
                for (int i = 0; i < 5; i++) {
                    page = list.get(i);
                    if (page.getParent() == null) {
                        Log.e("crafter", "get page in list --  " + i);
                        break;
                    }
                }
                return page;
            }
        }
    }


    /**
     * 动画部分 -- start
     */
    private Animation animationResult;
    private   Animation translateAnimation;

    /**
     * Slides the view from the start point to its own layout position over 600 ms, then plays the
     * loaded bounce animation and hides the view. Example: a button at left 40 and a view at left
     * 200 start the slide at x offset -160 and end at 0.
     */
    public   synchronized void animationView(final int startX, final int startY, final View animationVeiw) {
        // 动画结束点的X坐标
        final float textLeftX = animationVeiw.getLeft();
        // 动画结束点的Y坐标
        final float textLeftY = animationVeiw.getTop();
        if(animationResult==null){
            // Loaded once and reused; its listener is assigned again on every call.
            animationResult=AnimationUtils.loadAnimation(context, R.anim.crafter_result_animation);
        }
        // 创建位移动画对象
        translateAnimation = new TranslateAnimation(startX
                -textLeftX, 0f, startY-textLeftY
                , 0f);
        // 动画持续时间
        translateAnimation.setDuration(600);
        // 动画结束后状态保持
        translateAnimation.setFillAfter(true);
        // 设置动画速度
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        // 设置动画速度
        animationResult.setInterpolator(new BounceInterpolator());
        animationVeiw.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // The view becomes visible only when the slide starts and is hidden again when the
                // bounce ends.
                animationVeiw.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            /**
             * 执行完成后启动第二个动画
             */
            @Override
            public void onAnimationEnd(Animation arg0) {
                animationVeiw.startAnimation(animationResult);
            }
        });

        animationResult.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                animationVeiw.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 动画部分 -- end
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in mySetContentView.
        if (mreBroadcastReceiver != null) {
            unregisterReceiver(mreBroadcastReceiver);
        }
        System.gc();
    }

    /**
     * Created with the activity, so it exists before mySetContentView registers it.
     */
    private BroadcastReceiver mreBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.selbemex.BroadCastAction.NEED_REFRSH_PAGE_OPUS".equals(intent.getAction())) {
                // The opus_id extra is matched against the tags set in instantiateItem; only
                // attached pages carry a tag, so other items are skipped.
                String tag = intent.getStringExtra("opus_id");
                PageProduction page = (PageProduction) mViewPager.findViewWithTag(tag);
                if (page != null) {
                    page.refreshCommentList();
                }
            }
        }
    };
    /**
     * 根据requestCode获取对应的SsoHandler
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When no handler is registered for the request code, the result is dropped.
        if(mController != null){
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                    requestCode) ;
            if(ssoHandler != null){
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }


}
