/*
 * Shows one notification feed, either comments or replies, in a pull-to-refresh list. Pages are
 * fetched from dataUrl through NotificationEngine on an AsyncTask, and each batch goes to the
 * inner adapter. A pull-down reloads the first page and replaces the rows; a pull-up requests the
 * page after the last row's id and appends it. mLoadType is shared by the listeners, the task and
 * the adapter and decides replace versus append, while mData is kept pointing at the adapter's
 * list so item clicks can index it. A short batch switches the list to pull-from-start only, which
 * ends further pull-ups.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.data.CommentBean;
import com.selbemex.data.CommentData;
import com.selbemex.engine.NotificationEngine;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ListViewEmptyUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.TextViewHelperNoti;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityComment;
import com.selbemex.view.ActivityNotificaiton;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.selbemex.view.page
 * @Description: 回复与评论Page（TA的通知）
 */
public class PageCommonet extends BasePage {

    private RefreshListView mListView = null;
    /**
     * Same list object the adapter renders, set in updateData; it is null until the first
     * non-empty batch arrives, which is why the pull-up listener checks it.
     */
    private List<CommentBean> mData = null;
    private MyAdapter mAdapter = null;
    private final int LOAD_TYPE_LOAD = 2;
    private final int LOAD_TYPE_REFRESH = 1;
    /**
     * Read by MyAdapter.updateData when a batch arrives: REFRESH replaces the rows and LOAD
     * appends. The pull listeners set it before each request, and it starts as REFRESH for the
     * initial onLoadData.
     */
    private int mLoadType = LOAD_TYPE_REFRESH;
    /**
     * True until the first successful non-null batch after start or after each pull-down; that
     * batch enables pull-up loading and applies the short-batch check.
     */
    private boolean mFirstLoad = true;

    private String dataUrl = null;
    /**
     * Selects the empty-list text and which unread counter in GloableParams gets cleared after a
     * successful load.
     */
    private boolean isComment = false;

    private final String TYPE_COURSE = "course";
    /**
     * A bean whose type equals this value opens ActivityComment with is_from_opus true; any other
     * type, including null, passes false.
     */
    private final String TYPE_OPUS = "opus";

    /**
     * @param context
     * @param layoutResID
     */
    public PageCommonet(Context context, int layoutResID) {
        // Leaves dataUrl null and isComment false, so this instance uses the reply empty text and
        // clears the reply counter.
        super(context, layoutResID);
    }

    /**
     * @param context
     * @param layoutResID
     * @param dataUrl     访问的Url
     */
    public PageCommonet(Context context, int layoutResID, String dataUrl) {
        super(context, layoutResID);
        this.dataUrl = dataUrl;
        // Only an exact match with the comment-feed URL marks the page as the comment feed; any
        // other URL, or null, is treated as the reply feed.
        if ("http://www.handcraft.example/index.php?m=Mobq_notice&a=comment".equals(dataUrl)) {
            isComment = true;
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onLoadView() {
        // The page's content view must be a RefreshListView, or this cast throws.
        mListView = (RefreshListView) getContentView();
        mListView.setPullRefreshEnable(true);
        if (isComment) {
            ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context, mListView, R.string.notification_comment_empty_text, true);
        } else {
            ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context, mListView, R.string.notification_answer_empty_text, true);
        }
        // The adapter starts with an empty list, so getCount is 0 before any data arrives.
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onSetListenner() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is not backed by data and the remaining rows are shifted by one, so row n
                // reads mData index n-1.
                if (position != 0) {
                    final CommentBean bean = mData.get(position - 1);
                    if (bean != null) {
                        // Visible beans open the comment screen for their zhutiid; hidden ones
                        // only show the server-supplied reason as a toast.
                        if (bean.isVisible()) {
                            Intent toCommoent = new Intent(context, ActivityComment.class);
                            toCommoent.putExtra("guideId", bean.getZhutiid());
                            toCommoent.putExtra("is_from_opus", TYPE_OPUS.equals(bean.getType()));
                            ActivityHandover.startActivity((Activity) context, toCommoent);
                        } else {
                            Utils.showToastReal(context, bean.getReason(), Toast.LENGTH_SHORT);
                        }

                    }

                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting mFirstLoad makes the next successful batch re-enable pull-up and
                // re-check the batch size.
                mFirstLoad = true;
                mLoadType = LOAD_TYPE_REFRESH;
                onLoadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mLoadType = LOAD_TYPE_LOAD;
                // At least two rows must be loaded; with one row or none the pull-up sends no
                // request.
                if (mData != null && mData.size() > 1) {
                    // Paging is by the last row's id: with a last id of 345, the request is
                    // dataUrl followed by &act=lt&id=345.
                    String index = mData.get(mData.size() - 1).getId();
                    String url = dataUrl + "&act=lt&id=" +
                            index;
                    AsynFillData(url);
                }
            }
        });
    }

    @Override
    public void onLoadData() {
        AsynFillData(dataUrl);
    }

    private void AsynFillData(String url) {
        // When offline, it stops both indicators and limits the list to pull-down, without
        // starting a task or touching the rows.
        if (!NetUtil.cheackNet(getContext())) {
            onLoadCompleted();
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        } else {
            mListView.setRefreshingState();
        }
        mTask = new AsyncTask<String, Integer, Boolean>() {
            private NotificationEngine notificationEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                // The engine is obtained on the background thread and kept in a field, so
                // onPostExecute can read the parsed result from the same instance.
                notificationEngine = BeanFactory.getImpl(NotificationEngine.class);
                return notificationEngine.requestNotifications(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A false result skips straight to onLoadCompleted with no message.
                if (result) {
                    CommentData commonData = notificationEngine.getCommonData();
                    if (commonData == null) {
                        onLoadCompleted();
                        return;
                    } else {
                        // On a true status the matching unread counter is cleared before the list
                        // is checked, so it is zeroed even when the list is null.
                        if (commonData.isStatus()) {
                            List<CommentBean> list = notificationEngine.getCommonData().getList();
                            if (isComment) {
                                GloableParams.noReadCountCom = 0;
                            } else {
                                GloableParams.noReadCountReply = 0;
                            }
                            if (list == null) {
                                onLoadCompleted();
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                return;
                            }
                            ((ActivityNotificaiton) context).initTitleData();
                            // With an empty list, updateData keeps the existing rows, but the size
                            // checks below still run with size 0.
                            mAdapter.updateData(list);
                            if (mFirstLoad) {
                                mFirstLoad = false;
                                mListView.setPullLoadEnable(true);
                                // A first batch with fewer than 10 items is treated as the whole
                                // feed, so pull-up is disabled at once; for example, 7 items
                                // leaves only pull-down.
                                if (list.size() < 10) {
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                            // The same rule applies to appended pages: a pull-up batch of, say, 4
                            // items ends paging.
                            if ((mLoadType == LOAD_TYPE_LOAD) && (list.size() < 10)) {
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            // A status-false reply carrying the fixed not-logged-in message opens
                            // login; any other message is shown as a toast.
                            if ("未登录".equals(commonData.getMsg())) {
                                Login.gotoLogin((Activity) context, true);
                            } else {
                                Utils.showToastReal(context, commonData.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }


                }
                // Reached on every path except the two early returns, which call onLoadCompleted
                // themselves, so each finished request stops the indicators.
                onLoadCompleted();
            }
        };
        mTask.execute(url);
    }

    @Override
    protected void onSetData2View() {

    }

    /**
     * Stops both the pull-up and pull-down indicators, since either one may have started the
     * request.
     */
    private void onLoadCompleted() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    @Override
    public void onSaveData() {
        super.onSaveData();
    }

    /**
     * @ClassName MyAdapter
     * @Description 适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * After a refresh this field holds the engine's list object itself, and mData points to
         * that same object.
         */
        private List<CommentBean> data = null;

        public MyAdapter() {
            data = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public void updateData(List<CommentBean> dataSrc) {
            // Null or empty batches are ignored entirely: the rows stay as they were and no redraw
            // happens.
            if (dataSrc != null && dataSrc.size() >= 1) {
                switch (mLoadType) {
                    case LOAD_TYPE_REFRESH:
                        data = dataSrc;
                        break;
                    case LOAD_TYPE_LOAD:
                        // Appends into whichever list the last refresh stored, so later pages keep
                        // growing that same list.
                        data.addAll(dataSrc);
                        break;
                }
                // Keeps the page's mData aligned with what the adapter shows, which the click
                // listener and pull-up paging rely on.
                mData = data;
                notifyDataSetChanged();
            }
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
            if (convertView == null) {
                // Each new row is inflated and then forced to full width and 70dp height,
                // converted to pixels by DensityUtil.
                convertView = mInflater.inflate(R.layout.crafter_me_message_item, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 70));
                convertView.setLayoutParams(params);
                ViewHolder holder = new ViewHolder();
                ((ImageView) convertView.findViewById(R.id.iv_read)).
                        setBackgroundResource(R.drawable.notification_dot_gray);
                holder.pic = (SmartImageView) convertView.findViewById(R.id.siv_me_message_he);
                holder.dot = (ImageView) convertView.findViewById(R.id.iv_read);
                holder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
                // This page-level listener is replaced on every bind below, so the avatar ends up
                // opening the row author's home.
                holder.pic.setOnClickListener(PageCommonet.this);
                holder.name = (TextView) convertView.findViewById(R.id.tv_me_message_the_name);
                holder.content = (TextView) convertView.findViewById(R.id.tv_me_message_last);
                holder.time = (TextView) convertView.findViewById(R.id.tv_me_message_lasttime);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final CommentBean bean = data.get(position);
            holder.pic.setImageUrl(bean.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(90));
            holder.name.setText(bean.getUser_name());
            holder.imgVip.setVisibility("1".equals(bean.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            holder.time.setText(bean.getTimeline());
            holder.content.setText(TextViewHelperNoti.getColorText(context,
                    bean.getEvent(), bean.getType()));
            // A news value of "0" shows the gray dot; any other value, including null, shows the
            // normal dot.
            if ("0".equals(bean.getNews())) {
                holder.dot.setBackgroundResource(R.drawable.notification_dot_gray);
            } else {
                holder.dot.setBackgroundResource(R.drawable.notification_dot_normal);
            }


            // A fresh listener is set on each bind, so a recycled row opens the user of its
            // current bean rather than the one it was created for.
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToOtherHome.goToUserHome((Activity) context, bean.getUser_id());
                }
            });
            return convertView;

        }

        class ViewHolder {
            SmartImageView pic;
            TextView name;
            TextView content;
            TextView time;
            ImageView imgVip;
            ImageView dot;
        }
    }

}
