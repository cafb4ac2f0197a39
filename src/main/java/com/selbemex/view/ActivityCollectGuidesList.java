/*
 * Shows the user's collected guides in a pull-to-refresh list that loads page by page from a web
 * endpoint, with an edit mode for selecting and deleting entries. Each request runs on a
 * MyHttpTask whose onPostExecute stores the parsed response in a field and posts a message to the
 * handler. The handler then rebuilds the paging state (pagesInfo, currentTotalItem, totalPage,
 * currentVisPage) and notifies CollectsAdapter. The adapter and the item click listener both map a
 * flat list position onto pagesInfo by dividing by the first page's size. A delete clears the
 * cached guide JSON in SharedPreferences, asks the server to remove the entries, then reloads page
 * one, and a tapped guide opens from that cache when it is there.
 */
package com.selbemex.view;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.UserCollects;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @desc:    收藏指南列表
 */
public class ActivityCollectGuidesList extends  BaseActivity{
    private RefreshListView slv;
    /**
     * The handler switches on REFRESH_SUCCESS, LOADMORE_SUCCESS and DELETE_SUCCESS as message
     * codes; DATA_LOAD_SUCCESS shares the value 0 with REFRESH_SUCCESS.
     */
    private final int DATA_LOAD_SUCCESS = 0;
    private final int REFRESH_SUCCESS = 0;
    private final int LOADMORE_SUCCESS = 1;
    /**
     * ACCESS_REFRESH and ACCESS_LOADMORE are passed to AsynFillData to pick which handler message
     * a successful load posts; they are never sent as messages themselves.
     */
    private final int ACCESS_REFRESH = 99;
    private final int ACCESS_LOADMORE = 98;
    private final int DELETE_SUCCESS = 97;
    private final int DELETE_FAIL = 96;
    protected String TAG = "context";
    private ImageButton iv_back;
    private CollectsAdapter mAdapter;
    /**
     * Converted to pixels with DensityUtil.dip2px for every guide row's layout params.
     */
    private final int collectsItemHeight = 81;//dp
    /**
     * true means edit mode: checkboxes are shown, pull gestures are refused, and tv_edit either
     * deletes the selection or leaves edit mode.
     */
    private boolean currentState = false;//当前的状态
    private boolean isUserDelete = true;
    private TextView tv_edit;
    private int currentTotalItem;//Adapter的getCount()方法返回的值
    /**
     * When true the adapter reports exactly one row and inflates the empty-collection layout
     * instead of guide rows.
     */
    private boolean isNull = false;
    private int totalCount = 0;
    private int totalPage = 0;
    private int currentVisPage = 1;//当前显示页
    /**
     * Size of the first page from the latest refresh; it is the divisor for every position-to-page
     * lookup, so it must be set before any guide row is bound.
     */
    private int singlePageItemCount = 0;
    /**
     * The position math assumes every page except possibly the last holds singlePageItemCount
     * guides.
     */
    private ArrayList<ArrayList<GuideListGuide>> pagesInfo; //用多个page保存数据，
    private ArrayList<GuideListGuide> guidesInfo;
    private ArrayList<Integer> guideNames;
    private UserCollects userCollects;
    private CommonResp collectResp;
    /**
     * Hand ids checked in edit mode; the checkbox listener keeps duplicates out, and the delete
     * task reads the list to drop cached JSON.
     */
    private ArrayList<String> selectedGuideId;
    /**
     * runningTask holds the latest delete request and runningTaskOne the latest list request, so
     * stopTask can cancel both.
     */
    private MyHttpTask<String, Boolean> runningTask = null;
    private MyHttpTask<String, Boolean> runningTaskOne = null;
    private HashMap<String,String> paramMap;
    /**
     * Set while a list request runs; onClick refuses to change edit mode until onPostExecute
     * clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Fetched lazily as the "collectGuides" preferences, which map a guide's hand id to its cached
     * guide JSON.
     */
    private SharedPreferences sp;
    /**
     * Only ever set to the first-page URL, so the delete flow can reuse it to reload from page
     * one.
     */
    private String url;
    @Override
    protected void mySetContentView() {
        setContentView(R.layout.crafter_me_collected_guides);
    }
    private class CollectsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // In the empty state the single row is the placeholder view.
            return isNull?1:currentTotalItem;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps the flat position to a page and an offset within it; with 10 guides per page,
         * position 23 gives page 2, offset 3. Rows are recycled through convertView, so the
         * checkbox listener, visibility and checked state are reset on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (isNull) {
                // The placeholder takes the window height minus 100 dp and is inflated fresh each
                // time, without reusing convertView.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                        windHeight - DensityUtil.dip2px(context,100));
                view = View.inflate(context, R.layout.crafter_me_no_collect_guide, null);
                view.setLayoutParams(params);

            } else {
                final int currentPosAtPag = position / singlePageItemCount;
                final int mPosition = position % singlePageItemCount;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(context, collectsItemHeight));
                if (convertView != null) {
                    view = convertView;
                } else {
                    view = View.inflate(context, R.layout.crafter_me_collected_guides_item, null);
                }
                SmartImageView siv_collectetGuide = (SmartImageView) view.findViewById(R.id.siv_me_collected_guide);
                TextView tv_collectGuideName = (TextView) view.findViewById(R.id.tv_me_collect_guide_name);
                TextView tv_collectActivity = (TextView) view.findViewById(R.id.tv_me_collects_guide_activity);
                CheckBox cb_collect = (CheckBox) view.findViewById(R.id.cb_me_collects_sele);
                final GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
                siv_collectetGuide.setImageUrl(guideInfo.getHost_pic());
                tv_collectGuideName.setText(guideInfo.getSubject());
                tv_collectActivity.setText(guideInfo.getView() + "人气/" + guideInfo.getCollect() + "收藏/" + guideInfo.getComment() + "评价");
                // A fresh listener is attached before setChecked below, so a programmatic check on
                // a recycled row reports against this row's guide; the contains guards stop it
                // from adding a duplicate or removing another guide's id.
                cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    private final String currentId = guideInfo.getHand_id();
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            if (!selectedGuideId.contains(currentId)){
                                selectedGuideId.add(currentId);
                            }
                            // The label reads delete once one guide is selected and returns to
                            // done when the last one is unchecked.
                            if (selectedGuideId.size() == 1){
                                tv_edit.setText("删除");
                            }

                        }else{
                            if (selectedGuideId.contains(currentId)){
                                selectedGuideId.remove(currentId);
                                if (selectedGuideId.size() == 0){
                                    tv_edit.setText("完成");
                                }
                            }
                        }
                        isUserDelete = true;
                    }
                });
                // Outside edit mode the box is INVISIBLE rather than GONE, so it still takes up
                // its space in the row.
                if (currentState) {
                    cb_collect.setVisibility(View.VISIBLE);
                    if (selectedGuideId.contains(guideInfo.getHand_id())){
                        cb_collect.setChecked(true);
                    }else{
                        cb_collect.setChecked(false);
                    }
                } else {
                    cb_collect.setVisibility(View.INVISIBLE);
                }
                view.setLayoutParams(params);
            }
            return view;
        }
    }

    /**
     * Creates the selection list, parameter map and page list before starting the first request,
     * so the handler and adapter find them ready when the response arrives.
     */
    @Override
    protected void initData() {
        selectedGuideId = new ArrayList<String>();
        paramMap = new HashMap<String, String>();
        pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
        url = "http://www.crafts.example/index.php?m=Mobq_User&a=collect";
        AsynFillData(url,ACCESS_REFRESH);

    }

    @Override
    protected void initTitleView() {
        iv_back = (ImageButton) findViewById(R.id.ib_me_collects_back);
        tv_edit = (TextView) findViewById(R.id.tv_me_collected_guides_edit);
    }

    @Override
    protected void initView() {
        slv = (RefreshListView) findViewById(R.id.lv_me_collected_guides);
        slv.setPullRefreshEnable(true);
        mAdapter = new CollectsAdapter();
        slv.setAdapter(mAdapter);
        // Shows the refresh indicator for the initial load; the handler's onLoadCompleted call
        // hides it again.
        slv.setRefreshingState();

    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports guide rows from position 1, so position 0 is ignored and the
                // rest are shifted down by one; with 10 per page, position 24 maps to page 2,
                // offset 3.
                if (isNull || position == 0){
                    return;
                }
                int currentPosAtPag = (position -1)/singlePageItemCount;
                int mPosition = (position -1) % singlePageItemCount;
                GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
                //先到本地查找已保存的指南
                if (sp == null){
                    sp = getSharedPreferences("collectGuides", 0);
                }
                // JSON cached under the guide's hand id lets it open without a network request;
                // the empty default sends it down the online path.
                String guideJson = sp.getString(guideInfo.getHand_id(),"");
                if (!TextUtils.isEmpty(guideJson)){
                    OpenGuideTools.openGuideByLocal(ActivityCollectGuidesList.this, guideInfo.getHand_id(), guideJson);
                }else{
                    OpenGuideTools.openGuide(ActivityCollectGuidesList.this,guideInfo.getHand_id());
                }
            }
        });
        slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While editing, the pull is ended at once and a toast asks the user to finish
                // editing first; otherwise page one is reloaded from the first-page URL.
                if (currentState) {
                    onLoadCompleted();
                    Utils.showToastReal(context, "请先完成编辑", 0);
                } else {
                    url = "http://www.crafts.example/index.php?m=Mobq_User&a=collect";
                    AsynFillData(url, ACCESS_REFRESH);
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (currentState) {
                    onLoadCompleted();
                    Utils.showToastReal(context, "请先完成编辑", 0);
                } else {
                    // Requests the next page only while one remains; on page 2 of 3 it asks for
                    // page=3. Past the last page it shows the all-loaded message and switches the
                    // list to pull-from-start only, so pull-up no longer fires.
                    if (currentVisPage + 1 <= totalPage) {
                        int requestPage = currentVisPage + 1;
                        AsynFillData("http://www.crafts.example/index.php?m=Mobq_User&a=collect&page="+requestPage, ACCESS_LOADMORE);
                    } else {
                        Utils.showToast(context, getString(R.string.is_all), 0);
                        onLoadCompleted();
                        slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        });
    }
    /**
     * tv_edit does one of three things: from browse mode it enters edit mode with an empty
     * selection, in edit mode with nothing selected it returns to browse mode, and in edit mode
     * with a selection it sends the delete request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_me_collects_back:
                finish();
                break;
            case R.id.tv_me_collected_guides_edit:
                // Blocks mode changes while a list request is in flight, because its response
                // rebuilds the rows the selection refers to.
                if (isRefreshing){
                    Utils.showToast(context,"请稍候....",0);
                    return;
                }
                if (currentState) {//当前是编辑状态
                    if (selectedGuideId.size() > 0) {
                        // Joins the selected ids with underscores and drops the trailing one; ids
                        // 12 and 34 become 12_34. The size check above guarantees the string is
                        // not empty before substring runs.
                        String ids ="";
                        for (String guideId:selectedGuideId){
                            ids += guideId+"_";
                        }
                        String deletedIds = ids.substring(0,ids.length()-1);
                        paramMap.clear();
                        paramMap.put("id", deletedIds);
                        // Without a connection nothing is sent, and the selection and edit mode
                        // stay as they are.
                        if (!NetUtil.cheackNet(context)){
                            Utils.showToast(context,getString(R.string.net_out),0);
                            return;
                        }
                        AsynFillData("http://www.crafts.example/index.php?m=Mobq_course&a=CancelCollect",paramMap);
                        // Called after AsynFillData, so runningTask already refers to the new
                        // delete task when it is handed to the progress dialog.
                        PromptManager.showProgressDialog(context,"正在删除",runningTask);
                    } else {
                        currentState = !currentState;
                        tv_edit.setText("编辑");
                        mAdapter.notifyDataSetChanged();
                    }

                }else {//当前为完成状态
                    currentState = !currentState;
                    selectedGuideId.clear();
                    tv_edit.setText("完成");
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
    /**
     * Runs on the main thread and applies the response that onPostExecute stored in userCollects
     * or collectResp. Every branch ends by stopping the pull indicators, except a successful
     * delete with a connection, which leaves the indicator running for the refresh it starts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    if (userCollects != null){
                        if (userCollects.isStatus()){
                            guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
                            if (guidesInfo.size() >0){
                                isNull = false;
                                tv_edit.setVisibility(View.VISIBLE);
                                // The first page's size becomes the page size, and totalPage
                                // rounds up: a count of 25 with 10 per page gives 25 / 10 + 1 = 3
                                // pages.
                                singlePageItemCount = guidesInfo.size();
                                totalCount = userCollects.getCount();
                                totalPage = (totalCount % singlePageItemCount == 0) ? (totalCount / singlePageItemCount)
                                        : (totalCount / singlePageItemCount + 1);
                                // Pull-up loading is enabled only when more than one page exists.
                                if (totalPage > 1){//有可能只有一页
                                    slv.setPullLoadEnable(true);
                                }else{
                                    slv.setPullLoadEnable(false);
                                }
                                // A refresh discards any later pages already loaded and restarts
                                // paging from page one.
                                currentVisPage = 1;
                                pagesInfo.clear();
                                pagesInfo.add(guidesInfo);
                                currentTotalItem = singlePageItemCount;
                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context,getString(R.string.refresh_success),0);
                            }else{
                                if (pagesInfo != null) {
                                    pagesInfo.clear();
                                }
                                // An empty collection switches to the single placeholder row and
                                // hides the edit button, since there is nothing to select.
                                isNull = true;
                                tv_edit.setVisibility(View.INVISIBLE);
                                currentTotalItem = 1;
                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context, getString(R.string.is_null),0);
                            }
                        }else{
                            // A failed status zeroes the row count and shows the server's message.
                            currentTotalItem = 0;
                            mAdapter.notifyDataSetChanged();
                            Utils.showToastReal(context,userCollects.getMsg(),0);
                            // A not-logged-in message from the server opens the login screen.
                            if ("未登录".equals(userCollects.getMsg())){
                                    //跳转登录界面，进行登录操作
                                    Login.gotoLogin(ActivityCollectGuidesList.this, true);
                            }
                        }
                    }
                    onLoadCompleted();
                    break;
                case LOADMORE_SUCCESS:
                    if (userCollects != null){
                        if (userCollects.isStatus()){
                            guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
                            if (guidesInfo.size() > 0){
                                // A non-empty page is appended and the total recomputed by summing
                                // every page's size, so a short last page is counted exactly. An
                                // empty page only shows the all-loaded toast.
                                pagesInfo.add(guidesInfo);
                                currentVisPage += 1;
                                currentTotalItem = 0;
                                for (ArrayList<GuideListGuide> pageInfo:pagesInfo){
                                    currentTotalItem += pageInfo.size();
                                }
                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context,getString(R.string.load_success),0);
                            }else{
                                Utils.showToast(context,getString(R.string.is_all),0);
                            }

                        }else{
                            Utils.showToastReal(context,userCollects.getMsg(),0);
                            if ("未登录".equals(userCollects.getMsg())){
                                //跳转登录界面，进行登录操作
                                Login.gotoLogin(ActivityCollectGuidesList.this, true);
                            }
                        }
                    }
                    onLoadCompleted();
                    break;
                case DELETE_SUCCESS:
                    if (collectResp != null){
                        if (collectResp.isStatus()){
                            // The selection is cleared but currentState stays true, so the list
                            // remains in edit mode with the label set to done.
                            selectedGuideId.clear();
                            tv_edit.setText("完成");
                            if (!NetUtil.cheackNet(context)) {
                                onLoadCompleted();
                                return;
                            }else{
                                // Reloads from page one through the first-page url. Without a
                                // connection it only stops the indicators and leaves the rows as
                                // they were.
                                slv.setRefreshingState();
                                AsynFillData(url, ACCESS_REFRESH);
                                break;
                            }

                        }else{
                            Utils.showToast(context,collectResp.getMsg(),0);
                            if ("未登录".equals(collectResp.getMsg())){
                                //跳转登录界面，进行登录操作
                                Login.gotoLogin(ActivityCollectGuidesList.this, true);
                            }
                        }
                    }
                    onLoadCompleted();
                    break;
            }
        }
    };
    /**
     * Fetches one list page on a background task and hands the parsed collection to the handler,
     * with accessType choosing REFRESH_SUCCESS or LOADMORE_SUCCESS. Any other accessType stores
     * the response but posts nothing. Each call replaces runningTaskOne, so stopTask can cancel
     * only the most recent list request.
     */
    private void AsynFillData(String url,final int accessType){
        runningTaskOne = new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;
            @Override
            protected Boolean doInBackground(String... params) {
                // Set inside doInBackground and cleared in onPostExecute, so onClick sees the flag
                // only while the request itself is running.
                isRefreshing = true;
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(params[0]) ? true: false;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                isRefreshing = false;
                if (result){
                    userCollects = userEngine.getUserCollects();
                    if (accessType == ACCESS_REFRESH){
                        handler.sendEmptyMessage(REFRESH_SUCCESS);
                    }else if (accessType == ACCESS_LOADMORE){
                        handler.sendEmptyMessage(LOADMORE_SUCCESS);
                    }
                }else{
                    // On failure no handler message is sent, so the task shows the poor-network
                    // toast and stops the indicators itself.
                    Utils.showToast(context,getString(R.string.net_not_good),0);
                    onLoadCompleted();
                }
                super.onPostExecute(result);
            }
        };
        runningTaskOne.executeProxy(new String[]{url});
    }

    /**
     * 删除数据
     * @param url
     * @param paramMap
     */
    private void AsynFillData(String url, final HashMap<String,String> paramMap){
        // Removes every selected guide's cached JSON from the collectGuides preferences, then
        // posts the ids in paramMap. The cache entries are removed before the server answers,
        // whatever that answer is. On success the parsed reply goes to collectResp and
        // DELETE_SUCCESS is posted; on failure only the indicators are stopped.
        runningTask = new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;
            @Override
            protected Boolean doInBackground(String... params) {
                if (sp == null){
                    sp = context.getSharedPreferences("collectGuides",0);
                }
                SharedPreferences.Editor edit = sp.edit();
                for (String guideId:selectedGuideId){
                    edit.remove(guideId);
                }
                edit.commit();
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(params[0],paramMap) ? true: false;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (result){
                    collectResp = userEngine.deleteUserCollects();
                    handler.sendEmptyMessage(DELETE_SUCCESS);
                }else{
                    onLoadCompleted();
                }
                // The "deleting" progress dialog opened by onClick is closed on both outcomes.
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(new String[]{url});
    }

    /**
     * 数据加载完成关闭刷新状态
     */
    private void onLoadCompleted(){
        // Stops both the pull-down and pull-up indicators, whichever one is showing.
        slv.stopRefresh();
        slv.stopLoadMore();
    }

    /**
     * Cancels whichever of the two tasks exists and drops the references, so a later stopTask call
     * does nothing.
     */
    @Override
    public void stopTask() {
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
        if (runningTaskOne !=null){
            runningTaskOne.cancel(true);
            runningTaskOne = null;
        }
    }

    static class ViewHolder {
        SmartImageView siv_guide;
        TextView tv_activity, tv_author, tv_title;
    }
}
