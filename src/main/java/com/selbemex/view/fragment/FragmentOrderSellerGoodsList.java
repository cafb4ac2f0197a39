/*
 * Shows a seller's goods as a pull-to-refresh list in which each row has a material half and a
 * product half, each with its own price and on-sale toggle. initData and the pull gestures request
 * a page, and handlerMessage merges the reply into mDataList, using lastId to tell a fresh load
 * (empty) from an appended page; MyAdapter then renders that same list object. Tapping an edit
 * icon slides one half left to reveal an inline price editor, and slideToEditAnimation and
 * closeAllSlideItem record that slide in editlayoutLocation so getView can restore it when rows
 * are recycled. Confirming a price or tapping a toggle goes through handEditPrice or handEditState
 * to AsynOrderStatusChange, which posts to the server, changes the local item only when the reply
 * reports success, and then rebinds the whole list.
 */
package com.selbemex.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.selbemex.engine.OrderEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.OrderSellerGoodsBean;
import com.selbemex.pbean.OrderSellerGoodsInfo;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.ListViewEmptyUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityOrderList;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.base.BaseFragmentPay;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 我卖出去的宝贝管理页
 */
public class FragmentOrderSellerGoodsList extends BaseFragmentPay {

    private final String TAG = FragmentOrderSellerGoodsList.class.getSimpleName();

    private PullToRefreshListView mListView = null;  //列表控件
    private MyAdapter mAdapter = null;  //适配器
    private List<OrderSellerGoodsInfo> mDataList = null; //数据列表
    private final int LOAD_NUM = 4; //每次加载的个数
    /**
     * Read from the "buyer_or_seller" argument in initData; the pull gestures only request data
     * when it is false.
     */
    private boolean isBuyer = true;
    //分页最大id
    private String lastId = "";
    private Object object = new Object();

    /**
     * Tag put on the one row half that is currently slid open, so later calls can find it with
     * findViewWithTag and slide it back.
     */
    private final String VIEWTAG_ANIMATING = "animating";  //view tag，动画中
    private final int ITEM_TYPE_MATERIAL = 0;    //编辑 材料
    private final int ITEM_TYPE_PRODUCT = 1;    //编辑 成品
    private boolean isTouchSlide = false; //是否正在滑动
    /**
     * Index 0 holds the adapter position of the half being edited and index 1 its item type; -1 in
     * both means nothing is being edited.
     */
    private int[] editlayoutLocation = new int[]{-1, -1}; //当前正在编辑的item位置信息

    /**
     * Holds the most recently started price or sale-state request.
     */
    private BaseFragment.MyHttpTask<String, String> runningTaskOrderEditPrice;


    @Override
    public View getfragView(LayoutInflater inflater) {
        // Inflated with a null root, so the layout's own root layout params are not applied
        // against a parent here.
        return inflater.inflate(R.layout.fragment_single_list, null);
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.list_fragment_single_list);
        // Shows the seller-goods empty text whenever the list has no rows.
        ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context, mListView, R.string.order_empty_text_seller_goods, true);
        // BOTH enables pull-down refresh and pull-up paging; handlerMessage narrows this to
        // PULL_FROM_START when a page comes back empty.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);    //上拉加载、下拉刷新
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Resetting lastId first makes handlerMessage treat the reply as a fresh load and
                // replace the list.
                if (!isBuyer) {
                    lastId = "";
                    AsyncGetSellerGoodsList("http://www.shop.example/index.php?m=Mob_order&a=order_goods");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isBuyer) {
                    // Sends the cursor from the last non-empty page so the server returns the
                    // items that follow it.
                    AsyncGetSellerGoodsList("http://www.shop.example/index.php?m=Mob_order&a=order_goods&last_id=" + lastId);
                }
            }

        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    protected void initData() {
        // getArguments() must return a bundle, or this line throws; without the key the fragment
        // acts as a buyer and pull gestures do nothing.
        isBuyer = getArguments().getBoolean("buyer_or_seller", true);
        // Reuses the existing list object when there is one, because the adapter holds a reference
        // to it.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList.clear();
        }
        mAdapter.update(mDataList);
        // Cleared before the request so the first reply is handled as a refresh rather than an
        // append.
        lastId = "";
        AsyncGetSellerGoodsList("http://www.shop.example/index.php?m=Mob_order&a=order_goods");
    }

    @Override
    protected void handlerMessage(Message msg) {
        // Called before the switch so the pull spinner stops for every message, including error
        // replies.
        mListView.onRefreshComplete();  //先去调刷新完成
        switch (msg.what) {
            case 3:
                // Only what == 3 is handled; arg1 400 carries an OrderSellerGoodsBean in obj,
                // while 401 and 402 only raise an error toast.
                switch (msg.arg1) {
                    case 400:
                        OrderSellerGoodsBean oib = (OrderSellerGoodsBean) msg.obj;
                        if (oib.isStatus()) {
                            if (oib.getList() != null && oib.getList().size() > 0) {
                                // A non-empty lastId means a pull-up is in progress. For example,
                                // the first load leaves lastId at the server's cursor, so the next
                                // page is appended to the current rows; a pull-down clears lastId
                                // first, so its reply replaces them.
                                if (!TextUtils.isEmpty(lastId)) { //上拉加载
                                    mDataList.addAll(oib.getList());
                                    mAdapter.update(mDataList);
                                } else {//下拉刷新
                                    mDataList.clear();
                                    mDataList.addAll(oib.getList());
                                    mAdapter.update(mDataList);
                                }
                                // A non-empty page turns pull-up back on, in case an earlier empty
                                // page had switched it off.
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                                // The cursor is only overwritten when the server sends one, so a
                                // page without last_id keeps the previous cursor.
                                if (!TextUtils.isEmpty(oib.getLast_id())) { //服务器返回的lastid不为空时记录下来
                                    lastId = oib.getLast_id();
                                }
                            } else {
                                // An empty page means there is nothing further to load, so only
                                // pull-down stays available.
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                // An empty reply to a refresh clears the rows still on screen; an
                                // empty reply to a pull-up leaves the loaded rows alone.
                                if (TextUtils.isEmpty(lastId)) { //下拉刷新返回空列表
                                    mDataList.clear();
                                    mAdapter.update(mDataList);
                                }
                            }
                        } else {
                            // A reply with a false status shows the server's own message and
                            // leaves the list unchanged.
                            Utils.showToastReal(context, oib.getMsg(), 0);
                        }
                        break;
                    case 401:
                    case 402:
                        Utils.showToastReal(context, R.string.is_wrong, 0);
                        break;
                }
                break;
        }
    }

    @Override
    public void onfragResume() {

    }

    @Override
    public void onfragPause() {

    }

    @Override
    protected void stopTask() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 编辑商品价格item滑动动画
     *
     * @param v             滑动的View
     * @param position      滑动View position
     * @param ITEM_TYPE     滑动的item类型
     */
    private void slideToEditAnimation(View v, int position, int ITEM_TYPE) {
        // Only the first view carrying the tag is found, so the code depends on at most one half
        // being tagged at a time.
        View oldAnimationView = mListView.findViewWithTag(VIEWTAG_ANIMATING);
        if (null != oldAnimationView) {
            // Slides the previous half back quickly and removes its tag before the new one is
            // opened.
            ViewPropertyAnimator.animate(oldAnimationView).setDuration(200).translationX(0);
            oldAnimationView.setTag(null);
        }
        if (null != v) {
            v.setTag(VIEWTAG_ANIMATING);
            // Each half is laid out twice the window width wide, so moving it left by winWidth
            // brings its right-hand edit panel onto the screen.
            ViewPropertyAnimator.animate(v).setDuration(500).translationX(-winWidth);
        }
        // Stored so getView can slide the same half open again when its row is rebuilt during
        // scrolling.
        editlayoutLocation[0] = position;
        editlayoutLocation[1] = ITEM_TYPE;
    }

    /**
     * 关闭所有item编辑滑动，还原原来滑动前位置
     */
    private void closeAllSlideItem() {
        View oldAnimationView = mListView.findViewWithTag(VIEWTAG_ANIMATING);
        if (null != oldAnimationView) {
            ViewPropertyAnimator.animate(oldAnimationView).setDuration(500).translationX(0);
            oldAnimationView.setTag(null);
        }
        // Setting -1 turns off the restore branch in getView, so recycled rows come back closed.
        editlayoutLocation[0] = -1;
        editlayoutLocation[1] = -1;
        // Hides the soft keyboard left open by the price EditText.
        Utils.hideInputMethod(context, mListView);
    }

    //--------------------------------------------------------------- 编辑价格，修改销售状态(上架、下架)  开始-----------------------------------------------------------------------------

    /**
     * 修改价格
     */
    private void handEditPrice(int pos, String hand_id, String gtype, String price) {
        // The "do" key tells the hand_edit endpoint which field to change; AsynOrderStatusChange
        // reads "do", "gtype" and "price" back from this map to update the local row.
        HashMap<String, String> para = new HashMap<>();
        para.put("hand_id", hand_id);
        para.put("gtype", gtype);
        para.put("do", "price");
        para.put("price", price);
        // With no network, no request is made and only a toast is shown.
        if (NetUtil.cheackNet(context)) {
            AsynOrderStatusChange("http://www.shop.example/index.php?m=Mob_order&a=hand_edit", para, pos);
        } else {
            Utils.showToastReal(context, R.string.net_out, 0);
        }
    }

    /**
     * 修改商品销售状态
     * @param state   传0下架，传1上架
     */
    private void handEditState(int pos, String hand_id, String gtype, String state) {
        // Same endpoint as handEditPrice, with "do" set to "state" and the new sale flag in
        // "state", 1 for on sale and 0 for off sale.
        HashMap<String, String> para = new HashMap<>();
        para.put("hand_id", hand_id);
        para.put("gtype", gtype);
        para.put("do", "state");
        para.put("state", state);
        if (NetUtil.cheackNet(context)) {
            AsynOrderStatusChange("http://www.shop.example/index.php?m=Mob_order&a=hand_edit", para, pos);
        } else {
            Utils.showToastReal(context, R.string.net_out, 0);
            // Tapping a ToggleButton flips its checked state before the click listener runs;
            // rebinding resets the toggle from the stored is_sale value, undoing that flip when no
            // request is sent.
            mAdapter.update(mDataList);
        }
    }

    /**
     * Returns true for text that does not parse as a number or parses to zero. For example "0.00"
     * and "abc" give true, while "12.5" gives false.
     */
    private boolean isZeroOrInvalidPrice(String price) {
        try {
            return 0 == Double.valueOf(price);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * 修改商品价格或销售状态
     *
     * @param para 提交的参数
     */
    private void AsynOrderStatusChange(String url, HashMap<String, String> para, int pos) {
        // The task runs connectUrl in the background and applies the reply in onPostExecute; the
        // map and pos are captured from this call.
        runningTaskOrderEditPrice = new BaseFragment.MyHttpTask<String, String>() {

            private OrderEngine orderEngine;

            @Override
            protected String doInBackground(String... params) {
                // The engine is kept in a field so onPostExecute can use the same instance to
                // parse the reply.
                orderEngine = BeanFactory.getImpl(OrderEngine.class);
                return orderEngine.connectUrl(url, para);
            }

            @Override
            protected void onPostExecute(String result) {
                PromptManager.closeProgressDialog();
                if (null != result) {
                    // A null result or a null parsed response both lead to the generic error
                    // toast.
                    CommonResp commonResp = orderEngine.orderStatusChange(result);
                    if (null != commonResp) {
                        // Local data changes only on success; otherwise the rebind below restores
                        // every row from the unchanged data.
                        if (commonResp.isStatus()) {//处理成功，才更改界面上的数据显示
                            if ("price".equals(para.get("do"))) { //编辑价格---完成
                                // gtype "material" updates the material price and "goods" updates
                                // the product price of the row at pos.
                                if ("material".equals(para.get("gtype"))) {
                                    mDataList.get(pos).setPrice_material(para.get("price"));
                                } else if ("goods".equals(para.get("gtype"))) {
                                    mDataList.get(pos).setPrice_pro(para.get("price"));
                                }
                            } else if ("state".equals(para.get("do"))) {  //更改商品的销售状态，1上架 0下架
                                // The state string is copied into the is_sale field that getView
                                // compares with "1" to set the toggle.
                                if ("material".equals(para.get("gtype"))) {  //材料
                                    mDataList.get(pos).setIs_sale_material(String.valueOf(para.get("state")));
                                } else if ("goods".equals(para.get("gtype"))) {  //成品
                                    mDataList.get(pos).setIs_sale_pro(String.valueOf(para.get("state")));
                                }
                            }
                        }
                        Utils.showToastReal(context, commonResp.getMsg(), 0);
                    } else {
                        Utils.showToastReal(context, R.string.is_wrong, 0);
                    }
                } else {
                    Utils.showToastReal(context, R.string.is_wrong, 0);
                }
                // Runs on every outcome, so toggles that were flipped by a tap are reset to the
                // stored state even when the request failed.
                mAdapter.update(mDataList);
                super.onPostExecute(result);
            }
        };
        runningTaskOrderEditPrice.execute(url);
        // The dialog opened here is closed at the start of onPostExecute.
        PromptManager.showProgressDialog(context, "正在修改...");
    }

    //---------------------------------------------------------------适配器相关 开始-----------------------------------------------------------------------------
    class MyAdapter extends BaseAdapter {

        private static final String TAG = "MyAdapter";

        /**
         * After the first update this is the fragment's mDataList object itself, so changes made
         * to mDataList show up after notifyDataSetChanged.
         */
        private List<OrderSellerGoodsInfo> dataList = new ArrayList<>();

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        public void update(List<OrderSellerGoodsInfo> lis) {
            // Keeps the list passed in rather than a copy.
            dataList = lis;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row gets a Holder stored in its tag; a recycled row reuses that Holder.
            if (null == convertView) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.order_my_orders_seller_list_item, null);

                holder.view_order_goods_info = (LinearLayout) convertView.findViewById(R.id.view_order_goods_info);
                holder.ll_goto_order_detail = (LinearLayout) convertView.findViewById(R.id.ll_goto_order_detail);
                holder.order_goods_pic = (SmartImageView) convertView.findViewById(R.id.order_goods_pic);
                holder.order_goods_name = (TextView) convertView.findViewById(R.id.order_goods_name);
                holder.order_goods_type = (TextView) convertView.findViewById(R.id.order_goods_type);
                holder.order_goods_price_hint = (TextView) convertView.findViewById(R.id.order_goods_price_hint);

                // Both halves include the same layout and so share view ids, so each lookup is
                // scoped to its own include instead of the whole row.
                holder.ll_materialSpace = (LinearLayout) convertView.findViewById(R.id.include_material_detail);
                holder.tb_materialSellControll = (ToggleButton) holder.ll_materialSpace.findViewById(R.id.tb_onsell);
                holder.bt_materialPriceOk = (Button) holder.ll_materialSpace.findViewById(R.id.btn_order_edit_price_ok);
                holder.bt_materialPriceCancel = (Button) holder.ll_materialSpace.findViewById(R.id.btn_order_edit_price_cancel);
                holder.iv_editMaterialPrice = (ImageView) holder.ll_materialSpace.findViewById(R.id.iv_order_edit_price);
                holder.et_materialPriceEdit = (EditText) holder.ll_materialSpace.findViewById(R.id.et_order_edit_price);
                holder.tv_order_edit_price_material = (TextView) holder.ll_materialSpace.findViewById(R.id.tv_order_edit_price);
                holder.tv_order_edit_price_material_gtype = (TextView) holder.ll_materialSpace.findViewById(R.id.tv_order_edit_price_gtype);
                holder.tv_order_price_material_gtype = (TextView) holder.ll_materialSpace.findViewById(R.id.tv_order_price_gtype);


                holder.ll_productSpace = (LinearLayout) convertView.findViewById(R.id.include_product_detail);
                holder.tb_productSellControll = (ToggleButton) holder.ll_productSpace.findViewById(R.id.tb_onsell);
                holder.bt_productPriceOk = (Button) holder.ll_productSpace.findViewById(R.id.btn_order_edit_price_ok);
                holder.bt_productPriceCancel = (Button) holder.ll_productSpace.findViewById(R.id.btn_order_edit_price_cancel);
                holder.iv_editProductPrice = (ImageView) holder.ll_productSpace.findViewById(R.id.iv_order_edit_price);
                holder.et_productPriceEdit = (EditText) holder.ll_productSpace.findViewById(R.id.et_order_edit_price);
                holder.tv_order_edit_price_product = (TextView) holder.ll_productSpace.findViewById(R.id.tv_order_edit_price);
                holder.tv_order_edit_price_product_gtype = (TextView) holder.ll_productSpace.findViewById(R.id.tv_order_edit_price_gtype);
                holder.tv_order_price_product_gtype = (TextView) holder.ll_productSpace.findViewById(R.id.tv_order_price_gtype);

                convertView.setTag(holder);

                // Each half is twice the window width wide: the left half shows the price and the
                // right half the editor, and sliding by -winWidth switches between them.
                LinearLayout.LayoutParams layoutMaterialParams = new LinearLayout.LayoutParams(winWidth * 2, LinearLayout.LayoutParams.WRAP_CONTENT);  //注意倍数
                LinearLayout.LayoutParams layoutProductParams = new LinearLayout.LayoutParams(winWidth * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.ll_materialSpace.setLayoutParams(layoutMaterialParams);
                holder.ll_productSpace.setLayoutParams(layoutProductParams);
            } else {
                holder = (Holder) convertView.getTag();
                // A recycled row may have been slid open for another position, so its tags are
                // cleared and both halves snap back instantly before binding.
                holder.ll_materialSpace.setTag(null);
                holder.ll_productSpace.setTag(null);
                ViewPropertyAnimator.animate(holder.ll_materialSpace).setDuration(0).translationX(0);
                ViewPropertyAnimator.animate(holder.ll_productSpace).setDuration(0).translationX(0);
            }

            //当编辑的时候，因为这东西是可以滑动的，因此，当上下滑动的时候，就必须判断当前显示的position是否就是刚刚编辑的那个位置
            if ((-1 != editlayoutLocation[0]) && (-1 != editlayoutLocation[0])) {//编辑中
                if (position == editlayoutLocation[0]) { //当前item是编辑中的item
                    if (editlayoutLocation[1] == ITEM_TYPE_MATERIAL) {  //是材料item的编辑
                        holder.ll_materialSpace.setTag(VIEWTAG_ANIMATING);
                        ViewPropertyAnimator.animate(holder.ll_materialSpace).setDuration(0).translationX(-winWidth);
                        holder.et_materialPriceEdit.requestFocus();
                        // Puts the cursor at the end of the price so typing continues after the
                        // existing digits.
                        holder.et_materialPriceEdit.setSelection(holder.et_materialPriceEdit.getText().length());
                    } else if (ITEM_TYPE_PRODUCT == editlayoutLocation[1]) {  //是成品item的编辑
                        holder.ll_productSpace.setTag(VIEWTAG_ANIMATING);
                        ViewPropertyAnimator.animate(holder.ll_productSpace).setDuration(0).translationX(-winWidth);
                        holder.et_productPriceEdit.requestFocus();
                        holder.et_productPriceEdit.setSelection(holder.et_productPriceEdit.getText().length());
                    }
                }
            }

            OrderSellerGoodsInfo orderSellerGoodsInfo = null;
            try {
                // A position outside dataList leaves the item null, and the row is then returned
                // without new binding.
                orderSellerGoodsInfo = dataList.get(position);
            } catch (Exception e) {
            }
            if (null != orderSellerGoodsInfo) {
                final OrderSellerGoodsInfo finalOrderSellerGoodsInfo = orderSellerGoodsInfo;
                holder.order_goods_pic.setImageUrl(orderSellerGoodsInfo.getHost_pic());
                holder.order_goods_name.setText(orderSellerGoodsInfo.getSubject());
                // The visible label gets a currency sign, while the EditText gets the bare value
                // so it can be edited.
                holder.tv_order_edit_price_product.setText("￥" + orderSellerGoodsInfo.getPrice_pro()); //cny
                holder.et_productPriceEdit.setText(orderSellerGoodsInfo.getPrice_pro());
                holder.et_productPriceEdit.setSelection(holder.et_productPriceEdit.getText().length());
                holder.tv_order_edit_price_product_gtype.setText("(成品)");
                holder.tv_order_price_product_gtype.setText("(成品)");
                holder.tv_order_edit_price_material.setText("￥" + orderSellerGoodsInfo.getPrice_material()); //cny
                holder.et_materialPriceEdit.setText(orderSellerGoodsInfo.getPrice_material());
                holder.et_materialPriceEdit.setSelection(holder.et_materialPriceEdit.getText().length());
                holder.tv_order_edit_price_material_gtype.setText("(材料)");
                holder.tv_order_price_material_gtype.setText("(材料)");

                // INVISIBLE hides the hint but keeps its space in the layout.
                holder.order_goods_price_hint.setVisibility(View.INVISIBLE);

                final LinearLayout layoutMaterialItem = holder.ll_materialSpace;
                final LinearLayout layoutProductItem = holder.ll_productSpace;
                final ToggleButton currentMaterialTB = holder.tb_materialSellControll;
                final ToggleButton currentProductTB = holder.tb_productSellControll;
                final EditText et_materialPrice = holder.et_materialPriceEdit;
                final EditText et_productPrice = holder.et_productPriceEdit;

                // The old watcher is removed before a new one is added, so a recycled EditText
                // does not build up one watcher per bind.
                holder.et_productPriceEdit.removeTextChangedListener(holder.productPriceWatcher);
                holder.productPriceWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        // Keeps at most two digits after the decimal point by deleting the third
                        // one.
                        String temp = edt.toString();
                        int posDot = temp.indexOf(".");
                        // Text with no dot, or with the dot as its first character such as ".555",
                        // is left alone.
                        if (posDot <= 0) return;
                        // Counts the characters after the dot; for "12.345" the dot is at 2, the
                        // length is 6, and 6 - 2 - 1 = 3 is more than 2.
                        if (temp.length() - posDot - 1 > 2) {
                            // Deletes one character at the third decimal place, so "12.345"
                            // becomes "12.34". Editing the Editable here fires the watcher again,
                            // so pasted "1.23456" is trimmed step by step to "1.23".
                            edt.delete(posDot + 3, posDot + 4);
                        }


                    }
                };
                holder.et_productPriceEdit.addTextChangedListener(holder.productPriceWatcher);

                // Same limit of two decimals for the material price, with its own watcher kept in
                // the Holder.
                holder.et_materialPriceEdit.removeTextChangedListener(holder.materialPriceWatcher);
                holder.materialPriceWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        String temp = edt.toString();
                        int posDot = temp.indexOf(".");
                        if (posDot <= 0) return;
                        if (temp.length() - posDot - 1 > 2) {
                            edt.delete(posDot + 3, posDot + 4);
                        }


                    }
                };
                holder.et_materialPriceEdit.addTextChangedListener(holder.materialPriceWatcher);


                //---------------------------------------------------------------------------------------------------------滑动方案 开始---------------------------------------------------------------------------------------------------------

                holder.iv_editMaterialPrice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Refills the editor from the stored price so text left from an earlier
                        // cancelled edit is dropped.
                        et_materialPrice.setText(finalOrderSellerGoodsInfo.getPrice_material());
                        et_materialPrice.setSelection(et_materialPrice.getText().length());
                        // Opens this row's material half and records the row and type for
                        // restoring after recycling.
                        slideToEditAnimation(layoutMaterialItem, position, ITEM_TYPE_MATERIAL);
                    }
                });
                holder.iv_editProductPrice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        et_productPrice.setText(finalOrderSellerGoodsInfo.getPrice_pro());
                        et_productPrice.setSelection(et_productPrice.getText().length());
                        slideToEditAnimation(layoutProductItem, position, ITEM_TYPE_PRODUCT);
                    }
                });


                final EditText et_material = holder.et_materialPriceEdit;
                holder.bt_materialPriceOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final String material_price = et_material.getText().toString();
                        // Empty, zero or unparsable input shows a hint dialog and sends nothing.
                        if (TextUtils.isEmpty(material_price) || isZeroOrInvalidPrice(material_price)) {
                            PromptManager.showDialogSimpleHint(getActivity(), "材料价格不能为0，请修改价格后再上架！", "确定", winWidth, false);
                            return;
                        }
                        try {
                            // Rounds to two decimals, so "12.5" is sent as "12.50"; the locale
                            // fixes the decimal separator used by the format.
                            final String price = String.format(Locale.CHINESE, "%.2f", Double.valueOf(material_price));  //保留两位小数
                            // Changing the price of material that is on sale needs confirmation;
                            // material that is off sale is updated at once.
                            if ("1".equals(finalOrderSellerGoodsInfo.getIs_sale_material())) {  //1表示已经是上架状态，先确认再修改
                                PromptManager.showDialogAboutOrder(context, "该材料是上架状态，您确定修改为" + price + "元吗？", "确定", "取消", winWidth, true, new PromptManager.OnDialogClickListener() {

                                    @Override
                                    public void onClickOk() {
                                        handEditPrice(position, finalOrderSellerGoodsInfo.getHand_id(), "material", price);
                                        closeAllSlideItem();
                                    }

                                    @Override
                                    public void onClickCancel() {
                                        // Moves focus off the price EditText onto the toggle
                                        // before the half slides closed.
                                        et_material.clearFocus();
                                        currentMaterialTB.requestFocus();
                                        closeAllSlideItem();
                                    }
                                });
                            } else { //非上架状态，直接修改价格
                                // The request is started first and the editor is then closed at
                                // once; the row shows the new price only after a successful reply
                                // rebinds the list.
                                handEditPrice(position, finalOrderSellerGoodsInfo.getHand_id(), "material", price);
                                closeAllSlideItem();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // Cancel closes the editor without sending anything; the next bind puts the stored
                // price back.
                holder.bt_materialPriceCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeAllSlideItem();
                    }
                });

                final EditText et_product = holder.et_productPriceEdit;
                holder.bt_productPriceOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final String price_product = et_product.getText().toString();
                        if (TextUtils.isEmpty(price_product) || isZeroOrInvalidPrice(price_product)) {
                            PromptManager.showDialogSimpleHint(getActivity(), "成品价格不能为0，请修改价格后再上架！", "确定", winWidth, false);
                            return;
                        }
                        final String price = String.format(Locale.CHINESE, "%.2f", Double.valueOf(price_product));  //保留两位小数
                        if ("1".equals(finalOrderSellerGoodsInfo.getIs_sale_pro())) {  //1表示已经是上架状态，先确认再修改
                            PromptManager.showDialogAboutOrder(context, "该成品是上架状态，您确定修改为" + price + "元吗？", "确定", "取消", winWidth, true, new PromptManager.OnDialogClickListener() {

                                @Override
                                public void onClickOk() {
                                    handEditPrice(position, finalOrderSellerGoodsInfo.getHand_id(), "goods", price);
                                    closeAllSlideItem();

                                }

                                @Override
                                public void onClickCancel() {
                                    et_product.clearFocus();
                                    currentProductTB.requestFocus();
                                    closeAllSlideItem();
                                }
                            });
                        } else {
                            handEditPrice(position, finalOrderSellerGoodsInfo.getHand_id(), "goods", price);
                            closeAllSlideItem();
                        }
                    }
                });
                holder.bt_productPriceCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeAllSlideItem();
                    }
                });
                //---------------------------------------------------------------------------------------------------------滑动方案 结束---------------------------------------------------------------------------------------------------------


                holder.tb_materialSellControll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Sets the background to the on-sale or off-sale drawable for the new
                        // state.
                        currentMaterialTB.setChecked(isChecked);
                        currentMaterialTB.setBackgroundResource(isChecked ? R.drawable.order_goods_onsell : R.drawable.order_goods_unsell);
                    }
                });
                holder.tb_productSellControll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        currentProductTB.setChecked(isChecked);
                        currentProductTB.setBackgroundResource(isChecked ? R.drawable.order_goods_onsell : R.drawable.order_goods_unsell);
                    }

                });

                // By the time this runs the ToggleButton has already flipped itself, so the
                // decision reads the stored is_sale value rather than the button.
                holder.tb_materialSellControll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Material on sale is taken off sale only after confirmation; material
                            // off sale goes on sale at once if its price is set and not zero.
                            if ("1".equals(finalOrderSellerGoodsInfo.getIs_sale_material())) {  //老的上架状态1 ==>> 下架0
                                String status = "0";
                                final String statusFinal = status;
                                PromptManager.showDialogAboutOrder(context, "该材料正在售卖中，确认下架吗？", "确认下架", "取消", winWidth, true, new PromptManager.OnDialogClickListener() {

                                    @Override
                                    public void onClickOk() {
                                        handEditState(position, finalOrderSellerGoodsInfo.getHand_id(), "material", statusFinal);
                                    }

                                    @Override
                                    public void onClickCancel() {
                                        // Cancelling rebinds the list, which sets the toggle back
                                        // to the stored on-sale state.
                                        mAdapter.update(mDataList);
                                    }
                                });
                            } else {  //老的下架状态0 ==>> 先判断价格是否正确填写，再上架1
                                // Putting material on sale needs a price that is set and not zero;
                                // otherwise a hint dialog is shown and the toggle is reset by
                                // rebinding.
                                if (TextUtils.isEmpty(finalOrderSellerGoodsInfo.getPrice_material()) || 0 == Double.valueOf(finalOrderSellerGoodsInfo.getPrice_material())) {
                                    PromptManager.showDialogSimpleHint(getActivity(), "材料价格不能为0，请修改价格后再上架！", "确定", winWidth, false);
                                    mAdapter.update(mDataList);
                                    return;
                                }
                                String status = "1";
                                // No confirmation is asked for putting material on sale.
                                handEditState(position, finalOrderSellerGoodsInfo.getHand_id(), "material", status);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.tb_productSellControll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // Same rules as the material toggle, applied to the product fields and
                            // sent with gtype "goods".
                            if ("1".equals(finalOrderSellerGoodsInfo.getIs_sale_pro())) {  //老的上架状态1 ==>> 下架0
                                String status = "0";
                                final String statusFinal = status;
                                PromptManager.showDialogAboutOrder(context, "该成品正在售卖中，确认下架吗？", "确认下架", "取消", winWidth, true, new PromptManager.OnDialogClickListener() {

                                    @Override
                                    public void onClickOk() {
                                        handEditState(position, finalOrderSellerGoodsInfo.getHand_id(), "goods", statusFinal);
                                    }

                                    @Override
                                    public void onClickCancel() {
                                        // Rebinding resets the toggle that was flipped by the tap.
                                        mAdapter.update(mDataList);
                                    }
                                });
                            } else {  //老的下架状态0 ==>> 先判断价格是否正确填写，再上架1
                                // A product needs a price that is set and not zero before it can
                                // go on sale.
                                if (TextUtils.isEmpty(finalOrderSellerGoodsInfo.getPrice_pro()) || 0 == Double.valueOf(finalOrderSellerGoodsInfo.getPrice_pro())) {
                                    PromptManager.showDialogSimpleHint(getActivity(), "成品价格不能为0，请修改价格后再上架！", "确定", winWidth, false);
                                    mAdapter.update(mDataList);
                                    return;
                                }
                                String status = "1";
                                handEditState(position, finalOrderSellerGoodsInfo.getHand_id(), "goods", status);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                // GONE removes the type label from the layout entirely, unlike the INVISIBLE price
                // hint above.
                holder.order_goods_type.setVisibility(View.GONE);
                holder.ll_goto_order_detail.setVisibility(View.VISIBLE);
                holder.view_order_goods_info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 去到该宝贝的订单列表
                        Intent intent = new Intent(context, ActivityOrderList.class);
                        // Opens the order list in seller mode for this item's hand_id.
                        intent.putExtra("buyer_or_seller", false);
                        intent.putExtra("hand_id", finalOrderSellerGoodsInfo.getHand_id());
                        ActivityHandover.startActivity(getActivity(), intent);
                    }
                });

                // Set after the change listeners are attached, so a change of state here also
                // switches the toggle's background drawable.
                if ("1".equals(orderSellerGoodsInfo.getIs_sale_material())) {
                    holder.tb_materialSellControll.setChecked(true);
                } else {
                    holder.tb_materialSellControll.setChecked(false);
                }

                // Both toggles are set every time because recycled rows keep the checked state of
                // the item they showed before.
                if ("1".equals(orderSellerGoodsInfo.getIs_sale_pro())) {
                    holder.tb_productSellControll.setChecked(true);
                } else {
                    holder.tb_productSellControll.setChecked(false);
                }
            }

            return convertView;
        }

        class Holder {
            View view_order_goods_info;
            LinearLayout ll_goto_order_detail;
            SmartImageView order_goods_pic;
            TextView order_goods_name;
            TextView order_goods_type;
            TextView order_goods_price_hint;

            LinearLayout ll_materialSpace;
            ToggleButton tb_materialSellControll;
            Button bt_materialPriceOk;
            Button bt_materialPriceCancel;
            ImageView iv_editMaterialPrice;
            EditText et_materialPriceEdit;
            TextView tv_order_edit_price_material;
            TextView tv_order_edit_price_material_gtype;
            TextView tv_order_price_material_gtype;

            LinearLayout ll_productSpace;
            ToggleButton tb_productSellControll;
            Button bt_productPriceOk;
            Button bt_productPriceCancel;
            ImageView iv_editProductPrice;
            EditText et_productPriceEdit;
            TextView tv_order_edit_price_product;
            TextView tv_order_edit_price_product_gtype;
            TextView tv_order_price_product_gtype;
            /**
             * The current watchers are kept so the next bind of this row can remove them before
             * adding new ones.
             */
            TextWatcher productPriceWatcher;
            TextWatcher materialPriceWatcher;
        }
    }

//---------------------------------------------------------------适配器相关 结束-----------------------------------------------------------------------------

}
