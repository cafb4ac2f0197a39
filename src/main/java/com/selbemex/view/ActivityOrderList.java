/*
 * Shows a paged list of orders for either a buyer or a seller, chosen once from the
 * "buyer_or_seller" intent extra, and lets each row act on its order according to its status
 * string. initData depends on top_title and mListView having already been found by initTitleView
 * and initView. Request results come back through handlerMessage, keyed by msg.what: 2 carries a
 * list page, 0 an order about to be paid, and 1 a payment outcome. The lastId field is the shared
 * paging cursor: when it is empty the next page replaces the list, and otherwise the page is
 * appended. Row buttons open other screens or run AsynOrderStatusChange, which patches one row in
 * place, while the update broadcast and a successful payment reload the list from the first page.
 */
package com.selbemex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selbemex.engine.OrderEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.OrderInfo;
import com.selbemex.pbean.OrderInfoBean;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.ListViewEmptyUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.base.BaseActivityPay;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 订单列表
 */
public class ActivityOrderList extends BaseActivityPay {
    /**
     * Back arrow in the title bar, made visible in initTitleView; its click is routed to onClick,
     * which finishes the activity.
     */
    private ImageView iv_back;               // 返回
    private PullToRefreshListView mListView = null; // 列表
    private TextView top_title;
    private MyAdapter mAdapter = null;      // 适配器
    /**
     * The one list that holds the orders. The adapter keeps this same reference after update, so
     * every change made here is followed by mAdapter.update to redraw.
     */
    private List<OrderInfo> mDataList = null;
    private final int LOAD_NUM = 4;
    /**
     * Read once in initData and never changed afterwards; it selects the endpoint, title, empty
     * text and the buttons offered on each row.
     */
    private boolean isBuyer = false;              // 为true：买家 为false：手艺人、卖家
    /**
     * Paging cursor sent as last_id on pull-up. It is reset to "" before any full reload, and
     * handlerMessage overwrites it only when a response carries a non-empty last_id.
     */
    private String lastId = "";                 // 分页标识
    /**
     * Only read from the intent when the screen is in seller mode; it is appended to every seller
     * list URL.
     */
    private String hand_id = "";                // 手艺人的ID

    /**
     * Created and registered at the end of initData and unregistered in onDestroy.
     */
    private OrderListBroadCastReceiver refreshReceiver;    // 监听订单变化,用于刷新当前页面数据


    @Override
    protected void mySetContentView() {
        setContentView(R.layout.order_list);
    }

    @Override
    protected void initData() {
        // With no intent the defaults stay in force, so the screen opens in seller mode with an
        // empty hand_id.
        Intent intent = getIntent();
        if (intent != null) {
            isBuyer = intent.getBooleanExtra("buyer_or_seller", false);
            if (!isBuyer) {
                hand_id = intent.getStringExtra("hand_id");
            }
        }

        if (isBuyer) {
            top_title.setText(R.string.title_order_buyer_list);
            // The last argument is passed as true for both roles; only the empty-state text
            // differs between them.
            ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context,mListView,R.string.order_empty_text_buyer,true);
        } else {
            top_title.setText(R.string.title_view_seller_order);
            ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context,mListView,R.string.order_empty_text_seller,true);
        }
        // 设置刷新模式
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置适配器
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        /**
         * 订单列表
         */
        if (mDataList == null) {
            // The else branch covers initData running again: the existing list is cleared rather
            // than replaced, so the adapter's reference stays valid.
            mDataList = new ArrayList<OrderInfo>();
        } else {
            mDataList.clear();
        }
        // Hands the adapter the shared list before any data arrives, so getCount reads 0 and the
        // empty layout can show.
        mAdapter.update(mDataList);

        //加载数据
        resumeDate();

        // 注册广播
        refreshReceiver = new OrderListBroadCastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.selbemex.BroadCastAction.ORDER_LIST_UPDATE");
        // Registered after the first load starts, so a broadcast arriving now only triggers one
        // more first-page reload.
        registerReceiver(refreshReceiver, mFilter);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Guards against passing null to unregisterReceiver when initData never got as far as
        // creating the receiver.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * 刷新数据
     */
    private void resumeDate() {
        // Always requests the first page, with no last_id. It does not reset lastId itself;
        // callers set lastId to "" first so that handlerMessage replaces the list instead of
        // appending to it.
        if (isBuyer) {
            AsyncGetOrderList("http://www.crafts.example/index.php?m=Mob_order&a=order_buy");
        } else {
            AsyncGetOrderList("http://www.crafts.example/index.php?m=Mob_order&a=order_seller&hand_id=" + hand_id);
        }
    }

    @Override
    protected void initTitleView() {
        iv_back = (ImageView) findViewById(R.id.top_image_left);
        iv_back.setVisibility(View.VISIBLE);
        top_title = (TextView) findViewById(R.id.tv_top_common_title);
    }

    @Override
    protected void initView() {
        // This view must exist before initData runs, because initData sets its mode, adapter and
        // empty layout.
        mListView = (PullToRefreshListView) findViewById(R.id.list_fragment_single_list);
    }

    @Override
    protected void layout() {
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        // Tapping a list item does nothing; navigation is handled by per-row click listeners set
        // in getView.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
                // Clearing the cursor makes the incoming page replace the current rows; the URL
                // matches the one used in resumeDate.
                lastId = "";
                if (isBuyer) {
                    AsyncGetOrderList("http://www.crafts.example/index.php?m=Mob_order&a=order_buy");
                } else {
                    AsyncGetOrderList("http://www.crafts.example/index.php?m=Mob_order&a=order_seller&hand_id=" + hand_id);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载更多

                // Reachable only while the mode is BOTH. For example, with lastId "57" the buyer
                // request ends in "&last_id=57" and the reply is appended to the list.
                if (isBuyer) {
                    AsyncGetOrderList("http://www.crafts.example/index.php?m=Mob_order&a=order_buy&last_id=" + lastId);
                } else {
                    AsyncGetOrderList("http://www.crafts.example/index.php?m=Mob_order&a=order_seller&hand_id=" + hand_id + "&last_id=" + lastId);
                }
            }
        });

    }

    @Override
    protected void handlerMessage(Message msg) {
        // Called first for every message, so the pull spinner stops on both errors and successes.
        mListView.onRefreshComplete();
        //网络请求结果
        switch (msg.what) {
            case 2:// 订单列表

                switch (msg.arg1) {

                    // 300 means the list request succeeded; the body is an OrderInfoBean, and its
                    // own status flag decides whether it holds data or a server message.
                    case 300:
                        OrderInfoBean oib = (OrderInfoBean) msg.obj;
                        if (oib.isStatus()) {

                            // Example: with lastId "" and a page of 10 orders, the list is
                            // replaced by those 10, pull-up is enabled, and lastId takes the
                            // response's last_id. The next pull-up sends that id and adds the
                            // following page to the end.
                            if (oib.getList() != null && oib.getList().size() > 0) {
                                if (!TextUtils.isEmpty(lastId)) {
                                    mDataList.addAll(oib.getList());
                                    mAdapter.update(mDataList);
                                } else {
                                    mDataList.clear();
                                    mDataList.addAll(oib.getList());
                                    mAdapter.update(mDataList);
                                }
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);

                                // When the response has no last_id the old cursor is kept, so the
                                // next pull-up sends the same last_id again.
                                if (!TextUtils.isEmpty(oib.getLast_id())) {
                                    lastId = oib.getLast_id();
                                }
                            } else {
                                // An empty page clears the list only on a first-page load. After a
                                // pull-up, the rows already shown stay and pull-up is switched
                                // off, which marks the end of the list.
                                if (TextUtils.isEmpty(lastId)) {
                                    mDataList.clear();
                                    mAdapter.update(mDataList);
                                }
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            // When the status is false the server's message is shown and the list
                            // is left unchanged.
                            Utils.showToastReal(context, oib.getMsg(), 0);
                        }
                        break;

                    // 301 and 302 are both handled the same way, with a generic error toast.
                    case 301:
                        Utils.showToastReal(context, R.string.is_wrong, 0);
                        break;

                    case 302:
                        Utils.showToastReal(context, R.string.is_wrong, 0);
                        break;
                }
                break;
            // What 0 carries the order detail fetched by the row's pay button; when its status is
            // true, crafterPay starts the payment for that order.
            case 0:// 订单支付
                switch (msg.arg1) {
                    case 200:
                        OrderInfo oi = (OrderInfo) msg.obj;
                        if (oi.isStatus()) {
                            if (oi != null) {
                                crafterPay(oi);
                            }
                        } else {
                            Utils.showToastReal(context, oi.getMsg(), 0);
                        }
                        break;

                    case 201:
                        Utils.showToastReal(context, R.string.is_wrong, 0);
                        break;

                    case 202:
                        Utils.showToastReal(context, R.string.is_wrong, 0);
                        break;

                }

                break;
            // What 1 is the payment outcome. On success (100) the list reloads from the first page
            // so the paid order shows its new status; 102, 103 and 104 all report failure.
            case 1: // 支付返回的信息
                switch (msg.arg1) {
                    case 100:
                        lastId = "";
                        resumeDate();
                        Utils.showToastReal(context, R.string.order_pay_success, 0);
                        break;

                    case 102:
                    case 103:
                    case 104:
                        Utils.showToastReal(context, R.string.order_pay_fail, 0);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener in setListener.
        switch (v.getId()) {
            case R.id.top_image_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void stopTask() {
    }

    //******************************************************************************************
    //******************************************************************************************
    //**************************************异步请求*********************************************
    //******************************************************************************************
    //******************************************************************************************

    private BaseActivity.MyHttpTask<String, String> runningTaskOrderCancel = null;     //撤销(买家取消)、确认收货订单异步

    /**
     * 撤销(买家取消)、确认收货订单异步
     *
     * @param url
     */
    private void AsynOrderStatusChange(String url, final int pos, final Boolean isCancel) {
        // Sends the cancel or confirm-receipt URL off the UI thread. On success it rewrites only
        // the status of row pos ("yiquxiao" when isCancel, "yiwancheng" otherwise) and redraws,
        // without reloading the list. pos is the row position captured when the row was bound, so
        // it assumes mDataList has not been reordered or reloaded between the tap and the reply.
        runningTaskOrderCancel = new BaseActivity.MyHttpTask<String, String>() {

            private OrderEngine orderEngine;

            @Override
            protected String doInBackground(String... params) {
                // The engine is created here and reused in onPostExecute to parse the reply, so
                // parsing depends on doInBackground having run first.
                orderEngine = BeanFactory.getImpl(OrderEngine.class);
                String result = orderEngine.connectUrl(params[0]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Dismissed before any branch, so the dialog closes whatever the outcome.
                PromptManager.closeProgressDialog();

                if (result != null) {
                    // The raw string is parsed into a CommonResp; a null result from either the
                    // request or the parse ends in the generic error toast.
                    CommonResp commonResp = orderEngine.orderStatusChange(result);
                    if (commonResp != null) {
                        if (commonResp.isStatus()) {
                            if (isCancel) {
                                mDataList.get(pos).setOrder_status("yiquxiao");
                            } else {
                                mDataList.get(pos).setOrder_status("yiwancheng");
                            }
                            mAdapter.update(mDataList);
                        }
                        // The server message is shown whether its status is true or false; the row
                        // changes only when the status is true.
                        Utils.showToastReal(context, commonResp.getMsg(), 0);
                    } else {
                        Utils.showToastReal(context, R.string.is_wrong, 0);
                    }
                } else {
                    Utils.showToastReal(context, R.string.is_wrong, 0);
                }
                super.onPostExecute(result);
            }

        };
        // The URL goes in as params[0] for doInBackground.
        runningTaskOrderCancel.execute(new String[]{url});
    }


    /**
     * Lets other parts of the app force this screen to reload: any ORDER_LIST_UPDATE broadcast
     * resets the cursor and fetches the first page.
     */
    private class OrderListBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check repeats it before the
            // cursor is reset.
            if ("com.selbemex.BroadCastAction.ORDER_LIST_UPDATE".equals(intent.getAction())) {
                lastId = "";
                resumeDate();
            }
        }
    }

    // 适配器
    class MyAdapter extends BaseAdapter {
        /**
         * Starts empty, then after the first update it becomes the activity's mDataList itself,
         * not a copy.
         */
        private List<OrderInfo> dataList = new ArrayList<OrderInfo>();


        @Override
        public int getCount() {

            // The null check keeps getCount at 0 if update is ever given null.
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * Stores the caller's list by reference and asks the ListView to rebind every visible row.
         */
        public void update(List<OrderInfo> lis) {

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

        /**
         * Uses the holder pattern: a new row inflates order_my_orders_list_item once and caches
         * its subviews in a Holder tag. Recycled rows reuse that holder, so every status branch
         * below must set both buttons' visibility, text and listeners, or the row would keep
         * another order's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {

                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.order_my_orders_list_item, null);

                holder.view_order_goods_info = (LinearLayout) convertView.findViewById(R.id.view_order_goods_info);
                holder.ll_order_sn = (LinearLayout) convertView.findViewById(R.id.ll_order_sn);
                holder.ll_goto_order_detail = (LinearLayout) convertView.findViewById(R.id.ll_goto_order_detail);
                holder.tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
                holder.tv_order_create_time = (TextView) convertView.findViewById(R.id.tv_order_create_time);
                holder.order_goods_pic = (SmartImageView) convertView.findViewById(R.id.order_goods_pic);
                holder.order_goods_name = (TextView) convertView.findViewById(R.id.order_goods_name);
                holder.order_goods_type = (TextView) convertView.findViewById(R.id.order_goods_type);
                holder.order_goods_price = (TextView) convertView.findViewById(R.id.order_goods_price);
                holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                holder.btn_order_list_left = (Button) convertView.findViewById(R.id.btn_order_list_left);
                holder.btn_order_list_right = (Button) convertView.findViewById(R.id.btn_order_list_right);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // orderInfo is final so the click listeners created below can capture the order bound
            // to this row.
            final OrderInfo orderInfo = dataList.get(position);

            // 订单编号
            holder.ll_order_sn.setVisibility(View.VISIBLE);
            holder.tv_order_sn.setText(orderInfo.getOrder_sn());
            // 下单时间
            holder.tv_order_create_time.setText(orderInfo.getAdd_time());
            // 商品信息
            holder.order_goods_pic.setImageUrl(orderInfo.getHost_pic());
            holder.order_goods_name.setText(orderInfo.getSubject());
            // The price is shown as sent by the server, prefixed with the yuan sign.
            holder.order_goods_price.setText("￥" + orderInfo.getPrice());
            // The raw type string is shown unless it is "material" or "goods", which are replaced
            // by their Chinese labels.
            holder.order_goods_type.setText(orderInfo.getGtype());
            if ("material".equals(orderInfo.getGtype())) {
                holder.order_goods_type.setText("材料");
            } else if ("goods".equals(orderInfo.getGtype())) {
                holder.order_goods_type.setText("成品");
            }
            // 前往订单详情
            holder.ll_goto_order_detail.setVisibility(View.VISIBLE);

            // 按订单状态显示界面
            if ("daifahuo".equals(orderInfo.getOrder_status())) {

                // The buyer has no action while waiting for shipment, so both buttons are hidden.
                if (isBuyer) {// 买家已支付，等待手艺人发货
                    holder.btn_order_list_left.setVisibility(View.GONE);
                    holder.btn_order_list_right.setVisibility(View.GONE);
                    holder.tv_order_state.setText(R.string.order_status_pending_ship);
                    holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));
                } else {// 买家已支付，卖家待发货
                    holder.btn_order_list_left.setVisibility(View.GONE);
                    holder.btn_order_list_right.setVisibility(View.VISIBLE);
                    holder.btn_order_list_right.setText(R.string.order_operation_ship);
                    holder.tv_order_state.setText(R.string.order_status_seller_paid);
                    holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));

                    // 发货
                    holder.btn_order_list_right.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intentDelivery = new Intent(context, ActivityOrderDelivery.class);
                            intentDelivery.putExtra("is_view_delivery", false);
                            intentDelivery.putExtra("buyer_or_seller", false);
                            intentDelivery.putExtra("order_id", orderInfo.getOrder_id());
                            ActivityHandover.startActivity(ActivityOrderList.this, intentDelivery);
                        }
                    });
                }
            } else if ("daifukuan".equals(orderInfo.getOrder_status())) {

                // The buyer can cancel or pay. Cancel asks for confirmation and then runs
                // AsynOrderStatusChange with isCancel true. Pay fetches the order detail, which
                // comes back as msg.what 0 and leads to crafterPay.
                if (isBuyer) {//待付款（买家看已提交订单）
                    holder.btn_order_list_left.setVisibility(View.VISIBLE);
                    holder.btn_order_list_right.setVisibility(View.VISIBLE);
                    holder.btn_order_list_left.setText(R.string.order_operation_cancel);
                    // The left button's background and text colour are set again in every branch
                    // that shows it (grey here, red for logistics), because a recycled row may
                    // carry the other style.
                    holder.btn_order_list_left.setBackgroundResource(R.drawable.order_btn_frame_grey);
                    holder.btn_order_list_left.setTextColor(Color.parseColor("#707070"));
                    holder.btn_order_list_right.setText(R.string.order_operation_pay);
                    holder.tv_order_state.setText(R.string.order_status_pending_payment);
                    holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));

                    //取消
                    holder.btn_order_list_left.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // winWidth sizes the dialog; cancelling the dialog does nothing.
                            PromptManager.showDialogAboutOrder(context, "确定取消订单:" + orderInfo.getOrder_sn() + " ?",
                                    "确定", "取消", winWidth, true, new PromptManager.OnDialogClickListener() {
                                @Override
                                public void onClickOk() {
                                    //确定取消
                                    AsynOrderStatusChange("http://www.crafts.example/index.php?m=Mob_order&a=order_cancel&order_id="
                                                    + orderInfo.getOrder_id(), position,
                                            true);
                                }

                                @Override
                                public void onClickCancel() {

                                }
                            });
                        }
                    });

                    // 付款
                    holder.btn_order_list_right.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AsyncGetOrderInfo("http://www.crafts.example/index.php?m=Mob_order&a=order_detail&order_id=" + orderInfo.getOrder_id() + "&from=buyer");
                        }
                    });
                } else {// 待付款（手艺人看已提交订单）
                    holder.btn_order_list_left.setVisibility(View.GONE);
                    holder.btn_order_list_right.setVisibility(View.GONE);
                    holder.tv_order_state.setText(R.string.order_status_pending_payment);
                    holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));
                }
            } else if ("yifahuo".equals(orderInfo.getOrder_status())) {
                // The buyer can view logistics (left) or confirm receipt (right). Confirming runs
                // AsynOrderStatusChange with isCancel false, which marks the row "yiwancheng" on
                // success.
                if (isBuyer) {//待收货
                    holder.btn_order_list_left.setVisibility(View.VISIBLE);
                    holder.btn_order_list_right.setVisibility(View.VISIBLE);
                    holder.btn_order_list_left.setText(R.string.order_operation_shipping);
                    holder.btn_order_list_left.setBackgroundResource(R.drawable.order_btn_frame_red);
                    holder.btn_order_list_left.setTextColor(getResources().getColor(R.color.order_tv_red));
                    holder.btn_order_list_right.setText(R.string.order_operation_confirm_receipt);
                    holder.tv_order_state.setText(R.string.order_status_pending_receipt);
                    holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));

                    //查看物流
                    holder.btn_order_list_left.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Buyer logistics intents leave out buyer_or_seller, while the seller
                            // ones pass false.
                            Intent intentDelivery = new Intent(context, ActivityOrderDelivery.class);
                            intentDelivery.putExtra("is_view_delivery", true);
                            intentDelivery.putExtra("order_id", orderInfo.getOrder_id());
                            ActivityHandover.startActivity(ActivityOrderList.this, intentDelivery);
                        }
                    });

                    //确认收货
                    holder.btn_order_list_right.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The dialog text includes the order price, warning that confirming
                            // releases that amount to the seller.
                            PromptManager.showDialogAboutOrder(context, "请您收到货后再点击“是”，点击“是”后"
                                            + orderInfo.getPrice() + "元直接付款到卖家账户。您是否确认收货？", "是", "否", winWidth,
                                    true, new PromptManager.OnDialogClickListener() {

                                        @Override
                                        public void onClickOk() {
                                            AsynOrderStatusChange("http://www.crafts.example/index.php?m=Mob_order&a=order_confirm_receipt"
                                                            + "&order_id=" + orderInfo.getOrder_id(),
                                                    position, false);
                                        }

                                        @Override
                                        public void onClickCancel() {

                                        }
                                    });
                        }
                    });
                } else {// 已发货
                    // For a shipped order the seller only gets a logistics button, placed on the
                    // right.
                    holder.btn_order_list_left.setVisibility(View.GONE);
                    holder.btn_order_list_right.setVisibility(View.VISIBLE);
                    holder.btn_order_list_right.setText(R.string.order_operation_shipping);
                    holder.tv_order_state.setText(R.string.order_status_seller_shipped);
                    holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));

                    // 查看物流
                    holder.btn_order_list_right.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intentDelivery = new Intent(context, ActivityOrderDelivery.class);
                            intentDelivery.putExtra("is_view_delivery", true);
                            intentDelivery.putExtra("buyer_or_seller", false);
                            intentDelivery.putExtra("order_id", orderInfo.getOrder_id());
                            ActivityHandover.startActivity(ActivityOrderList.this, intentDelivery);
                        }
                    });
                }
            } else if ("yiquxiao".equals(orderInfo.getOrder_status())) {
                // Closed orders offer no actions and show a grey label.
                holder.btn_order_list_left.setVisibility(View.GONE);
                holder.btn_order_list_right.setVisibility(View.GONE);
                holder.tv_order_state.setText(R.string.order_status_closed);
                holder.tv_order_state.setTextColor(Color.parseColor("#707070"));
            } else if ("yiwancheng".equals(orderInfo.getOrder_status())) {
                // For a completed order the buyer can view logistics (left) or request after-sales
                // service (right); the label turns green.
                if (isBuyer) {// 查货，申请售后
                    holder.btn_order_list_left.setVisibility(View.VISIBLE);
                    holder.btn_order_list_right.setVisibility(View.VISIBLE);
                    holder.btn_order_list_left.setText(R.string.order_operation_shipping);
                    holder.btn_order_list_left.setBackgroundResource(R.drawable.order_btn_frame_red);
                    holder.btn_order_list_left.setTextColor(getResources().getColor(R.color.order_tv_red));
                    holder.btn_order_list_right.setText(R.string.order_operation_finish);//申请售后
                    holder.tv_order_state.setText(R.string.order_status_success);
                    holder.tv_order_state.setTextColor(Color.parseColor("#008c23"));

                    // 申请售后
                    holder.btn_order_list_right.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The after-sales screen is started with no extras, so it receives no
                            // order id.
                            Intent intentAftermarket = new Intent(context, ActivityOrderAftermarket.class);
                            ActivityHandover.startActivity(ActivityOrderList.this, intentAftermarket);
                        }
                    });

                    //查看物流
                    holder.btn_order_list_left.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intentDelivery = new Intent(context, ActivityOrderDelivery.class);
                            intentDelivery.putExtra("is_view_delivery", true);
                            intentDelivery.putExtra("order_id", orderInfo.getOrder_id());
                            ActivityHandover.startActivity(ActivityOrderList.this, intentDelivery);
                        }
                    });
                } else {//查货
                    // For a completed order the seller only gets a logistics button on the right.
                    holder.btn_order_list_left.setVisibility(View.GONE);
                    holder.btn_order_list_right.setVisibility(View.VISIBLE);
                    holder.btn_order_list_right.setText(R.string.order_operation_shipping);
                    holder.tv_order_state.setText(R.string.order_status_success);
                    holder.tv_order_state.setTextColor(Color.parseColor("#008c23"));

                    // 查货/查看物流
                    holder.btn_order_list_right.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intentDelivery = new Intent(context, ActivityOrderDelivery.class);
                            intentDelivery.putExtra("is_view_delivery", true);
                            intentDelivery.putExtra("buyer_or_seller", false);
                            intentDelivery.putExtra("order_id", orderInfo.getOrder_id());
                            ActivityHandover.startActivity(ActivityOrderList.this, intentDelivery);
                        }
                    });
                }
            }
            // 跳转到详情
            holder.view_order_goods_info.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityOrderViewOrder.class);
                    if (isBuyer) {
                        intent.putExtra("extra_request_url", "http://www.crafts.example/index.php?m=Mob_order&a=order_detail&from=buyer&order_id=" + orderInfo.getOrder_id());
                    } else {
                        intent.putExtra("extra_request_url", "http://www.crafts.example/index.php?m=Mob_order&a=order_detail&from=seller&order_id=" + orderInfo.getOrder_id());
                    }
                    ActivityHandover.startActivity(ActivityOrderList.this, intent);
                }
            });
            return convertView;
        }


        /**
         * Cached subviews for one row, stored as the row view's tag so recycled rows skip the
         * findViewById lookups.
         */
        class Holder {
            View view_order_goods_info;
            LinearLayout ll_goto_order_detail;
            TextView tv_order_state, tv_order_sn, tv_order_create_time;

            LinearLayout ll_order_sn;
            Button btn_order_list_left, btn_order_list_right;

            SmartImageView order_goods_pic;
            TextView order_goods_name, order_goods_type, order_goods_price;

        }
    }
}
