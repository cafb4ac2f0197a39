/*
 * Shows tutorial categories as one flat, pull-to-refresh list of up to three levels. onLoadView
 * builds the adapters and calls onLoadData. That takes the list cached in GloableParams, or
 * fetches it with an AsyncTask after 200 ms; on success the handler runs onSetData2View, which
 * fills currentCateInfo with level-1 rows. Clicking a row calls notifyTheCateList, which edits
 * currentCateInfo in place: type-2 rows are inserted under the open level-1 row, and a synthetic
 * type-3 row holding a grid is inserted under the open level-2 row. The currentOpen*Cate fields
 * record that open path. Clicking a leaf opens ActivityTheme with a course-list URL.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.engine.GuideCateEngine;
import com.selbemex.pbean.GuideCate;
import com.selbemex.pbean.GuideCatesInfo;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToSearch;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.view.ActivityTheme;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.ExpandableGrideView;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PageCategory extends BasePage {

    /**
     * Handler message codes; only SUCCESS_LOAD_CATE has a case in handleMessage.
     */
    private final int SUCCESS_LOAD_CATE = 0;
    private final int FAIL_LOAD_CATE = 1;

    private ImageView actionBar;
    private View searchBar;
    private RefreshListView lv;

    private GuideCatesInfo guideCatesInfo;
    /**
     * Rows currently displayed by Cate1Adapter, in list order, with levels mixed; index i is list
     * position i+1 because of the list header.
     */
    private LinkedList<GuideCate> currentCateInfo;
    private Cate1Adapter cate1Adapter;
    private Cate3Adapter cate3Adapter;

    private GuideCate currentOpenOneCate;
    private GuideCate currentOpenTwoCate;
    private GuideCate currentOpenThreeCate;

    /**
     * Level-1 id mapped to its children's names joined with commas, shown as the row's
     * description.
     */
    private HashMap<String, String> cateOneToDes;

    private HashMap<String, String> statisicsMap;  // 友盟统计

    /**
     * Side length in pixels of each level-3 grid cell.
     */
    private int cateThreeSize;

    private boolean needShowTitle = false;

    public PageCategory(Context context, int layout) {
        super(context, layout);
    }

    public PageCategory(Context context, int layout, boolean needShowTitle) {
        super(context, layout);
        this.needShowTitle = needShowTitle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_slidingmenu:
                // Requires the hosting context to be a FragmentsController, or this cast fails.
                FragmentsController activity = (FragmentsController) getContext();
                activity.showMenu();
                break;
            case R.id.bt_common_search:
                GoToSearch.gotoSearch((Activity)getContext());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLoadView() {
        // Must run before anything reads currentCateInfo, cateOneToDes or cateThreeSize.
        intiData();
        initTitle();
        // 数据填充及view设置
        lv = (RefreshListView) findViewByID(R.id.lv_cate);

        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        cate1Adapter = new Cate1Adapter();
        lv.setAdapter(cate1Adapter);
        cate3Adapter = new Cate3Adapter();
        // cate3Adapter is created before loading, because type-3 rows bind to this single shared
        // instance.
        onLoadData();
    }

    private void initTitle() {
        actionBar = (ImageView) findViewByID(R.id.iv_common_slidingmenu);
        searchBar = findViewByID(R.id.bt_common_search);
        searchBar.setVisibility(View.VISIBLE);
        findViewByID(R.id.ib_logout).setVisibility(View.GONE);
        ((TextView) findViewByID(R.id.tv_common_module_title)).setText("教程");
        // The top navigation bar stays hidden unless the three-argument constructor asked for it.
        if (!needShowTitle)
            findViewByID(R.id.ll_guide_home_top_navigation)
                    .setVisibility(View.GONE);
    }

    private void intiData() {
        currentCateInfo = new LinkedList<GuideCate>();
        cateOneToDes = new HashMap<String, String>();

        // Five cells per row, less 4 px each; for example, a width of 1080 gives 1080/5 - 4 = 212
        // px.
        cateThreeSize = winWidth / 5 - 4;
    }

    @Override
    protected void onSetListenner() {
        actionBar.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Position 0 is the refresh list's header, so data rows start at 1.
                if (position == 0) // 会多出来一个listview的header
                    return;
                int smoothPosition;
                GuideCate guideCate = currentCateInfo.get(position - 1);
                // A row with no children is a leaf, so it opens a course list instead of
                // expanding.
                if (guideCate.getChild() == null || guideCate.getChild().size() == 0) {
                    // A leaf is only acted on while a level-1 row is open, because its id supplies
                    // the pid parameter; otherwise the click does nothing, and so does a click
                    // without network.
                    if (currentOpenOneCate != null) {
                        if (NetUtil.cheackNet(context)) {
                            String pid = currentOpenOneCate.getId();
                            String theId = guideCate.getId();
                            String url = "http://www.app-host.example/index.php?m=Mobq_data&a=course_list&pid=" + pid
                                    + "&id=" + theId;
                            Intent intent = new Intent(context,
                                    ActivityTheme.class);
                            intent.putExtra("url", url);
                            intent.putExtra("theme", guideCate.getName());
                            ActivityHandover.startActivity((Activity) context, intent);

                            // 事件记录
                            if (statisicsMap == null) {
                                // A single map is reused for every event and cleared first, so
                                // only cate_id is sent.
                                statisicsMap = new HashMap<>();
                            } else {
                                statisicsMap.clear();
                            }
                            statisicsMap.put("cate_id", theId);
                            MobclickAgent.onEvent(context, "GuideCatalogClickCount", statisicsMap);
                        }
                    }
                } else {
                    // A return of -1 means the scroll position is left alone.
                    smoothPosition = notifyTheCateList(guideCate, position);
                    cate1Adapter.notifyDataSetChanged();
                    if (-1 != smoothPosition) {
                        // Posted, so the selection is applied after the list has handled
                        // notifyDataSetChanged.
                        lv.post(new Runnable() {

                            @Override
                            public void run() {
                                ((ListView) lv.getRefreshableView())
                                        .setSelection(smoothPosition);
                            }
                        });
                    }
                }
            }
        });

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetUtil.cheackNet(context)) {
                    // A pull-down always reloads the full category list from the network; with no
                    // network the refresh indicator is simply stopped.
                    AsynFillData("http://www.app-host.example/index.php?m=Mobq_data&a=cate");
                } else {
                    onLoadCompleted();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * @Description: 加载完成
     */
    private void onLoadCompleted() {
        // Stops both indicators, so this works for either refresh direction.
        lv.stopRefresh();
        lv.stopLoadMore();

    }

    /**
     * @param guideCate
     * @param position
     * @return 通知刷新列表,-1表示，需要定位的位置不变
     */
    private int notifyTheCateList(GuideCate guideCate, int position) {
        // Four cases are handled. With nothing open, the clicked level-1 row is expanded. Clicking
        // the open level-1 row collapses everything. Clicking a level-2 row of the open one
        // toggles its grid. Clicking another level-1 row moves the expansion there.
        int smoothPosition = -1;
        if (currentOpenOneCate == null) {
            // Children go directly after the clicked row. For example, rows [A,B,C] with B clicked
            // at position 2 and children x and y are inserted at indices 2 and 3, giving
            // [A,B,x,y,C], and the list scrolls to position 2.
            for (int b = 1; b <= guideCate.getChild().size(); b++) {
                GuideCate cateTwo = guideCate.getChild().get(b - 1);
                cateTwo.setType(2);
                cateTwo.setOpen(false);
                currentCateInfo.add(position - 1 + b, cateTwo);
            }

            currentOpenOneCate = guideCate;
            currentOpenTwoCate = null;
            currentOpenThreeCate = null;

            smoothPosition = position;
        } else {
            // 如果点击的是已经展开的一级目录
            if (currentOpenOneCate == guideCate) {
                // 将之前的数据删除，重新添加一级目录的数据列表
                currentOpenOneCate = null;
                currentOpenTwoCate = null;
                currentOpenThreeCate = null;
                // The list is rebuilt from the full data rather than by removing rows, which also
                // clears every open flag.
                List<GuideCate> catesList = guideCatesInfo.getList();
                currentCateInfo.clear();

                for (GuideCate cateOne : catesList) {
                    cateOne.setType(1);
                    cateOne.setOpen(false);
                    currentCateInfo.add(cateOne);
                }

                // 定位到列表顶部
                smoothPosition = 1;
            } else {
                // Matching is by object identity against the open level-1 row's children, so only
                // its visible level-2 rows take this branch.
                for (GuideCate cateTwo : currentOpenOneCate.getChild()) {
                    // 如果是二级列表
                    if (cateTwo == guideCate) {
                        if (guideCate.isOpen()) {
                            // Closing a level-2 row removes its grid row, the only type-3 row that
                            // can exist.
                            if (currentOpenThreeCate != null) {
                                currentCateInfo.remove(currentOpenThreeCate);
                            }
                            currentOpenTwoCate = null;
                            currentOpenThreeCate = null;
                            guideCate.setOpen(false);
                        } else {
                            // 如果已经有打开的3级
                            if (currentOpenThreeCate != null) {
                                // A grid row is always inserted directly after its level-2 row, so
                                // removePosi - 1 is the previously open level-2 row, whose flag is
                                // cleared.
                                int removePosi = currentCateInfo
                                        .indexOf(currentOpenThreeCate);
                                currentCateInfo.get(removePosi - 1).setOpen(
                                        false); // 设置前一个2级为未展开
                                currentCateInfo.remove(currentOpenThreeCate);
                            }

                            // 构造以该二级目录的孩子为三级目录的guidecate
                            GuideCate cateThree = new GuideCate();
                            cateThree.setChild(guideCate.getChild());
                            cateThree.setType(3);

                            currentOpenThreeCate = cateThree;

                            int addPosition = currentCateInfo
                                    .indexOf(guideCate);
                            currentCateInfo.add(addPosition + 1,
                                    currentOpenThreeCate);
                            currentOpenTwoCate = guideCate;
                            // 设置currentCateInfo中为展开
                            guideCate.setOpen(true);
                        }
                        // Level-2 toggles return -1, so the list keeps its scroll position.
                        return smoothPosition;
                    }
                }

                // 点击的是另一个一级目录：重建一级目录列表并展开它的二级目录
                currentOpenOneCate = guideCate;
                currentOpenTwoCate = null;
                currentOpenThreeCate = null;
                List<GuideCate> catesList = guideCatesInfo.getList();
                currentCateInfo.clear();

                for (GuideCate cate : catesList) {
                    cate.setType(1);
                    cate.setOpen(false);
                    currentCateInfo.add(cate);
                    // Matched by id, not identity. smoothPosition is the list size right after
                    // adding this row, which equals its list position once the header is counted;
                    // for example, the third level-1 row gives 3.
                    if (cate.getId().equals(guideCate.getId())) {
                        smoothPosition = currentCateInfo.size();
                        for (int i = 0; i < cate.getChild().size(); i++) {
                            GuideCate childTwo = cate.getChild().get(i);
                            childTwo.setType(2);
                            childTwo.setOpen(false);
                            currentCateInfo.add(childTwo);
                        }
                    }
                }
            }
        }

        return smoothPosition;
    }

    @Override
    public void onLoadData() {
        // Even the cached path renders through the handler, so onSetData2View runs on a later
        // main-thread turn, not inside onLoadView.
        if (GloableParams.guideCatesInfo != null) {
            guideCatesInfo = GloableParams.guideCatesInfo;
            this.handler.sendEmptyMessage(SUCCESS_LOAD_CATE);
        } else {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AsynFillData("http://www.app-host.example/index.php?m=Mobq_data&a=cate");
                }
            }, 200);

        }
    }

    private void AsynFillData(String url) {
        if (NetUtil.cheackNet(context)) {
            // Shows the pull-to-refresh spinner while the task runs; onPostExecute ends it whether
            // the load succeeded or failed.
            lv.setRefreshingState();
            mTask = new AsyncTask<String, Integer, Boolean>() {
                private GuideCateEngine guideCateEngine;

                @Override
                protected Boolean doInBackground(String... params) {
                    // The engine is kept in a field so onPostExecute can read the parsed result
                    // from the same instance that fetched it.
                    guideCateEngine = BeanFactory.getImpl(GuideCateEngine.class);
                    return guideCateEngine.getGuideCateInfo(params[0]);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // Replaces the page's data only on success; on failure the old list stays
                        // on screen.
                        guideCatesInfo = guideCateEngine
                                .getGuideCateCateInfo();
                        handler.sendEmptyMessage(SUCCESS_LOAD_CATE);
                    } else {
                        handler.sendEmptyMessage(FAIL_LOAD_CATE);
                    }
                    onLoadCompleted();
                    super.onPostExecute(result);
                }
            };

            mTask.execute(url);
        } else {
            onLoadCompleted();
        }
    }
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // FAIL_LOAD_CATE has no case, so a failed load shows nothing beyond the refresh
                // stopping.
                case SUCCESS_LOAD_CATE:
                    onSetData2View();
                    break;
            }
        }
    };

    @Override
    protected void onSetData2View() {
        // Data with a false status is ignored and is not cached in GloableParams.
        if (guideCatesInfo != null && guideCatesInfo.isStatus()) {
            GloableParams.guideCatesInfo = guideCatesInfo;
            // Resets the view to level 1 only, but the currentOpen*Cate fields are not reset here.
            currentCateInfo.clear();
            cateOneToDes.clear();
            for (GuideCate cateOne : guideCatesInfo.getList()) {
                cateOne.setType(1);
                currentCateInfo.add(cateOne);

				/*
                 * 设置一个一级目录对应二级目录的描述
				 * 开头二级目录名,二级目录名,二级目录名
				 */
                String desc = "";
                for (GuideCate guideCate : cateOne.getChild()) {
                    desc += (guideCate.getName() + ",");
                }
                int lastComma = desc.lastIndexOf(",");
                if (lastComma >= 0) {
                    desc = desc.substring(0, lastComma);
                }
                cateOneToDes.put(cateOne.getId(), desc);
            }
            cate1Adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
    }

    static class ViewHolder {
        TextView tv_cateOne;
        TextView tv_desc;
        SmartImageView img;
    }

    /*
     * 显示一级目录、展开的二级目录和三级目录网格的adapter
     */
    private class Cate1Adapter extends BaseAdapter {

        @Override
        public int getCount() {

            return currentCateInfo != null ? currentCateInfo.size() : 0;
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
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder tag;
            View view = null;
            AbsListView.LayoutParams layoutParams = null;
            GuideCate cate = currentCateInfo.get(position);

            if (1 == cate.getType()) {
                // Only type-1 rows carry a ViewHolder tag. Type-2 and type-3 views are inflated
                // fresh without one, so a recycled view of those kinds is never reused for a
                // level-1 row.
                if (contentView == null || contentView.getTag() == null) {
                    contentView = mInflater.inflate(
                            R.layout.crafter_cate_one_item, null);
                    view = contentView;
                    TextView tv_cateOne = (TextView) view
                            .findViewById(R.id.tv_cateone_name);
                    TextView tv_desc = (TextView) view
                            .findViewById(R.id.tv_cateone_desc);
                    SmartImageView img = (SmartImageView) view
                            .findViewById(R.id.guide_cate_icon);

                    tag = new ViewHolder();
                    tag.tv_cateOne = tv_cateOne;
                    tag.tv_desc = tv_desc;
                    tag.img = img;

                    contentView.setTag(tag);
                }

                view = contentView;
                tag = (ViewHolder) contentView.getTag();
                tag.tv_cateOne.setText(cate.getName());
                tag.tv_desc.setText(cateOneToDes.get(cate.getId()));

                // Row heights are fixed in dp: 63 for level 1 and 50 for level 2, converted to
                // pixels.
                tag.img.setImageUrl(cate.getIco(), ImageLoaderUtil.getCateOption());
                layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(context, 63));
            } else if (2 == cate.getType()) {
                layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(context, 50));
                view = mInflater.inflate(R.layout.crafter_cate_two_item, null);
                TextView tv_cateTwo = (TextView) view
                        .findViewById(R.id.tv_guide_catetwo);
                tv_cateTwo.setText(cate.getName());
            } else if (3 == cate.getType()) {
                layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Each type-3 row binds the shared cate3Adapter, which works because at most one
                // grid row is open at a time.
                ExpandableGrideView grideView = (ExpandableGrideView) mInflater.inflate(
                        R.layout.crafter_cate_three_grid, null);
                grideView.setAdapter(cate3Adapter);
                grideView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Uses the captured cate's children, which are the same list
                                // Cate3Adapter shows, so grid positions line up.
                                String pid = currentOpenOneCate.getId();
                                GuideCate cate3 = cate.getChild().get(
                                        position);
                                String theId = cate3.getId();
                                String url = "http://www.app-host.example/index.php?m=Mobq_data&a=course_list&pid="
                                        + pid + "&id=" + theId;
                                Intent intent = new Intent(context,
                                        ActivityTheme.class);
                                intent.putExtra("url", url);
                                intent.putExtra("theme", cate3.getName());
                                ActivityHandover.startActivity((Activity) context, intent);
                            }
                        });
                cate3Adapter.notifyDataSetChanged();
                view = grideView;
            }
            // Every row gets AbsListView params, as required for children of a ListView.
            view.setLayoutParams(layoutParams);
            return view;
        }
    }

    private class Cate3Adapter extends BaseAdapter {
        @Override
        public int getCount() {

            // Returns no cells while no level-2 row is open.
            return currentOpenThreeCate != null ? currentOpenThreeCate
                    .getChild().size() : 0;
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
        public View getView(int position, View contentView, ViewGroup parent) {

            // Square cells of cateThreeSize pixels; views are inflated fresh each time and
            // convertView is ignored.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(cateThreeSize, cateThreeSize);
            GuideCate cateThree = currentOpenThreeCate.getChild().get(
                    position);
            View view = mInflater.inflate(R.layout.crafter_cate_three_item,
                    null);
            TextView tv_cateThree = (TextView) view
                    .findViewById(R.id.tv_guide_catethree);
            tv_cateThree.setText(cateThree.getName());

            view.setLayoutParams(layoutParams);
            return view;
        }
    }
}
