/*
 * Shows one opus: its image, title, description, its author with a follow button, and a preview
 * list of comments. The data comes from GloableParams' cache, keyed by the id given to setOpusId,
 * or else from mDataUrl through OpusEngine; a fetched result is stored back in that cache.
 * onSetData2View then fills every view from mData. Because onLoadView starts the load itself,
 * setOpusId must be called before it. The follow button toggles immediately and posts a follow or
 * unfollow request through GuideContentEngine, and isSendFocusing blocks overlapping requests.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.GloableParams;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.OpusEngine;
import com.selbemex.pbean.Comment;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.OpusDetailInfo;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.Login;
import com.selbemex.view.ActivityComment;
import com.selbemex.view.ActivityShowIM;
import com.selbemex.view.ui.BareNessListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title: PageOpus.java
 * @Package com.selbemex.view.page
 * @Description: 展示作品的Page
 */
public class PageOpus extends BasePage {
    private SmartImageView mOpusImg = null;                  // 显示用户上传的图片

    private SmartImageView mUserPortrait = null;             // 显示用户头像

    private ImageView mVip = null;

    private TextView mUserName = null;                       // 显示用户名称

    private TextView mOpusName = null;                       // 显示用户作品名称

    private TextView mOpusDesc = null;                       // 显示用户作品描述

    private Button mFocus = null;                            // 关注

    /**
     * Current follow state as shown on mFocus; it is set from the relation field on bind, flipped
     * before a request and corrected from the reply.
     */
    private boolean isFocus = false;                         // 是否已经关注

    /**
     * True from just before a follow task runs until its onPostExecute; a click in between is
     * reverted instead of sent.
     */
    private boolean isSendFocusing = false;                   // 是否正在发送关注请求

    private BareNessListView mCommentList = null;            // 显示评论列表

    private View mEmptyView = null;                          // 评论列表的空视图

    private RelativeLayout mPublishComment = null;           // 发表评论

    private Button mPublishBtn = null;                       // 发表Btn

    /**
     * Null until loaded; the click handlers check it, so taps before the data arrives do nothing.
     */
    private OpusDetailInfo mData = null;

    /**
     * Cache key into GloableParams' opus detail data; it stays null unless setOpusId is called.
     */
    private String mIndex = null;                            // 数据标识

    private Handler mHandler = null;                         // 与Activity的Handler通信

    private Button mAddComment = null;



    /**
     * @param context
     * @param layoutResID
     */
    public PageOpus(Context context, int layoutResID) {
        super(context, layoutResID);
    }

    public void setActivityHandler(Handler value) {
        mHandler = value;
    }

    public void setOpusId(String value) {

        mIndex = value;
    }

    @Override
    protected void onLoadView() {
        mOpusImg = (SmartImageView) findViewById(R.id.img_page_opus_opus);
        mUserPortrait = (SmartImageView) findViewById(R.id.img_page_oups_user_head);
        mUserName = (TextView) findViewById(R.id.text_page_opus_user_name);
        mOpusName = (TextView) findViewById(R.id.text_page_opus_name);
        mFocus = (Button) findViewById(R.id.btn_page_opus_focus);
        mOpusDesc = (TextView) findViewById(R.id.text_page_opus_opus_desc);
        mCommentList = (BareNessListView) findViewById(R.id.list_page_opus_comment);
        mEmptyView = findViewById(R.id.rl_page_opus_empty_view);
        mPublishComment = (RelativeLayout) findViewById(R.id.rl_page_opus_publish);
        mPublishBtn = (Button) findViewById(R.id.btn_page_opus_publish);
        mAddComment = (Button) findViewById(R.id.btn_add_comment);
        mVip = (ImageView) findViewById(R.id.img_vip);
        // Hidden up front because initVip only ever makes the badge visible.
        mVip.setVisibility(View.INVISIBLE);
        onAdapter();
        // Loading starts here as part of view setup, so the opus id must already be set.
        onLoadData();
    }

    private void onAdapter() {

    }

    @Override
    protected void onSetListenner() {
        mOpusImg.setOnClickListener(this);
        mUserPortrait.setOnClickListener(this);
        mPublishBtn.setOnClickListener(this);
        mAddComment.setOnClickListener(this);
        mFocus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_page_opus_opus:
                clickOpusImg();
                break;
            case R.id.img_page_oups_user_head:
                clickUserPortrait();
                break;
            case R.id.btn_page_opus_focus:
                clickFocus();
                break;
            // Both the add-comment button and the publish/more bar open the same comment screen.
            case R.id.btn_add_comment:
            case R.id.btn_page_opus_publish:
                toComment();
                break;
            default:
                break;
        }
    }

    /**
     * @Title clickFocus
     * @Description 点击Focus，同步请求
     */
    private void clickFocus() {
        // Offline users go to login with no change to the follow state.
        if (!GloableParams.isOnLine()) {
            Login.gotoLogin((Activity) context, false);
        } else if (mData != null) {
            // Flips the shown state first so the button reacts at once; the request then carries
            // the new state.
            isFocus = !isFocus;
            initFocus(isFocus);
            sendFocusReqeust(isFocus);
        }
    }

    private void sendFocusReqeust(final boolean FLAG) {
        // A request is already running, so the flip just made in clickFocus is undone and the user
        // is told to wait; the pending request decides the final state.
        if (isSendFocusing) {
            isFocus = !isFocus;
            initFocus(isFocus);
            Toast.makeText(context, "操作中，请稍候再点击", Toast.LENGTH_SHORT).show();
            return;
        }
        final HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", mData.getUid());
        // An act of "1" asks to follow and "-1" asks to unfollow the opus author given by user_id.
        if (FLAG) {
            param.put("act", "1");
        } else {
            param.put("act", "-1");
        }
        AsyncTask<String, Boolean, Boolean> task = new AsyncTask<String, Boolean, Boolean>() {
            private GuideContentEngine guideContentEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
                // onPostExecute decides by the response from collectGuide on this same engine, not
                // by the boolean returned here.
                return guideContentEngine.interactGuide(params[0], param);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Every branch clears isSendFocusing. No response shows the unfollowed button,
                // while login and status failures flip isFocus back to its state before the click.
                CommonResp collectResp = guideContentEngine.collectGuide();
                if (collectResp == null) {
                    isSendFocusing = false;
                    initFocus(false);
                    Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                } else if ("未登录".equals(collectResp.getMsg())) {
                    isFocus = !isFocus;
                    initFocus(isFocus);
                    isSendFocusing = false;
                    Login.gotoLogin((Activity) context, true);
                } else if (!collectResp.isStatus()) {
                    isFocus = !isFocus;
                    initFocus(isFocus);
                    isSendFocusing = false;
                    Toast.makeText(context, collectResp.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    // On success the message text decides the state: the follow-success message
                    // means followed, and any other success message means not followed.
                    if ("关注成功".equals(collectResp.getMsg())) {
                        isFocus = true;
                    } else {
                        isFocus = false;
                    }
                    initFocus(isFocus);
                    isSendFocusing = false;
                    Toast.makeText(context, collectResp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

        };
        // Set before execute, so a second click during the request sees it; both run on the UI
        // thread.
        isSendFocusing = true;
        task.execute("http://www.handcraft.example/index.php?m=Mobq_course&a=add_guan");
    }

    private void toComment() {
        // Nothing opens until the detail is loaded.
        if (mData == null) {
            return;
        }
        Intent toComment = new Intent(context, ActivityComment.class);
        toComment.putExtra("guideId", mData.getOpus_id());
        toComment.putExtra("userId", mData.getUid());
        toComment.putExtra("is_from_opus", true);
        ActivityHandover.startActivityForResult((Activity) context, toComment, 5);
    }

    /**
     * @Title clickOpusImg
     * @Description 点击作品大图
     */
    private void clickOpusImg() {
        if (mData != null) {
            Intent intent = new Intent(context, ActivityShowIM.class);
            ArrayList<String> strs = new ArrayList<String>();
            // The image viewer receives a one-element list holding only the host picture.
            strs.add(mData.getHost_pic());
            intent.putStringArrayListExtra("imageUrl", strs);
            context.startActivity(intent);
        }
    }

    /**
     * @Title clickUserPortrait
     * @Description 点击用户头像
     */
    private void clickUserPortrait() {
        if (mData != null) {
            GoToOtherHome.goToUserHome((Activity) context, mData.getUid());
        }
    }

    @Override
    public void onLoadData() {
        // 首先判断是否存在此数据
        if (GloableParams.getOpusDetialData(mIndex) != null) {
            mData = GloableParams.getOpusDetialData(mIndex);
            onSetData2View();
        } else if (!TextUtils.isEmpty(mDataUrl)) {
            refreshData();
        }
    }

    /**
     * @Title refreshData
     * @Description 刷新网络请求
     */
    public void refreshData() {
        // Runs OpusEngine.connectUrl off the UI thread, and the parsed detail is read back on the
        // UI thread from the same engine instance.
        mTask = new AsyncTask<String, Integer, Boolean>() {

            OpusEngine opus = null;

            @Override
            protected Boolean doInBackground(String... params) {
                opus = BeanFactory.getImpl(OpusEngine.class);
                return opus.connectUrl(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A false result and a null detail both end in the failure toast; in the null case
                // mData is left null and the views are not redrawn.
                if (result) {
                    mData = opus.getOpusDetail();
                    if (mData == null) {
                        onLoadDataFailed();
                    } else {
                        // Stored under mIndex, so the next load with the same id skips the
                        // request.
                        GloableParams.saveOpusDetailData(mIndex, mData);
                        onSetData2View();
                    }

                } else {
                    onLoadDataFailed();
                }
            }
        };
        mTask.execute(mDataUrl);
    }

    @Override
    protected void onSetData2View() {
        // Requires mData to be non-null; both callers set it first.
        mOpusImg.setImageUrl(mData.getHost_pic());
        mOpusName.setText(mData.getSubject());
        mUserPortrait.setImageUrl(mData.getFace_pic());
        mUserName.setText(mData.getUser_name());
        mOpusDesc.setText(mData.getContent());
        // The label embeds the comment count; for example, a count of 12 gives a text ending in
        // (12).
        mPublishBtn.setText("发表/查看更多评论(" + mData.getComment() + ")");
        initList();
        initVip();
        // Only the relation value "follow" counts as followed; anything else, including null,
        // shows the follow button.
        isFocus = "follow".equals(mData.getRelation());
        initFocus(isFocus);
    }

    /**
     * The parameter shadows the field, so this method only redraws the button and never changes
     * isFocus.
     */
    private void initFocus(boolean isFocus) {
        if (isFocus) {
            mFocus.setText("已关注");
            mFocus.setBackgroundResource(R.drawable.opus_detail_focused);
        } else {
            mFocus.setText(" +关注");
            mFocus.setBackgroundResource(R.drawable.opus_detail_focus);
        }
    }

    private void initVip() {
        // Only shows the badge; it is never hidden again on this page.
        if ("1".equals(mData.getHand_daren())) {
            mVip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Title initList
     * @Description 初始化显示数据
     */
    private void initList() {
        // A null or empty comment list shows the empty view and hides both the list and the
        // publish bar.
        if (mData.getComment_list() == null|| mData.getComment_list().size() < 1) {
            mCommentList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mPublishComment.setVisibility(View.GONE);
        } else {
            mCommentList.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mPublishComment.setVisibility(View.VISIBLE);
            // A new adapter is created on each bind and holds the detail's list directly.
            CommentListAdapter adapter = new CommentListAdapter(mData
                    .getComment_list());
            mCommentList.setAdapter(adapter);
        }
    }

    private void onLoadDataFailed() {
        Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取数据详细对象
     */
    public OpusDetailInfo getDetailInfo() {
        return mData;
    }


    /**
     * @ClassName CommentListAdapter
     * @Description 评论列表适配器
     */
    class CommentListAdapter extends BaseAdapter {

        /**
         * Non-null in practice, because initList creates the adapter only for a non-empty list.
         */
        private List<Comment> list = null;
        private DisplayImageOptions opts = null;

        public CommentListAdapter(List<Comment> dataList) {
            list = dataList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused without a holder, so each bind looks its views up again.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.item_page_opus_comment_list, null);
            }
            final Comment data = list.get(position);
            SmartImageView pic = (SmartImageView) convertView
                    .findViewById(R.id.img_item_guide_content_list);
            pic.setImageUrl(data.getFace_pic());
            // Set on every bind, so a reused row opens the author of its current comment.
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToOtherHome.goToUserHome((Activity) context,
                            data.getUser_id());
                }
            });
            TextView title = (TextView) convertView
                    .findViewById(R.id.text_item_guide_content_title);
            // Shown as name:comment; for example, user A with comment hi reads A:hi.
            title.setText(data.getUser_name() + ":" + data.getComment());
            TextView time = (TextView) convertView
                    .findViewById(R.id.text_item_guide_content_time);
            time.setText(data.getAdd_time());
            // A value of "1" shows the badge; any other value hides it while keeping its space,
            // because INVISIBLE still takes up layout.
            convertView.findViewById(R.id.img_vip).setVisibility("1".equals(data.getHand_daren())
                            ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

    }

}
