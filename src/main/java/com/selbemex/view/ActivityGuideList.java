/*
 * Shows a paged, pull-to-refresh list of guides loaded from a URL given by the launching intent,
 * and opens a guide when a row is tapped. initData builds the base URL and schedules the first
 * load. The refresh listener asks for page 1 or the next page, and AsynFillData fetches in the
 * background and posts a message to the handler. The handler stores each page in pagesInfo and
 * recounts the rows. The adapter and the click listener both map a flat position onto pagesInfo by
 * dividing by the first page's size.
 */
package com.selbemex.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.engine.SearchEngine;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.GuideListGuideInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

/**
 * 教程列表
 */
public class ActivityGuideList extends BaseActivity {
    private ImageButton ib_back;// 标题返回
    private TextView tv_title;// 标题
    private RefreshListView slv;// 下拉刷新列表
    private GuidesAdapter mAdapter;// 适配器
    /**
     * Holds the list from the latest successful response; the handler adds this same list object
     * to pagesInfo.
     */
    protected ArrayList<GuideListGuide> guidesInfo;// 加载数据
    /**
     * The running fetch, kept so stopTask can cancel it; each AsynFillData call replaces it.
     */
    private BaseActivity.MyHttpTask<String, Boolean> myTask;
    /**
     * Read from the intent and sent as the type query parameter on every request.
     */
    private String type;
    @Override
    protected void mySetContentView() {
        setContentView(R.layout.guides_list_new);
    }

    @Override
    protected void initData() {
        tv_title.setText("最新教程");
        // 获取列表类型
        type = getIntent().getStringExtra("type");
        // 列表传递来的url
        url = getIntent().getStringExtra("url");
        // The type filter is appended once here, so every later request only adds its page
        // parameter to this URL.
        url = url + "&type=" + type;
        marginSide = DensityUtil.dip2px(context, 11);
        // 单个元素高度
        itemHeight = (winWidth - marginSide * 2) * 2 / 3;
        pagesInfo = new ArrayList<>();
        // 刷新列表
        if (NetUtil.cheackNet(context)) {
            // The first load runs after a 200 ms delay and carries no page parameter; with no
            // network nothing is requested and the list stays empty.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slv.setRefreshingState();
                    AsynFillData(url, ACCESS_REFRESH);
                }
            }, 200L);
        }
    }

    @Override
    protected void initTitleView() {
        // 标题返回
        ib_back = (ImageButton) findViewById(R.id.ib_guides_list_back);
        // 标题名
        tv_title = (TextView) findViewById(R.id.tv_guides_subject);
    }

    @Override
    protected void initView() {
        slv = (RefreshListView) findViewById(R.id.sl_theme);
        //开启下拉刷新
        slv.setPullRefreshEnable(true);
        mAdapter = new GuidesAdapter();
        slv.setAdapter(mAdapter);
        // A transparent selector removes the pressed highlight from rows.
        slv.getRefreshableView().setSelector(new ColorDrawable(0));
        // 列表滑动监听
        initSmartListView();
    }

    private void initSmartListView() {
        slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network the pull is ended at once, so the header does not stay in its
                // refreshing state.
                if (!NetUtil.cheackNet(context)) {
                    // 重置headview中的状态
                    onLoadCompleted();
                    return;
                }
                // A pull-down always restarts from page 1, and the handler then replaces all
                // loaded pages.
                AsynFillData(url + "&page=1", ACCESS_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetUtil.cheackNet(context)) {
                    onLoadCompleted();
                    return;
                }
                // currentVisPage is the last page loaded and totalPage comes from the last
                // refresh; while totalPage is still 0 this branch is never taken and pull-up is
                // switched off.
                if (currentVisPage + 1 <= totalPage) {
                    int requestPage = currentVisPage + 1;
                    AsynFillData(url + "&page=" + requestPage, ACCESS_LOADMORE);
                } else {
                    // 重置headview中的状态
                    onLoadCompleted();
                    // 达到最大页码，解除上拉加载
                    slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    /**
     * Fetches url off the main thread and passes the result to the handler; ACCESS_TYPE decides
     * whether the handler treats it as a fresh first page or as an extra page.
     */
    private void AsynFillData(String url, final int ACCESS_TYPE) {
        myTask = new MyHttpTask<String, Boolean>() {
            private SearchEngine SearchEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                // The engine keeps the parsed response itself; the non-null return only signals
                // success, and onPostExecute reads the data back with getGuideListInfo.
                SearchEngine = BeanFactory.getImpl(SearchEngine.class);
                if (null != SearchEngine.guideGuidesInfo(params[0])) {
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A failed fetch or a null parsed result sends no message, so loaded pages stay as
                // they were; the loading indicators are stopped in either case.
                if (result) {
                    guideListGuideInfo = SearchEngine.getGuideListInfo();
                    if (guideListGuideInfo != null) {
                        if (ACCESS_TYPE == ACCESS_REFRESH) {
                            handler.sendEmptyMessage(REFRESH__SUCCESS);
                        } else if (ACCESS_TYPE == ACCESS_LOADMORE) {
                            handler.sendEmptyMessage(LOADMORE_SUCCESS);
                        }
                    }
                }
                onLoadCompleted();
                super.onPostExecute(result);
            }
        };
        // 执行任务
        myTask.execute(url);
    }

    /**
     * Caches one row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        SmartImageView siv_guide;
        SmartImageView siv_creater;
        TextView tv_activity;
        ImageView imgVip;
        TextView tv_title;
        TextView tv_author;

    }

    private class GuidesAdapter extends BaseAdapter {
        // 创建DisplayImageOption对象
        private DisplayImageOptions opts = null;

        /**
         * Builds the round avatar options on first use and reuses them for every row.
         */
        private DisplayImageOptions getOptions() {
            if (opts == null) {
                opts = ImageLoaderUtil.getCircleHeaderOption(90);
            }
            return opts;
        }

        @Override
        public int getCount() {
            // Stays 0 until the first non-empty refresh, so getView does not run while
            // singlePageItemCount is still 0 and the division there cannot be by zero.
            return currentTotalItem;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every page is indexed as if it had the first page's size: with 20 items per page,
            // position 45 maps to page 2, offset 5.
            int currentPosAtPag = position / singlePageItemCount;
            int mPosition = position % singlePageItemCount;
            ViewHolder viewHolder = null;
            View view = null;
            // 图片
            SmartImageView siv_guide;
            // 用户头像
            SmartImageView siv_creater;
            // 人气,收藏数,评论数
            TextView tv_activity;
            // 大V
            ImageView imgVip;
            // 标题
            TextView tv_title;
            // 作者名称
            TextView tv_author;
            if (convertView != null) {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
                siv_guide = viewHolder.siv_guide;
                siv_creater = viewHolder.siv_creater;
                tv_activity = viewHolder.tv_activity;
                imgVip = viewHolder.imgVip;
                tv_title = viewHolder.tv_title;
                tv_author = viewHolder.tv_author;
            } else {
                view = View.inflate(context, R.layout.crafter_guide_list_item, null);
                siv_guide = (SmartImageView) view.findViewById(R.id.siv_guide_cover);
                siv_creater = (SmartImageView) view.findViewById(R.id.siv_creater_header);
                imgVip = (ImageView) view.findViewById(R.id.img_vip);
                tv_title = (TextView) view.findViewById(R.id.tv_guide_title);
                tv_author = (TextView) view.findViewById(R.id.tv_guide_creater);
                tv_activity = (TextView) view.findViewById(R.id.tv_guide_interact);
                viewHolder = new ViewHolder();
                viewHolder.tv_activity = tv_activity;
                viewHolder.siv_guide = siv_guide;
                viewHolder.tv_author = tv_author;
                viewHolder.imgVip = imgVip;
                viewHolder.tv_title = tv_title;
                viewHolder.siv_creater = siv_creater;
                view.setTag(viewHolder);
            }
            GuideListGuide guideInfo = null;
            // A row is filled only when the offset lies inside that page's list; otherwise its
            // views are left untouched.
            if (mPosition < pagesInfo.get(currentPosAtPag).size()) {
                guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
            }
            if (guideInfo != null) {
                // 教程封面图片
                siv_guide.setImageUrl(guideInfo.getHost_pic(), angleSize);
                // 人气、收藏数和评论数
                tv_activity.setText("人气" + guideInfo.getView() + "/收藏" + guideInfo.getCollect() + "/评论" + guideInfo.getComment());
                // 标题
                tv_title.setText(guideInfo.getSubject());
                // 作者
                tv_author.setText(guideInfo.getUser_name());
                // 作者头像
                siv_creater.setImageUrl(guideInfo.getFace_pic(), getOptions());
                // The badge is shown only when getHand_daren is exactly "1"; INVISIBLE keeps its
                // space in the layout.
                imgVip.setVisibility("1".equals(guideInfo.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            }
            // Applied to every row, whether recycled or new, so each cover gets the height
            // computed in initData.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            siv_guide.setLayoutParams(params);
            return view;
        }
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is skipped and the rest are shifted down by one, because list
                // positions count one extra leading row before the adapter's first item; page and
                // offset then follow the same split as in getView.
                if (position == 0) {
                    return;
                }
                int currentPosAtPag = (position - 1) / singlePageItemCount;
                int mPosition = (position - 1) % singlePageItemCount;
                GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
                // 跳转教程内容
                OpenGuideTools.openGuide(ActivityGuideList.this, guideInfo.getHand_id());
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_guides_list_back:
                finish();
                break;
        }
    }
    /**
     * Cancels the running fetch, if any, and drops the reference so that a later call does
     * nothing.
     */
    protected void stopTask() {
        if (myTask != null) {
            myTask.cancel(true);
        }
        myTask = null;
    }
    // 私有变量
    // 角度
    private final int angleSize = 15;
    // 判断刷新或是加载更多
    private final int ACCESS_REFRESH = 99;
    private final int ACCESS_LOADMORE = 98;
    // 刷新成功
    private final int REFRESH__SUCCESS = 0;
    // 加载更多成功
    private final int LOADMORE_SUCCESS = 1;
    // 侧边距
    private int marginSide;
    // 单个元素尺寸
    private int itemHeight;
    // 数据总数
    private int totalCount = 0;
    // 页码总数
    private int totalPage = 0;
    // 已加载总数
    private int currentTotalItem;
    // 当前请求页码
    private int currentVisPage = 1;
    // 单页条数
    private int singlePageItemCount = 0;
    // 填充的数据
    private GuideListGuideInfo guideListGuideInfo;
    // 页面数据
    private ArrayList<ArrayList<GuideListGuide>> pagesInfo;
    private String url;
    private boolean isFromRankingActivity = false;
    // 刷新或是加载更多
    private void onLoadCompleted() {
        // Stops both the pull-down and pull-up indicators, whichever is active, so it can be
        // called after any attempt, including when there is no network.
        slv.stopRefresh();
        slv.stopLoadMore();
    }

    /**
     * Bound to the looper of the thread that creates the activity, so the page bookkeeping below
     * runs there rather than in the background task.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 刷新成功
                case REFRESH__SUCCESS:
                    // An unsuccessful status or an empty list changes nothing, so
                    // singlePageItemCount keeps its previous value.
                    if (guideListGuideInfo.isStatus()) {
                        guidesInfo = (ArrayList<GuideListGuide>) guideListGuideInfo.getList();
                        if (guidesInfo.size() > 0) {
                            // 重置数据
                            pagesInfo.clear();
                            pagesInfo.add(guidesInfo);
                            // 重置当前页条目
                            singlePageItemCount = guidesInfo.size();
                            currentTotalItem = singlePageItemCount;
                            // 更新数据
                            mAdapter.notifyDataSetChanged();
                            // 重置headview中的状态
                            onLoadCompleted();
                            // 获得总条目及计算
                            totalCount = guideListGuideInfo.getCount();
                            // Ceiling division of the server's total by the first page's size: 45
                            // items at 20 per page gives 2 with remainder 5, so 3 pages.
                            totalPage = (totalCount % singlePageItemCount == 0) ? (totalCount / singlePageItemCount) : (totalCount / singlePageItemCount + 1);
                            // Pull-up is enabled only when more than one page exists.
                            if (totalPage > 1) {
                                slv.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // A refresh resets paging, so the next pull-up requests page 2.
                            currentVisPage = 1;
                        }
                    }
                    break;
                // 加载更多成功
                case LOADMORE_SUCCESS:
                    if (guideListGuideInfo.isStatus()) {
                        guidesInfo = (ArrayList<GuideListGuide>) guideListGuideInfo.getList();
                        if (guidesInfo.size() > 0) {
                            pagesInfo.add(guidesInfo);
                            // 重置footerview中的状态
                            onLoadCompleted();
                            // Advanced only after a non-empty page arrives, so a failed or empty
                            // page is requested again on the next pull-up.
                            currentVisPage++;
                            // 计算已填充的总条目
                            currentTotalItem = 0;
                            for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
                                currentTotalItem = currentTotalItem + pageInfo.size();
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                default:
                    break;
            }
        }
    };
}
