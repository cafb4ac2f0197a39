/*
 * Shows a paged ranking list for one activity, reading its title and base data URL from the
 * launching intent. initData starts the first request, and each pull-up from the list's end
 * requests the next page through AsynFillData. The request's onPostExecute merges each result into
 * the shared mData and posts a code to mHandler. On the UI thread, mHandler closes the progress
 * dialog and then builds or refreshes CustomAdapter, disables further loading, or shows a failure
 * toast. Clicking a row opens that entry's guide, and the search button opens the search screen.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.ActivityCourserDetailEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.ActivityRankingDetailData;
import com.selbemex.pbean.RankingDetailBean;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.List;

public class ActivityCourseRankingDetail extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Message code that tells mHandler the data in mData is ready to show in the list.
     */
    private final int LOAD_SUCESS = 0;

    /**
     * Message code for a failed request, or for a successful first request that returned no data;
     * mHandler shows a retry toast.
     */
    private final int LOAD_FAILED = -1;

    /**
     * Message code sent when a later page comes back with an empty list; mHandler then switches
     * list loading off.
     */
    private final int LOAD_NO_MORE = 4;

    private ImageView mTopLeft = null;
    private TextView mTopTitle = null;
    private RefreshListView mListView = null;
    private CustomAdapter mAdapter = null;

    private String mTitle = null;// 标题
    private String mDataUrl = null;// 数据链接

    private MyHttpTask<String, Boolean> mGetDataTask = null;
    /**
     * Holds all rows loaded so far: the first page's object, with later pages appended to its
     * list. While it is null, the next success is treated as the first page.
     */
    private ActivityRankingDetailData mData = null;
    /**
     * Number of pages loaded so far; each request asks for this plus one, so page=1 is fetched
     * first, then page=2 after one success.
     */
    private int mCurrentPage = 0;

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.crafter_activity_course_detail);
    }

    @Override
    protected void initData() {
        // The URL extra is required: an empty or missing value closes the screen before any
        // request starts. A null intent skips this check.
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("com.selbemex.IntentAction.ACTION_TITLE");
            mDataUrl = intent.getStringExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL");
            if(TextUtils.isEmpty(mDataUrl)){
                Toast.makeText(context, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // Only the first load starts here and shows a progress dialog tied to the task. mHandler
        // closes that dialog whenever it gets a message.
        if (mData == null) {
            AsynFillData(mDataUrl);
            PromptManager.showProgressDialog(context, "正在获取数据...", mGetDataTask);
        }
    }

    /**
     * Builds the page URL and runs the request off the UI thread. The result is handled in
     * onPostExecute, which changes mCurrentPage, mData and the list mode, then posts one code to
     * mHandler.
     */
    private void AsynFillData(String dataUrl){
        // Appends with "&", so the base URL must already carry a query string. With mCurrentPage
        // at 2 this ends in "&page=3".
        String url = dataUrl + "&page=" + (mCurrentPage + 1);
        LogUtil.e("", "---data url  " + url + "  -================");
        mGetDataTask = new MyHttpTask<String, Boolean>() {
            // Kept as a field of the task so onPostExecute can read the parsed data from the same
            // engine instance that ran connectUrl.
            ActivityCourserDetailEngine rankingDetailEngine;
            @Override
            protected Boolean doInBackground(String... params) {
                rankingDetailEngine = BeanFactory.getImpl(ActivityCourserDetailEngine.class);
                return rankingDetailEngine.connectUrl(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    // The counter advances on any successful request, even one that turns out to
                    // be an empty page; a first page with no data takes the step back.
                    mCurrentPage++;
                    // First page: the parsed object becomes mData itself, and later pages only
                    // append to its list.
                    if (mData == null) {
                        mData = rankingDetailEngine.getRankingDetailData();
                        if (mData == null) {// 没有数据
                            // With no first-page data, pull-up stays enabled to ask for it again.
                            mCurrentPage--;
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            mHandler.sendEmptyMessage(LOAD_FAILED);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                    } else {
                        ActivityRankingDetailData data = rankingDetailEngine.getRankingDetailData();
                        // A later page that parsed to nothing leaves mData unchanged. It still
                        // falls through to LOAD_SUCESS, which just rebinds the same rows.
                        if(data == null){
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }else {
                            List<RankingDetailBean> list = data.getList();
                            // An empty later page stops here: it sends LOAD_NO_MORE and ends the
                            // loading indicators without posting a success message.
                            if(list.size() < 1){
                                mHandler.sendEmptyMessage(LOAD_NO_MORE);
                                loadDone();
                                return;
                            }
                            // Appends in place, so the adapter, which holds this same list, sees
                            // the new rows.
                            mData.getList().addAll(list);
                        }
                    }

                    // Skipped only when the first page had no data, since LOAD_FAILED was already
                    // sent for that case.
                    if(mData != null){
                        mHandler.sendEmptyMessage(LOAD_SUCESS);
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }
                // Reached after both success and failure, so the list's loading indicator never
                // stays spinning after a request ends.
                loadDone();
            }
        };
        mGetDataTask.executeProxy(url);
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected void initView() {
        mTopLeft = (ImageView) findViewById(R.id.iv_common_slidingmenu);
        mTopLeft.setBackgroundResource(R.drawable.crafter_cguide_lastarrow_yes);
        mTopTitle = (TextView) findViewById(R.id.tv_common_module_title);
        mListView = (RefreshListView) findViewById(R.id.list_activity_course);
        // Only loading more from the bottom is enabled. onPullDownToRefresh is left empty to
        // match.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
    }

    @Override
    protected void layout() {
        mTopTitle.setText(mTitle);
    }

    @Override
    protected void setListener() {
        mTopLeft.setOnClickListener(this);
        findViewById(R.id.bt_common_search).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, ActivityGuideContent.class);
                // Subtracts one from the click position, so clicking list position 1 opens mData's
                // first row (index 0).
                intent.putExtra("guideId", mData.getList().get(position - 1).getHand_id());
                ActivityHandover.startActivity((Activity) context, intent);
            }
        });
        mListView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_slidingmenu:
                judgeFinish();
                break;
            case R.id.bt_common_search:
                Intent intent = new Intent();
                intent.setClass(context, ActivitySearch.class);
                ActivityHandover.startActivity((Activity) context, intent);
                break;
        }
    }

    /**
     * Runs on the thread that created it, which is the UI thread, so all list and toast updates
     * from the request happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 用于处理一些数据，比如弹框、具体的界面刷新等
            super.handleMessage(msg);

            PromptManager.closeProgressDialog();// 关闭加载数据框

            switch (msg.what) {
                case LOAD_FAILED: // 数据获取失败
                    Toast.makeText(context, "获取数据失败，请刷新重试!", Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_SUCESS: // 数据获取成功,更新界面
                    // The adapter is created on the first success only. After that, updateData
                    // hands over the same list and triggers a redraw.
                    if (mAdapter == null) {
                        mAdapter = new CustomAdapter(context, mData.getList());
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.updateData(mData.getList());
                    }
                    break;
                case LOAD_NO_MORE:
                    // Turns off pull loading, so no further page requests are made after an empty
                    // page.
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    Toast.makeText(context, "已没有更多！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Ends both the load-more and the refresh indicators, whichever one started the request.
     */
    private void loadDone(){
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    @Override
    public void stopTask() {
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
            mGetDataTask = null;
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull-up starts a new task and replaces mGetDataTask, so stopTask cancels only the
        // most recent request.
        AsynFillData(mDataUrl);
    }

    /**
     * Binds RankingDetailBean rows to list items. It reads the list it was given directly, so
     * appends made to mData's list show up after notifyDataSetChanged.
     */
    class CustomAdapter extends BaseAdapter {
        private List<RankingDetailBean> dataList = null;
        int num;
        private Context context;

        public CustomAdapter(Context context, List<RankingDetailBean> list) {
            this.context = context;
            this.dataList = list;
            this.num = dataList.size();
        }

        /**
         * update
         */
        public void updateData(List<RankingDetailBean> list) {
            this.dataList = null;
            this.dataList = list;
            this.num = dataList.size();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return dataList == null ? 0 : dataList.size();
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
            // Views and their holder are created only when no recycled view is given. Recycled
            // views reuse the holder stored in their tag, and every field is set again below.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_course_detail_list, null);
                holder.position = (TextView) convertView.findViewById(R.id.text_item_activity_course_detail_num);
                holder.img = (SmartImageView) convertView.findViewById(R.id.img_item_activity_course_detail);
                holder.title = (TextView) convertView.findViewById(R.id.text_item_activity_course_detail_title);
                holder.author = (TextView) convertView.findViewById(R.id.text_item_activity_course_author);
                holder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
                holder.popular = (TextView) convertView.findViewById(R.id.text_item_activity_course_popular);
                holder.popular.setText("10000" + context.getString(R.string.popularity));
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            RankingDetailBean bean = dataList.get(position);
            // Rank label is 1-based: the row at position 0 shows "1".
            holder.position.setText(String.valueOf(position + 1));
            holder.img.setImageUrl(bean.getHost_pic(), ImageLoaderUtil.getHeaderOption());
            // The badge is shown only when the flag equals "1". Comparing from the literal side
            // also treats a null flag as not set.
            holder.imgVip.setVisibility("1".equals(bean.getHand_daren()) ? View.VISIBLE : View.GONE);
            holder.title.setText(bean.getSubject());
            holder.author.setText(bean.getUser_name());
            // Replaces the placeholder popularity text set at inflation with this row's view
            // count.
            holder.popular.setText(bean.getView() + "人气");
            return convertView;
        }

        class ViewHolder {
            TextView position;
            SmartImageView img;
            TextView title;
            TextView author;
            ImageView imgVip;
            TextView popular;
        }
    }
}
