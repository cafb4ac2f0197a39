/*
 * Lets a buyer fill in and submit an order for one item, which is named by the hand_id and gtype
 * intent extras. initData checks those extras and starts a background fetch of the item's details.
 * The reply comes back as a Message on payHandler, and handlerMessage routes it to
 * handleGoodsDetails, which fills the item views and stores guideGood. The pay button acts only
 * once guideGood is set: it gathers the form fields into customerOrderParameters and passes them
 * to crafterSubmitOrder. handlerMessage also sends what codes 0 and 1 to the order-info and
 * payment handlers, and the address line is filled from a region picker started with request code
 * 102.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.engine.OrderEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.GuideGood;
import com.selbemex.pbean.GuideGoodInfo;
import com.selbemex.pbean.OrderInfo;
import com.selbemex.pbean.RegionItem;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.base.BaseActivityPay;
import com.selbemex.view.ui.OrderHandlecontainerView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;

/**
 * 订单 填写订单
 */
public class ActivityOrderFill extends BaseActivityPay {

    /**
     * Message.what value that marks a goods-info reply. The three codes below go in Message.arg1
     * and tell apart a parsed reply, a null response body and a body that did not parse. Only the
     * success code is acted on in handleGoodsDetails.
     */
    private static final int ACCESS_TO_GOODSINFO = 3;
    private static final int ACCESS_TO_GOODSINFO_SUCCESS = 301;
    private static final int ACCESS_TO_GOODSINFO_FAIL = 302;
    private static final int ACCESS_TO_GOODSINFO_OTHER = 303;

    protected final static String TAG = "ActivityFillOrder";

    private ImageView img_back;
    private TextView  tv_title;

    private SmartImageView order_goods_pic;
    private TextView       order_goods_name;
    private TextView       order_goods_type;
    private TextView order_goods_price;

    // customer hand yourself info
    private EditText et_customerName;
    private EditText et_customerPhone;
    private EditText et_customerAdressDetail;
    private TextView tv_customerAdress;
    private EditText et_customerEmail;
    private EditText et_customerRemark;
    private Button   bt_order_submit;

    /**
     * Both come from intent extras read in initData. Both must be non-empty or the screen closes,
     * and both are sent again with the order.
     */
    private String hand_id;
    private String goods_type;

    /**
     * guideGood is set only when the fetched goods info reports success and carries data. While it
     * is null, the submit button shows a hint instead of ordering.
     */
    private GuideGood     guideGood;
    private GuideGoodInfo guideGoodsInfo;
    private OrderInfo     orderInfo;
    private BaseActivity.MyHttpTask<String, String> runingGetGoodsInfoTask;
    //customer select hand way and payment
    private OrderHandlecontainerView   payment;
    private OrderHandlecontainerView   send_time;

    /**
     * Created on the first submit and cleared before each refill, so keys from an earlier attempt
     * never linger.
     */
    private HashMap<String, String> customerOrderParameters;

    @Override
    protected void handlerMessage(Message msg) {
        // Dispatches on Message.what: ACCESS_TO_GOODSINFO carries the item fetch result, 0 an
        // order-info result and 1 a payment result.
        switch (msg.what) {
            // to handle goods info
            case ACCESS_TO_GOODSINFO:
                handleGoodsDetails(msg);
            case 0:
                handlerOrderInfoResult(msg);
                break;

            case 1:
                handlePayResult(msg);
                break;
            default:
                break;
        }
    }

    /**
     * handle paies return messages
     *
     * @param msg void
     */
    private void handlePayResult(Message msg) {
        // Every arg1 value, listed or not, leads to the same outcome: this screen opens
        // ActivityOrderList in buyer mode and then closes.
        switch (msg.arg1) {
            case 100:
            case 102:
            case 103:
            case 104:
                Intent intent = new Intent(context, ActivityOrderList.class);
                /** 用于区分是买家列表还是设计师列表 **/
                intent.putExtra("buyer_or_seller", true);
                ActivityHandover.startActivity((Activity) context, intent);
                finish();
                break;
            default:
                Intent in = new Intent(context, ActivityOrderList.class);
                /** 用于区分是买家列表还是设计师列表 **/
                in.putExtra("buyer_or_seller", true);
                ActivityHandover.startActivity((Activity) context, in);
                finish();
                break;
        }
    }

    /**
     * handle goods info return
     *
     * @param msg void
     */
    private void handleGoodsDetails(Message msg) {
        switch (msg.arg1) {
            case ACCESS_TO_GOODSINFO_SUCCESS:
                try {
                    // The cast sits in a try block, so an obj of another type is swallowed instead
                    // of crashing, and guideGoodsInfo keeps its earlier value.
                    guideGoodsInfo = (GuideGoodInfo) msg.obj;
                } catch (Exception e) {
                }
                if (guideGoodsInfo != null) {
                    if (guideGoodsInfo.isStatus()) {
                        guideGood = guideGoodsInfo.getData();
                        if (guideGood != null) {
                            // add goods info
                            if (!TextUtils.isEmpty(guideGood.getHost_pic())) {
                                order_goods_pic.setImageUrl(guideGood.getHost_pic());
                            }

                            if (!TextUtils.isEmpty(guideGood.getSubject())) {
                                String subject = guideGood.getSubject();
                                order_goods_name.setText(subject);
                            }

                            if (!TextUtils.isEmpty(guideGood.getPrice())) {
                                order_goods_price.setText(guideGood.getPrice());
                            }

                            if (!TextUtils.isEmpty(guideGood.getGtype())) {
                                order_goods_type.setText(guideGood.getGtype());
                            }
                        } else {
                            // A success status with no data counts as an error, and the screen
                            // closes.
                            Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
                            finish();
                        }
                    } else {
                        // A failure whose message equals this fixed string sends the user to login
                        // and closes the screen. Any other failure message is shown in a dialog,
                        // and the screen stays open.
                        if ("\u672a\u767b\u5f55".equals(guideGoodsInfo.getMsg())) {
                            Login.gotoLogin(ActivityOrderFill.this);
                            finish();
                        } else {
                            PromptManager.showDialogSimpleHint(this, guideGoodsInfo.getMsg(), "\u786e\u5b9a", winWidth, true);
                        }
                    }
                } else {
                    Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * handle order info return
     *
     * @param msg void
     */
    private void handlerOrderInfoResult(Message msg) {
        switch (msg.arg1) {
            case 200:
                // sucess to get order info
                try {
                    // Same guarded cast as for goods info: an obj of the wrong type is ignored
                    // rather than thrown.
                    orderInfo = (OrderInfo) msg.obj;
                } catch (Exception e) {
                }
                if (orderInfo != null) {
                    if (orderInfo.isStatus()) {
                        // Only a successful order info goes on to crafterPay. A failed status
                        // shows the server's message and a null result shows a generic error
                        // toast; in neither case does the screen close.
                        crafterPay(orderInfo);
                    } else {
                        PromptManager.showDialogSimpleHint((Activity) context, orderInfo.getMsg(), "\u6211\u77e5\u9053\u4e86",
                                winWidth, false);
                    }
                } else {
                    Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.order_fill_order);

    }

    @Override
    protected void initView() {
        order_goods_pic = (SmartImageView) findViewById(R.id.order_goods_pic);
        order_goods_name = (TextView) findViewById(R.id.order_goods_name);
        order_goods_type = (TextView) findViewById(R.id.order_goods_type);
        order_goods_price = (TextView) findViewById(R.id.order_goods_price);
        et_customerName = (EditText) findViewById(R.id.et_order_owner_name);
        et_customerPhone = (EditText) findViewById(R.id.et_order_owner_phone);
        et_customerAdressDetail = (EditText) findViewById(R.id.et_order_owner_detail_address);
        et_customerEmail = (EditText) findViewById(R.id.et_order_owner_email);
        et_customerRemark = (EditText) findViewById(R.id.et_order_remarks);
        tv_customerAdress = (TextView) findViewById(R.id.tv_order_owner_address);
        // Both selectors are read back on submit through getCurrentHandWayValue, which fills the
        // pay_type and delivery parameters.
        payment = (OrderHandlecontainerView) findViewById(R.id.payment);
        payment.initHandleStatus(false, 2, 201);
        send_time = (OrderHandlecontainerView) findViewById(R.id.send_time);
        send_time.initHandleStatus(false, 1, 101);
        bt_order_submit = (Button) findViewById(R.id.btn_to_pay);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        hand_id = intent.getStringExtra("hand_id");
        goods_type = intent.getStringExtra("gtype");
        // Both extras are required. If either is missing or empty, a toast is shown, the activity
        // finishes and no request is made.
        if (TextUtils.isEmpty(hand_id) || TextUtils.isEmpty(goods_type)) {
            Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // Both values are escaped with Uri.encode, so characters such as & or = in them cannot
        // break the query string.
        AsyncGuideGoodInfo("http://www.shop.example/index.php?m=Mob_order&a=get_hand_info&hand_id=" + Uri.encode(hand_id)
                + "&gtype=" + Uri.encode(goods_type));


    }

    @Override
    protected void initTitleView() {
        img_back = (ImageView) findViewById(R.id.top_image_left);
        img_back.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_top_common_title);
        tv_title.setText(R.string.title_order_fill_order);
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        // All three views share this activity as their listener, and onClick tells them apart by
        // view id.
        bt_order_submit.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tv_customerAdress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // go back
            case R.id.top_image_left:
                finish();
                break;
            // order to pay
            case R.id.btn_to_pay:

                if (customerOrderParameters == null) {
                    customerOrderParameters = new HashMap<String, String>();
                }
                // Submitting needs the item details to have loaded, because price and seller_id
                // come from guideGood and not from the form.
                if (guideGood != null) {

                    // Cleared on every submit because the same map is reused across attempts.
                    customerOrderParameters.clear();
                    customerOrderParameters.put("hand_id", hand_id);
                    customerOrderParameters.put("gtype", goods_type);
                    customerOrderParameters.put("price", guideGood.getPrice());
                    customerOrderParameters.put("consignee", et_customerName.getText().toString().trim());
                    customerOrderParameters.put("mobile", et_customerPhone.getText().toString().trim());
                    // address takes the text set by the region picker result, not an editable
                    // field, so it is whatever the TextView shows.
                    customerOrderParameters.put("address", tv_customerAdress.getText().toString().trim());
                    customerOrderParameters.put("addressdetail",
                            et_customerAdressDetail.getText().toString().trim());
                    customerOrderParameters.put("delivery", send_time.getCurrentHandWayValue());
                    customerOrderParameters.put("pay_type", payment.getCurrentHandWayValue());
                    customerOrderParameters.put("email", et_customerEmail.getText().toString().trim());
                    customerOrderParameters.put("user_remarks", et_customerRemark.getText().toString().trim());
                    customerOrderParameters.put("seller_id", guideGood.getUser_id());
                    crafterSubmitOrder(customerOrderParameters);
                } else {
                    PromptManager.showDialogSimpleHint(this, getString(R.string.order_goods_null), "\u786e\u5b9a",
                            winWidth, true);
                }
                break;

            // 手动设置地址
            case R.id.tv_order_owner_address:
                Intent intentRegionProvince = new Intent(context, ActivitySettingRegionProvince.class);
                // onActivityResult matches request code 102 to read the chosen province and city.
                ActivityHandover.startActivityForResult(this, intentRegionProvince, 102);
                break;
            default:
                break;
        }
    }

    /**
     * 获取商品信息 AsyncGuideGoodInfo
     *
     * @param URL void
     */
    protected void AsyncGuideGoodInfo(String URL) {
        // With no network, only a toast is shown and no request runs, so the item views stay empty
        // and guideGood stays null.
        if (NetUtil.cheackNet(context)) {
            runingGetGoodsInfoTask = new BaseActivity.MyHttpTask<String, String>() {
                OrderEngine orderEngine;

                @Override
                protected String doInBackground(String... req_url) {
                    // Runs off the UI thread. orderEngine is kept in a field of the task so that
                    // onPostExecute can parse the body with the same engine.
                    orderEngine = BeanFactory.getImpl(OrderEngine.class);
                    String result = orderEngine
                            .connectUrl(req_url[0]);
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Back on the UI thread, the outcome is packed into a Message. A null body
                    // gives FAIL, a body that does not parse gives OTHER, and only SUCCESS carries
                    // the parsed object in obj.
                    Message orderInfoMessage = payHandler.obtainMessage();
                    orderInfoMessage.what = ACCESS_TO_GOODSINFO;
                    if (result != null) {
                        GuideGoodInfo guideGoodsInfo = orderEngine.getGuideGoodInfo(result);
                        if (guideGoodsInfo != null) {
                            orderInfoMessage.arg1 = ACCESS_TO_GOODSINFO_SUCCESS;
                            orderInfoMessage.obj = guideGoodsInfo;
                        } else {
                            orderInfoMessage.arg1 = ACCESS_TO_GOODSINFO_OTHER;
                        }

                    } else {
                        orderInfoMessage.arg1 = ACCESS_TO_GOODSINFO_FAIL;
                    }
                    payHandler.sendMessage(orderInfoMessage);
                    // The progress dialog shown before executeProxy is closed here on every
                    // outcome, after the message is queued.
                    PromptManager.closeProgressDialog();
                    super.onPostExecute(result);
                }

            };
            PromptManager.showProgressDialog(context, getString(R.string.order_goodinfo_geting));
            runingGetGoodsInfoTask.executeProxy(URL);
        } else {
            Utils.showToastReal(context, R.string.net_out, Toast.LENGTH_SHORT);
        }

    }


    @Override
    protected void stopTask() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are read, so a cancelled picker leaves the current address text
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:
                    if (data != null) {
                        RegionItem province = (RegionItem) data.getSerializableExtra("province");
                        RegionItem city = (RegionItem) data.getSerializableExtra("city");
                        // The province and city names are joined with no separator; for example,
                        // province "A" and city "B" give "AB". An empty result is not written to
                        // the view.
                        String customerAdress = null;
                        if (province != null) {
                            String currentProvince = province.getRegion_name();
                            customerAdress = currentProvince;
                        }
                        if (city != null) {
                            String currentCity = city.getRegion_name();
                            customerAdress = customerAdress + currentCity;
                        }

                        if (!TextUtils.isEmpty(customerAdress)) {
                            tv_customerAdress.setText(customerAdress);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
