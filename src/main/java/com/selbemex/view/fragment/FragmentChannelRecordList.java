/*
 * Shows a pull-to-refresh list of opus entries loaded page by page from a server URL, which
 * initData builds from the list type argument, the app version and an optional category id.
 * AsynFillData keeps one background request at a time, cancelling any earlier one through
 * stopTask. When a request finishes, it replaces opusTotalList if lastId is empty or appends to it
 * otherwise, then notifies OpusAdapter, which draws each row through a recycled ViewHolder.
 * Pull-down resets lastId and reloads, pull-up requests the page after the last item, and
 * refreshCurrentTabList switches category. Upload buttons open an upload or classify screen, or
 * the login screen when offline.
 */
package com.selbemex.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selbemex.GloableParams;
import com.selbemex.engine.OpusEngine;
import com.selbemex.pbean.CGuideClassifyOne;
import com.selbemex.pbean.Opus;
import com.selbemex.pbean.OpusList;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityOpusClassify;
import com.selbemex.view.ActivityOpusDetail;
import com.selbemex.view.ActivityOpusUpload;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.poppyview.PoppyViewHelper;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

public class FragmentChannelRecordList extends BaseFragment{

    private PullToRefreshListView mListView;
    private RelativeLayout rl_empty = null;
    private ImageView iv_emptyIcon; //空白页中图
    private ImageView mUpOpusView; //上传直播右下角按钮
    private ImageView iv_mUpOpusViewEmpty = null;  //上传直播空白页按钮
    /**
     * Read from the "opus_list_type" argument; when empty, the URL carries no type parameter, and
     * the value is also passed to the detail screen as "opus_type".
     */
    private String opusListType; //指南列表类型
    private String opusListUrl;
    /**
     * Every request starts from this URL; pull-up adds "&id=" to it, and refreshCurrentTabList
     * rebuilds it for a new cate_id.
     */
    private String accessUrl;
    private String cate_id;
    private String hand_id;
    private TextView emptyTextView;
    private OpusAdapter mAdapter = null;
    private ArrayList<CGuideClassifyOne> opusClassify;

    /**
     * All rows loaded so far, across pages; the adapter reads it directly, so each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Opus> opusTotalList;
    private int marginSide; //每张图片左右的边距
    private int itemHeight; //指南直播图片的高度
    private boolean isFromAd = false; //是否从广告位跳转进来
    private boolean isFromGuide; //是否从指南页面跳转来的
    private int fistVisibleItemY = 0;
    /**
     * Works as a flag: empty means the next response replaces the list, non-empty means it is
     * appended; set from the last item of each non-empty page.
     */
    private String lastId = "";
    /**
     * Holds the request in flight so that stopTask can cancel it before a new one starts.
     */
    private MyHttpTask<String,Boolean> runningTask;


    @Override
    public View getfragView(LayoutInflater inflater) {
        View opusList = inflater.inflate(R.layout.record_fragment_list,null);
        return opusList;
    }


    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        // 初始化列表
        mListView = (PullToRefreshListView) findViewById(R.id.list_record_fragment_list);
        // 设置为双向刷新
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置空列表界面
        View emptyView = findViewById(R.id.record_empty);
        emptyTextView = (TextView) emptyView.findViewById(R.id.tv_empty);
        ImageView emptyUpOpusView = (ImageView) emptyView.findViewById(R.id.iv_opus_up);
        emptyUpOpusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上传直播
                jumpToOpus();
            }
        });
        // The list shows this view whenever the adapter count is zero, for example right after
        // refreshCurrentTabList clears the rows.
        mListView.setEmptyView(emptyView);

        // 浮动的上传直播按钮
        PoppyViewHelper mPoppyViewHelper = new PoppyViewHelper(getActivity());

        // Attaches a floating layout to the inner ListView; the scroll listener passed here has
        // empty callbacks and adds no behaviour of its own.
        View poppyView = mPoppyViewHelper.createPoppyViewOnListView(mListView.getRefreshableView(), R.layout.crafter_opus_list_uppoppyview, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        // 浮动按钮中的上传按钮
        mUpOpusView = (ImageView) poppyView.findViewById(R.id.iv_opus_up);
        mUpOpusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上传直播
                jumpToOpus();
            }
        });

    }

    @Override
    protected void initData() {
        marginSide = DensityUtil.dip2px(context, 11);
        // Makes the cover height two thirds of the width left after the side margins; for example,
        // with winWidth 1080 and marginSide 33 px, (2 * (1080 - 66)) / 3 = 676 px.
        itemHeight = (2 * (winWidth - marginSide * 2)) /3;

        opusListType = getArguments().getString("opus_list_type");
        isFromAd = getArguments().getBoolean("is_from_ad", false);

        // The type parameter is added only when opusListType is non-empty, while the app version
        // is always added.
        opusListUrl = TextUtils.isEmpty(opusListType)?"http://www.handcraft.example/index.php?m=Mobq_opus":"http://www.handcraft.example/index.php?m=Mobq_opus&type=" + opusListType;
        opusListUrl += "&versions=" + Utils.getAppVersionName(context);
        // The cate_id argument is read only when the fragment is opened from an ad; otherwise
        // cate_id stays unset until refreshCurrentTabList assigns it.
        if(isFromAd){
            cate_id = getArguments().getString("opus_cate_id");
            accessUrl = opusListUrl + (TextUtils.isEmpty(cate_id) ? "" : "&cate_id=" + cate_id);
        }else{
            accessUrl = opusListUrl;
        }

        opusTotalList = new ArrayList<Opus>();
        // 列表初始化
        mAdapter = new OpusAdapter();
        mListView.setAdapter(mAdapter);

        // listview本身的设置
        mListView.getRefreshableView().setSelector(new ColorDrawable(0)); //透明背景，用来消除选中时候的背景色
        // An empty lastId makes the first response replace the list contents instead of appending
        // to them.
        lastId = "";
        AsynFillData(accessUrl);
    }

    @Override
    protected void layout() {

    }

    /**
     * Requires a network connection; when offline, it only shows a toast and starts no request.
     */
    private void AsynFillData(String url) {
        if (NetUtil.cheackNet(context)) {
            // Cancelling the previous request first stops an older response from replacing or
            // adding to rows after a newer request has started.
            stopTask();
            runningTask = new MyHttpTask<String, Boolean>() {
                private OpusEngine opusEngine;

                @Override
                protected Boolean doInBackground(String... params) {
                    opusEngine = BeanFactory.getImpl(OpusEngine.class);
                    // The engine keeps the parsed response itself, so it is stored in a field and
                    // read again in onPostExecute on the main thread.
                    boolean res = opusEngine.connectUrl(params[0]);
                    return res ? true : false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Ends the pull indicator on every outcome, success or failure.
                    mListView.onRefreshComplete();
                    if (result) {
                        OpusList opusList = opusEngine.getOpusList();
                        if (opusList != null) {
                            if (opusList.isStatus()) {
                                // The category list is published globally on every successful
                                // status, even when the page has no items.
                                opusClassify = (ArrayList<CGuideClassifyOne>) opusList.getGcate();
                                GloableParams.opusClassifyWithAll = opusClassify;
                                if (opusList.getList() != null && opusList.getList().size() > 0) {
                                    // A non-empty lastId means this is a following page, so items
                                    // are appended; otherwise the list is reset to this page.
                                    if (!TextUtils.isEmpty(lastId)) {
                                        opusTotalList.addAll(opusList.getList());
                                    } else {
                                        opusTotalList.clear();
                                        opusTotalList.addAll(opusList.getList());
                                    }
                                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                                    // Stores the id of this page's last item; an empty id leaves
                                    // the previous lastId in place.
                                    String last_id = opusList.getList().get(opusList.getList().size() - 1).getOpus_id();
                                    if (!TextUtils.isEmpty(last_id)) {
                                        lastId = last_id;
                                    }
                                } else {
                                    // An empty page turns off pull-up because no further page is
                                    // expected; pull-down remains available to reload.
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            } else {
                                // The server answered but reported a failure status, so its own
                                // message is shown and the list is left unchanged.
                                Utils.showToastReal(context, opusList.getMsg(), 0);
                            }
                        }
                    } else {
                        Utils.showToastReal(context, getString(R.string.net_not_good), 0);
                    }
                    // Notifies the adapter on every outcome, so the list view always matches
                    // opusTotalList.
                    mAdapter.notifyDataSetChanged();
                    super.onPostExecute(result);
                }

            };
            runningTask.executeProxy(url);
        } else {
            Utils.showToastReal(context, getString(R.string.net_out), 0);
        }

    }

    private void initEmptyView() {
        rl_empty = (RelativeLayout) findViewById(R.id.rl_opus_list_empty);
        rl_empty.setVisibility(View.VISIBLE);

        iv_emptyIcon = (ImageView) rl_empty.findViewById(R.id.iv_emptyicon);   //图片

        iv_mUpOpusViewEmpty = (ImageView) rl_empty.findViewById(R.id.iv_opus_empty_up);
        iv_mUpOpusViewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上传图文
                jumpToOpus();
            }
        });
        iv_emptyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传图文
                jumpToOpus();
            }
        });

    }

    /**
     * 上传直播
     */
    private void jumpToOpus() {
        // Offline users are sent to login; online users go to the upload screen when isFromGuide
        // is set, or to the classify screen otherwise, with both extras attached.
        if(GloableParams.isOnLine()){
            Intent intentUpOpus;
            if(isFromGuide){
                intentUpOpus = new Intent(context, ActivityOpusUpload.class);
            }else{
                intentUpOpus = new Intent(context, ActivityOpusClassify.class);
            }
            intentUpOpus.putExtra("is_from_guide", isFromGuide);
            intentUpOpus.putExtra("hand_id",hand_id);
            ActivityHandover.startActivity((Activity) context, intentUpOpus);
        }else{
            Login.gotoLogin((Activity) context);
        }
    }

    @Override
    protected void setListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing lastId makes the response replace the current rows instead of being
                // added after them.
                lastId = "";
                AsynFillData(accessUrl);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 列表为空时没有最后一条，按首页加载
                if (opusTotalList.isEmpty()) {
                    lastId = "";
                    AsynFillData(accessUrl);
                    return;
                }
                // The next page is requested after the last row held, for example "&id=905" when
                // that row's opus id is 905; lastId is left as it is, so once a page has set it,
                // the result is appended.
                AsynFillData(accessUrl + "&id=" + opusTotalList.get(opusTotalList.size() -1).getOpus_id());
            }

        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onfragResume() {

    }

    public void refreshCurrentTabList(String CATE_ID) {
        // Clears the rows before fetching so the empty view and the new category appear at once;
        // because the list is empty, an appended response still shows only the new category.
        opusTotalList.clear();
        mAdapter.notifyDataSetChanged();
        cate_id = CATE_ID;
        // Specific category ids select their own empty-list text; any other id, including null,
        // uses the common text.
        if("122".equals(cate_id)){
            emptyTextView.setText(R.string.crafter_record_qa_empty_text);
        }else if("121".equals(cate_id)){
            emptyTextView.setText(R.string.crafter_record_mood_empty_text);
        }else if("123".equals(cate_id)){
            emptyTextView.setText(R.string.crafter_record_life_empty_text);
        }else{
            emptyTextView.setText(R.string.crafter_record_common_empty_text);
        }

        // Built from opusListUrl rather than the old accessUrl, so any previous cate_id is dropped
        // instead of added twice.
        accessUrl = opusListUrl + (TextUtils.isEmpty(cate_id) ? "" : "&cate_id=" + cate_id);
        // Shows the refresh indicator by code; onPostExecute ends it when the request finishes.
        mListView.setRefreshing();
        AsynFillData(accessUrl);
    }

    @Override
    public void onfragPause() {

    }

    @Override
    protected void stopTask() {
        // Cancelling with true may interrupt doInBackground; setting the field to null makes
        // repeated calls harmless.
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        SmartImageView siv_guide;  //指南封面图
        SmartImageView siv_creater; //创作者头像
        TextView tv_title; //标题
        TextView tv_activity;
        TextView tv_author; //创作者昵称
        ImageView imgVip; //是否vip
        LinearLayout ll_guide_bottom_frame; //底部列表容器
        LinearLayout ll_guide_material_frame;
        LinearLayout ll_guide_goods_frame;
        TextView tv_guide_material; //材料
        TextView tv_guide_goods; //商品

    }

    private class OpusAdapter extends BaseAdapter {

        LayoutInflater from = null;

        public OpusAdapter() {
            from = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count comes straight from opusTotalList, so the adapter needs no copy of the
            // data.
            return opusTotalList.size();
        }

        @Override
        public Object getItem(int position) {

            // Rows read their data by position in getView, so getItem and getItemId return
            // placeholder values.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
                // Removes the old click listener from a recycled row, so a row whose entry is null
                // cannot open the opus it showed before.
                convertView.setOnClickListener(null);
                LogUtil.i(TAG,"复用.........");
            } else {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.crafter_guide_list_item,null);
                viewHolder.siv_guide = (SmartImageView) convertView.findViewById(R.id.siv_guide_cover);
                viewHolder.siv_creater = (SmartImageView) convertView.findViewById(R.id.siv_creater_header);
                viewHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_guide_title);
                viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_guide_creater);
                viewHolder.tv_activity = (TextView) convertView.findViewById(R.id.tv_guide_interact);
                viewHolder.ll_guide_bottom_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_bottom_frame);
                viewHolder.ll_guide_material_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_material_frame);
                viewHolder.ll_guide_goods_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_goods_frame);
                viewHolder.tv_guide_material =  (TextView) convertView.findViewById(R.id.tv_guide_material);
                viewHolder.tv_guide_goods =  (TextView) convertView.findViewById(R.id.tv_guide_goods);
                convertView.setTag(viewHolder);
            }

            final Opus opus = opusTotalList.get(position);
            if(opus != null){
                // Each cover gets the height computed in initData, so all rows keep the same
                // aspect regardless of the source image size.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                viewHolder.siv_guide.setLayoutParams(params);
                viewHolder.siv_guide.setImageUrl(opus.getHost_pic(), ImageLoaderUtil.getEconomyOption());
                // Joins the view, laud, collect and comment counts into a single line with Chinese
                // unit labels.
                viewHolder.tv_activity.setText(opus.getView() + "人气/" + opus.getLaud() + "赞/"+ opus.getCollect()+"收藏/"+opus.getComment() + "评论");
                viewHolder.tv_title.setText(opus.getContent());
                viewHolder.tv_author.setText(opus.getUser_name());
                viewHolder.siv_creater.setImageUrl(opus.getFace_pic(),ImageLoaderUtil.getCircleHeaderOption(90));
                final String userId = opus.getUid();
                viewHolder.siv_creater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        GoToOtherHome.goToUserHome(getActivity(), userId);
                    }
                });
                // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
                // between rows.
                viewHolder.imgVip.setVisibility("1".equals(opus.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
                // Opens the detail screen with this opus id plus the current list type and
                // category, read when the click happens rather than when the row was bound.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ActivityOpusDetail.class);
                        intent.putExtra("opus_id", opus.getOpus_id());
                        intent.putExtra("opus_type", opusListType);
                        intent.putExtra("opus_cate", cate_id);
                        ActivityHandover.startActivity((Activity) context, intent);
                    }
                });
            }
            return convertView;
        }
    }
}
