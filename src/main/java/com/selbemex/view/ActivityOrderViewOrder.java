/*
 * Shows one order's details and the actions that fit its status and the viewer's role, and lets a
 * seller open or edit the guide tied to the order. initData starts a request for the URL passed in
 * the intent, and handlerMessage treats message what 0 as the order-detail reply and what 1 as a
 * payment result. fillData draws the order and sets the text, visibility and click listeners of
 * the two bottom buttons for each status and buyer/seller pair. Cancel and confirm-receipt go
 * through AsynOrderStatusChange, which updates the status locally, broadcasts an order-list update
 * and finishes. The seller's edit path fetches the guide and turns it into the draft map that
 * ActivityCreateGuide receives.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.engine.OrderEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideEditInfo;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContentCates;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.pbean.GuideContentTools;
import com.selbemex.pbean.OrderInfo;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.base.BaseActivityPay;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @category 查看订单
 * 
 */
public class ActivityOrderViewOrder extends BaseActivityPay {
	private ImageView iv_back;
	private TextView top_title;

	// 查看订单部分控件-----------------------------------------------------------------------
	// 订单基本信息部分
	private View include_order_goods_info;
	/**
	 * Made visible by fillData once an order has been loaded.
	 */
	private LinearLayout ll_order_sn;
	private TextView tv_order_sn; // 订单号
	private TextView tv_order_create_time; // 创建时间
	private SmartImageView order_goods_pic;
	private TextView order_goods_name;
	private TextView order_goods_type;
	private TextView order_goods_price;
	/**
	 * fillData makes this visible on every fill and sets its text, and in most branches its color,
	 * from the order status.
	 */
	private TextView order_goods_status;//订单状态
	// 购买人信息部分
	private TextView tv_order_owner_name; // 购买人姓名
	private TextView tv_order_owner_phone; // 购买人电话
	private TextView tv_order_owner_detail_address; // 购买人地址
	private TextView tv_order_owner_email; // 购买人邮箱
	private TextView tv_order_remarks; // 备注信息
	// 处理方式部分
	private TextView tv_view_order_bottom_hint;//底部提示信息
	private TextView tv_order_payment; // 支付方式
	private TextView tv_order_delivery; // 递送时间
	/**
	 * fillData reassigns the text, visibility and click listener of both bottom buttons per
	 * status, replacing any earlier listener.
	 */
	private Button btn_view_order_bottom_left; // 订单左操作
	private Button btn_view_order_bottom_right; // 订单右操作
	// 网络请求地址
	private String requsetUrl = "";
	//是否是买家
	private boolean isBuyer = true;
	/**
	 * Latest order received; the popup menu's listeners read this field at click time, so they act
	 * on whichever order was loaded last.
	 */
	private OrderInfo orderInfo;
	/**
	 * Set by the pay button so that the next order-detail reply goes to crafterPay instead of
	 * being redrawn.
	 */
	private boolean isClickPay = false; // 是否点击了支付按钮

	//pop菜单
	private PopupWindow mPopupWindow;
	/**
	 * Guide returned by the last edit-data request; read only inside that request's callback.
	 */
	private CGuideEditInfo guideInfo;
	/**
	 * Draft sections keyed 2000 to 2005, filled by prepareForEditCourse and passed to
	 * ActivityCreateGuide as "creatingGuideInfo".
	 */
	HashMap<Integer, HashMap<String, String>> draftGuideInfo; // 进入草稿的数据格式
	/**
	 * Step picture URLs in step order, passed to ActivityCreateGuide as "stepPicUrls".
	 */
	ArrayList<String> stepPicUrls; // 保存步骤图列表
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.order_view_order);
	}

	@Override
	protected void initView() {
		include_order_goods_info = findViewById(R.id.include_order_goods_info);
		ll_order_sn = (LinearLayout) findViewById(R.id.ll_order_sn);
		tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
		tv_order_create_time = (TextView) findViewById(R.id.tv_order_create_time);
		order_goods_pic = (SmartImageView) findViewById(R.id.order_goods_pic);
		order_goods_name = (TextView) findViewById(R.id.order_goods_name);
		order_goods_type = (TextView) findViewById(R.id.order_goods_type);
		order_goods_price = (TextView) findViewById(R.id.order_goods_price);
		order_goods_status = (TextView) findViewById(R.id.order_goods_status);
		tv_order_owner_name = (TextView) findViewById(R.id.tv_order_owner_name);
		tv_order_owner_phone = (TextView) findViewById(R.id.tv_order_owner_phone);
		tv_order_owner_detail_address = (TextView) findViewById(R.id.tv_order_owner_detail_address);
		tv_order_owner_email = (TextView) findViewById(R.id.tv_order_owner_email);
		tv_order_remarks = (TextView) findViewById(R.id.tv_order_remarks);
		tv_view_order_bottom_hint = (TextView) findViewById(R.id.tv_view_order_bottom_hint);
		tv_order_payment = (TextView) findViewById(R.id.tv_order_payment);
		tv_order_delivery = (TextView) findViewById(R.id.tv_order_delivery);
		btn_view_order_bottom_left = (Button) findViewById(R.id.btn_view_order_bottom_left);
		btn_view_order_bottom_right = (Button) findViewById(R.id.btn_view_order_bottom_right);
	}

	@Override
	protected void initData() {
		// The role flag defaults to buyer when the extra is missing; the progress dialog opened
		// here is closed at the start of handlerMessage.
		Intent intent = getIntent();
		requsetUrl = intent.getStringExtra("extra_request_url");
		isBuyer = intent.getBooleanExtra("buyer_or_seller",
				true);
		PromptManager.showProgressDialog(context, "正在加载订单详情...");
		AsyncGetOrderInfo(requsetUrl);
	}

	/**
	 * 框架回调方法
	 */
	@Override
	protected void initTitleView() {
		// setListener attaches a listener to iv_back, so it must be assigned here first.
		iv_back = (ImageView) findViewById(R.id.top_image_left);
		iv_back.setVisibility(View.VISIBLE);
		top_title = (TextView) findViewById(R.id.tv_top_common_title);
		top_title.setText(R.string.title_view_order);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void stopTask() {
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Closed for every message, so both the detail reply and the payment result end the
		// loading dialog.
		PromptManager.closeProgressDialog();
		switch (msg.what) {
		case 0: // 订单详情
			// arg1 200 means the request succeeded and obj holds the parsed OrderInfo; 201 and 202
			// only show the generic error toast.
			switch (msg.arg1) {
			case 200:
				orderInfo = (OrderInfo) msg.obj;// bean实体
				// When the order's status flag is false, nothing is drawn and only the server
				// message below is shown.
				if (orderInfo.isStatus()) {
					if (isClickPay) {
						// 点击了支付按钮则不填充数据，直接调用支付
						if (null != orderInfo)
							crafterPay(orderInfo);
					} else {
						// The server's "from" field overrides the role from the intent; any value
						// other than "buyer" or "seller" leaves isBuyer as it was.
						if (!TextUtils.isEmpty(orderInfo.getFrom())) {
							if ("buyer".equals(orderInfo.getFrom())) {
								// 是买家
								isBuyer = true;
							} else if ("seller".equals(orderInfo.getFrom())) {
								// 是卖家
								isBuyer = false;
							}
						}
						fillData(orderInfo);// 为视图填充数据
					}
				}
				// Shown on both the drawn and the pay path, and also when the status flag is
				// false.
				Utils.showToastReal(context, orderInfo.getMsg(),
						Toast.LENGTH_SHORT);
				break;
			case 201:
				Utils.showToastReal(context, R.string.is_wrong,
						Toast.LENGTH_SHORT);
				break;
			case 202:
				Utils.showToastReal(context, R.string.is_wrong,
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			break;
		// arg1 100 is a successful payment: the broadcast makes order lists refresh, then the
		// screen closes; 102 to 104 show the failure toast and other codes are ignored.
		case 1: // 支付结果
			switch (msg.arg1) {
			case 100:
				// 支付成功
				Utils.showToastReal(context, R.string.order_pay_success,
						Toast.LENGTH_SHORT);
				// 发广播通知订单列表更新
				Intent orderBroad = new Intent();
				orderBroad.setAction("com.selbemex.BroadCastAction.ORDER_LIST_UPDATE");
				context.sendBroadcast(orderBroad);
				finish();
				break;
			case 102:
			case 103:
			case 104:
				Utils.showToastReal(context, R.string.order_pay_fail,
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * @description 订单状态更改：买家确认收货 或 取消订单
	 */
	private BaseActivity.MyHttpTask<String, String> runningTaskOrderCancel = null;
	/**
	 * Sends a cancel or confirm-receipt request. The HTTP call runs in doInBackground and the
	 * reply is parsed on the UI thread. On success the local status is set to "yiquxiao" when
	 * isCancel is true, otherwise to "yiwancheng". The order is then redrawn, the list update is
	 * broadcast and the screen finishes. For example, a confirmed cancel sets "yiquxiao", which
	 * hides both buttons before finish.
	 */
	private void AsynOrderStatusChange(String url,final int pos,final Boolean isCancel) {
		PromptManager.closeProgressDialog();
		runningTaskOrderCancel = new BaseActivity.MyHttpTask<String, String>() {
			// Kept as a field of the task so onPostExecute parses the reply with the same engine
			// instance created in the background.
			private OrderEngine orderEngine;
			@Override
			protected String doInBackground(String... params) {
				orderEngine = BeanFactory.getImpl(OrderEngine.class);
				return orderEngine.connectUrl(params[0]);
			}
			
			@Override
			protected void onPostExecute(String result) {
				// A null body means the server returned nothing, so only the generic error toast
				// is shown.
				if (null != result) {
					CommonResp commonResp = orderEngine.orderStatusChange(result);
					if (null != commonResp) {
						if (commonResp.isStatus()) {
							// 服务器端返回操作成功
							if (isCancel) {
								orderInfo.setOrder_status("yiquxiao");
							} else {
								orderInfo.setOrder_status("yiwancheng");
							}
							fillData(orderInfo);
							//发广播通知订单列表更新
							Intent orderBroad = new Intent();
							orderBroad.setAction("com.selbemex.BroadCastAction.ORDER_LIST_UPDATE");
							context.sendBroadcast(orderBroad);
							finish();
						}
						// The server's message is shown whether or not the change succeeded.
						Utils.showToastReal(context, commonResp.getMsg(),Toast.LENGTH_SHORT);
					} else {
						Utils.showToastReal(context, R.string.is_wrong,Toast.LENGTH_SHORT);
					}
				} else {
					// 服务器无数据返回
					Utils.showToastReal(context, R.string.is_wrong,Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		};
		// The URL becomes params[0] in doInBackground.
		runningTaskOrderCancel.execute(url);
	}
	/**
	 * @description 填充订单详情数据
	 * @parameter orderinfo  订单详情数据
	 */
	private void fillData(final OrderInfo orderInfo) {
		// Fills the order fields first, then picks a status branch for the buttons and status
		// text. After that it sets the delivery-time and payment text and decides what a tap on
		// the goods block does. Any status matching no branch leaves the buttons and status text
		// as a previous fill set them.
		ll_order_sn.setVisibility(View.VISIBLE);
		tv_order_sn.setText(orderInfo.getOrder_sn());
		tv_order_create_time.setText(orderInfo.getAdd_time());
		order_goods_pic.setImageUrl(orderInfo.getHost_pic());
		order_goods_name.setText(orderInfo.getSubject());
		// A gtype other than the two known values leaves the type text unchanged.
		if ("material".equals(orderInfo.getGtype())) {
			order_goods_type.setText("材料");
		} else if ("goods".equals(orderInfo.getGtype())) {
			order_goods_type.setText("成品");
		}
		// The price string is shown as-is after a yuan sign, for example "12.50" becomes "￥12.50".
		order_goods_price.setText("￥" + orderInfo.getPrice());
		tv_order_owner_name.setText(orderInfo.getConsignee());
		tv_order_owner_phone.setText(orderInfo.getMobile());
		tv_order_owner_detail_address.setText(orderInfo.getAddress());
		tv_order_owner_email.setText(orderInfo.getEmail());
		tv_order_remarks.setText(orderInfo.getUser_remarks());
		//底部买家待付款提示
		if (isBuyer
				&& "daifukuan".equals(orderInfo.getOrder_status())) {
			tv_view_order_bottom_hint.setVisibility(View.VISIBLE);
		} else{
			tv_view_order_bottom_hint.setVisibility(View.GONE);
		}
		// 如果订单状态为待发货
		order_goods_status.setVisibility(View.VISIBLE);
		// Pending-ship branch: the buyer sees no buttons, while the seller gets a ship button that
		// opens ActivityOrderDelivery in edit mode with the seller flag.
		if ("daifahuo".equals(orderInfo.getOrder_status())) {
			if (isBuyer) {
				// 买家进入
				btn_view_order_bottom_left.setVisibility(View.GONE);
				btn_view_order_bottom_right.setVisibility(View.GONE);
				order_goods_status.setText(R.string.order_status_pending_ship);
			} else {
				// 卖家进入
				btn_view_order_bottom_left.setVisibility(View.GONE);
				btn_view_order_bottom_right.setVisibility(View.VISIBLE);
				btn_view_order_bottom_right
						.setText(R.string.order_operation_ship);
				order_goods_status.setText(R.string.order_status_seller_paid);
				order_goods_status.setTextColor(getResources().getColor(
						R.color.order_tv_red));
				btn_view_order_bottom_right
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intentDelivery = new Intent(context,
										ActivityOrderDelivery.class); // 跳转到填写递送信息页面
								intentDelivery.putExtra(
										"is_view_delivery", false); // 查看递送信息否
								intentDelivery.putExtra(
										"buyer_or_seller",
										false); // 卖家
								intentDelivery.putExtra(
										"order_id",
										orderInfo.getOrder_id());
								ActivityHandover.startActivity(
										ActivityOrderViewOrder.this,
										intentDelivery);
							}
						});
			}
		}
		// 如果订单状态为待付款
		else if ("daifukuan".equals(orderInfo.getOrder_status())) {
			// Pending-payment branch: the buyer gets cancel on the left and pay on the right, and
			// the seller gets no buttons and a red status.
			if (isBuyer) {
				// 买家进入
				btn_view_order_bottom_left.setVisibility(View.VISIBLE);
				btn_view_order_bottom_right.setVisibility(View.VISIBLE);
				btn_view_order_bottom_left
						.setText(R.string.order_operation_cancel);
				btn_view_order_bottom_right
						.setText(R.string.order_operation_pay);
				order_goods_status.setText(R.string.order_status_pending_payment);
				btn_view_order_bottom_left
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// 弹框提示是否确认取消订单
								PromptManager.showDialogAboutOrder(
										ActivityOrderViewOrder.this.context,
										"确定取消订单:"
												+ orderInfo.getOrder_sn(), "是",
										"否", winWidth, true,
										new PromptManager.OnDialogClickListener() {
											public void onClickOk() {
												// Confirming the dialog sends the cancel request
												// with isCancel true, so a success marks the order
												// "yiquxiao".
												AsynOrderStatusChange(
														"http://www.app.example/index.php?m=Mob_order&a=order_cancel&order_id="
																+ orderInfo.getOrder_id(),
														0, true);
											}
											public void onClickCancel() {
											}
										});
							}
						});
				 
				// Pay does not use the loaded order; it re-fetches the detail as buyer, and
				// handlerMessage sends that reply straight to crafterPay because isClickPay is now
				// true.
				btn_view_order_bottom_right.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 重新获取订单详情后发起支付
						isClickPay = true;
						AsyncGetOrderInfo("http://www.app.example/index.php?m=Mob_order&a=order_detail&order_id=" + orderInfo.getOrder_id() + "&from=buyer");
					}
				});
			} else {
				// 卖家进入
				btn_view_order_bottom_left.setVisibility(View.GONE);
				btn_view_order_bottom_right.setVisibility(View.GONE);
				order_goods_status
						.setText(R.string.order_status_seller_pending_payment);
				order_goods_status.setTextColor(getResources().getColor(
						R.color.order_tv_red));
			}
		}
		// 如果订单状态为已发货
		else if ("yifahuo".equals(orderInfo.getOrder_status())) {
			// Shipped branch: the buyer can view delivery info (is_view_delivery true) or confirm
			// receipt, and the seller only gets a button to view delivery info.
			if (isBuyer) {
				// 买家进入
				btn_view_order_bottom_left.setVisibility(View.VISIBLE);
				btn_view_order_bottom_right.setVisibility(View.VISIBLE);
				btn_view_order_bottom_left
						.setText(R.string.order_operation_shipping);
				btn_view_order_bottom_right
						.setText(R.string.order_operation_confirm_receipt);
				order_goods_status.setText(R.string.order_status_pending_receipt);
				btn_view_order_bottom_left
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intentDelivery = new Intent(context,
										ActivityOrderDelivery.class); // 跳转到查看递送信息页面
								intentDelivery.putExtra(
										"is_view_delivery", true); // 查看递送信息否
								intentDelivery.putExtra(
										"order_id",
										orderInfo.getOrder_id());
								ActivityHandover.startActivity(
										ActivityOrderViewOrder.this,
										intentDelivery);
							}
						});
				btn_view_order_bottom_right
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								// 弹出提醒对话框，提示点击“是”后付款给商家
								PromptManager
										.showDialogAboutOrder(
												ActivityOrderViewOrder.this.context,
												"请您收到货后再点击“是”，点击“是”后"
														+ orderInfo.getPrice()
														+ "元直接付款到卖家账户。您是否确认收货？",
												"是", "否", winWidth, true,
												new PromptManager.OnDialogClickListener() {
													// Confirming sends the receipt request with isCancel
													// false, so a success marks the order "yiwancheng".
													public void onClickOk() {
														// 发送确认收货的请求
														AsynOrderStatusChange(
																"http://www.app.example/index.php?m=Mob_order&a=order_confirm_receipt&order_id="
																		+ orderInfo
																				.getOrder_id(),
																0, false);
													}

													public void onClickCancel() {
													}
												});
							}
						});
			} else {
				// 卖家进入
				btn_view_order_bottom_left.setVisibility(View.GONE);
				btn_view_order_bottom_right.setVisibility(View.VISIBLE);
				btn_view_order_bottom_right
						.setText(R.string.order_operation_shipping);
				order_goods_status.setText(R.string.order_status_seller_shipped);
				order_goods_status.setTextColor(getResources().getColor(
						R.color.order_tv_red));
				btn_view_order_bottom_right
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intentDelivery = new Intent(context,
										ActivityOrderDelivery.class); // 跳转到查看递送信息页面
								intentDelivery.putExtra(
										"buyer_or_seller",
										false); // 卖家
								intentDelivery.putExtra(
										"order_id",
										orderInfo.getOrder_id());
								ActivityHandover.startActivity(
										ActivityOrderViewOrder.this,
										intentDelivery);
							}
						});
			}
		}
		// 如果订单状态为已取消  交易中断
		else if ("yiquxiao".equals(orderInfo.getOrder_status())) {
			// The cancelled status is handled the same for buyer and seller: no buttons and a
			// fixed status color.
			btn_view_order_bottom_left.setVisibility(View.GONE);
			btn_view_order_bottom_right.setVisibility(View.GONE);
			order_goods_status.setText(R.string.order_status_closed);
			order_goods_status.setTextColor(Color.parseColor("#707070"));
		}
		// 如果订单状态为已完成
		else if ("yiwancheng".equals(orderInfo.getOrder_status())) {
			// Completed branch: the buyer's left button opens delivery info with only the order
			// id, and the right one opens the after-sales page with no extras.
			if (isBuyer) {
				// 买家进入
				btn_view_order_bottom_left.setVisibility(View.VISIBLE);
				btn_view_order_bottom_right.setVisibility(View.VISIBLE);
				btn_view_order_bottom_left
						.setText(R.string.order_operation_shipping);
				btn_view_order_bottom_right
						.setText(R.string.order_operation_finish);
				order_goods_status.setText(R.string.order_status_success);
				order_goods_status.setTextColor(Color.parseColor("#008c23"));
				btn_view_order_bottom_left
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intentDelivery = new Intent(context,
										ActivityOrderDelivery.class);
								intentDelivery.putExtra(
										"order_id",
										orderInfo.getOrder_id());
								ActivityHandover.startActivity(
										ActivityOrderViewOrder.this,
										intentDelivery);
							}
						});
				btn_view_order_bottom_right
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intentAftermarket = new Intent(context,
										ActivityOrderAftermarket.class); // 跳转到申请售后页面
								ActivityHandover.startActivity(
										ActivityOrderViewOrder.this,
										intentAftermarket);
							}
						});
			} else {
				// 卖家进入
				btn_view_order_bottom_left.setVisibility(View.GONE);
				// The seller on a completed order can only open delivery info, with the seller
				// flag.
				btn_view_order_bottom_right.setVisibility(View.VISIBLE);
				btn_view_order_bottom_right
						.setText(R.string.order_operation_shipping);
				order_goods_status.setText(R.string.order_status_success);
				order_goods_status.setTextColor(Color.parseColor("#008c23"));
				btn_view_order_bottom_right.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intentDelivery = new Intent(context,
										ActivityOrderDelivery.class); // 跳转到查看递送信息页面
								intentDelivery.putExtra(
										"buyer_or_seller",
										false); // 卖家
								intentDelivery.putExtra(
										"order_id",
										orderInfo.getOrder_id());
								ActivityHandover.startActivity(
										ActivityOrderViewOrder.this,
										intentDelivery);
							}
						});
			}
		}
		// 如果递送时间为不限
		if ("all".equals(orderInfo.getDelivery())) {
			tv_order_delivery
					.setText(R.string.order_handleway_deliverytime_value_unlimited);
		} else if ("holiday".equals(orderInfo.getDelivery())) { // 如果递送时间为双休日及节假日送
			tv_order_delivery
					.setText(R.string.order_handleway_deliverytime_value_weekendandholiday);
		} else if ("work".equals(orderInfo.getDelivery())) { // 如果递送时间为工作日送
			tv_order_delivery
					.setText(R.string.order_handleway_deliverytime_value_workaday);
		}
		// 根据实际支付方式显示更准确的支付方式字样
		if ("zhifubao".equals(orderInfo.getPay_type())) {
			if ("daifukuan".equals(orderInfo.getOrder_status())
					|| "yiquxiao".equals(orderInfo.getOrder_status())) {
				tv_order_payment
						.setText(R.string.order_handleway_payment_result_alipay_unpaid);
			} else {
				tv_order_payment
						.setText(R.string.order_handleway_payment_result_alipay);
			}
		} else if ("weixin".equals(orderInfo.getPay_type())) {
			if ("daifukuan".equals(orderInfo.getOrder_status())
					|| "yiquxiao".equals(orderInfo.getOrder_status())) {
				tv_order_payment
						.setText(R.string.order_handleway_payment_result_wechat_unpaid);
			} else {
				tv_order_payment
						.setText(R.string.order_handleway_payment_result_wechat);
			}
		}
		// The listener is replaced on every fill: the buyer opens the guide directly by hand_id,
		// and the seller gets the view/edit menu.
		if (isBuyer) {
			include_order_goods_info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					OpenGuideTools.openGuide((Activity) context,
							orderInfo.getHand_id());
				}
			});
		} else {
			include_order_goods_info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showPopWindow();
				}
			});
		}
	}

	/**
	 * Builds the menu only on the first call and reuses it afterwards. It is sized to the full
	 * window and anchored to the bottom of the window holding top_title. Its listeners read
	 * orderInfo when tapped, not when built.
	 */
	public void showPopWindow() {
		if (mPopupWindow == null) {
			// 获取自定义布局文件order_detail_pop.xml的视图
			View popupView = LayoutInflater.from(context).inflate(
					R.layout.order_detail_pop, null);
			// 创建PopupWindow实例,获取屏幕宽和高为弹出框的宽和高
			mPopupWindow = new PopupWindow(popupView, winWidth, windHeight, true);
			// The window is focusable and touchable, so taps outside the menu content reach the
			// window and can dismiss it.
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// 点击其他地方消失
			// 这里如果不设置，点击menu以外其他地方和返回键无法dismiss
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));
			// 自定义view添加触摸事件
			popupView.setFocusableInTouchMode(true);
			View view_pop_cancel = (View) popupView
					.findViewById(R.id.view_pop_cancel);
			TextView tv_view_guide = (TextView) popupView
					.findViewById(R.id.tv_view_guide);
			TextView tv_edit_guide = (TextView) popupView
					.findViewById(R.id.tv_edit_guide);
			TextView tv_pop_cancel = (TextView) popupView
					.findViewById(R.id.tv_pop_cancel);
			
			// The dimmed area and the cancel text both only close the menu.
			view_pop_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
			tv_pop_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
			// 查看教程
			tv_view_guide.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 跳转到教程详情
					mPopupWindow.dismiss();
					OpenGuideTools.openGuide((Activity) context, orderInfo.getHand_id());
				}
			});
			// 编辑教程
			tv_edit_guide.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 草稿箱的编辑功能
					mPopupWindow.dismiss();
					// The menu closes before the edit request starts, so only the progress dialog
					// is on screen while it runs.
					entreEditCourse(orderInfo.getHand_id()); // 进入编辑教程
				}
			});
			// 更新PopupWindow
			mPopupWindow.update();
		}
		// 显示PopupWindow,这里是相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等）
		mPopupWindow.showAtLocation(top_title, Gravity.BOTTOM, 0, 0);
	}

	/********************************************************************************/
	private BaseActivity.MyHttpTask<String, Boolean> runningTaskGetCourseForEidit = null;
	// 联网获取教程数据并进入编辑
	public void entreEditCourse(String courseId) {
		// The containers are created once and cleared by prepareForEditCourse on each load. The
		// task must be created before showProgressDialog receives it, so the two calls below must
		// stay in this order. Without a network connection only a toast is shown.
		if (null == draftGuideInfo) {
			draftGuideInfo = new HashMap<Integer, HashMap<String, String>>(); // 正在编辑中的教程步骤内容
		}
		if (null == stepPicUrls) {
			stepPicUrls = new ArrayList<String>(); // 保存每步步骤图url
		}
		if (NetUtil.cheackNet(context)) {
			AsynGetCourseDataForEdit("http://www.app.example/index.php?m=Mobq_handmade&a=edit&id=" + courseId);
			PromptManager.showProgressDialog(context, "正在获取教程信息", runningTaskGetCourseForEidit);
		} else {
			Utils.showToast(context, getString(R.string.net_out),
					Toast.LENGTH_SHORT);
		}
	}
	/**
	 * upRecentInfo runs in the background and reports whether the fetch worked; the parsed guide
	 * is then read from the same engine. On a true status the draft is built and
	 * ActivityCreateGuide starts. On a false status the server message is shown, and the login
	 * screen opens when that message is the not-logged-in text. On a false result only the network
	 * toast appears.
	 */
	private void AsynGetCourseDataForEdit(String url) {
		runningTaskGetCourseForEidit = new BaseActivity.MyHttpTask<String, Boolean>() {
			private CreateGuideEngine createGuideEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				createGuideEngine = BeanFactory.getImpl(CreateGuideEngine.class);
				return createGuideEngine.upRecentInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					guideInfo = createGuideEngine.getGuideInfo();
					if (null != guideInfo) {
						if (guideInfo.isStatus()) { // 获取数据成功
							// 开始准备数据
							int creatingStep = prepareForEditCourse(guideInfo);
							Intent intent = new Intent(context,
									ActivityCreateGuide.class);
							// ActivityCreateGuide receives the draft sections, the step picture
							// list, the step to resume at, the guide id and its business value.
							intent.putExtra("creatingGuideInfo", draftGuideInfo);
							intent.putExtra("stepPicUrls", stepPicUrls);
							intent.putExtra("creatingStep", creatingStep);
							intent.putExtra("guideId", guideInfo.getHand_id()); // 对教程id进行保存
							intent.putExtra("business", guideInfo.getBusiness()); // 对商业权限进行保存
							ActivityHandover.startActivity(
									(Activity) context, intent);
						} else {
							// 获取数据失败
							Utils.showToastReal(context, guideInfo
									.getMsg(), Toast.LENGTH_SHORT);
							if ("未登录".equals(guideInfo.getMsg())) {
								Login.gotoLogin(
										(Activity) context, true);
							}
						}
					}
					PromptManager.closeProgressDialog();
				} else {
					Utils.showToast(context,getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				}
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		runningTaskGetCourseForEidit.executeProxy(url);
	}
	/**
	 * Turns the fetched guide into the draft map and returns how far the draft has progressed.
	 * Each non-empty section overwrites creatingStep, so the result is the last section present.
	 * Materials give 1, tools 2, steps 3, and any cover, difficulty, category, made time or tips
	 * give 4. For example, a guide with tools and steps but no materials and blank cover fields
	 * returns 3.
	 */
	private int prepareForEditCourse(CGuideEditInfo cGuideEditInfo) {
		int creatingStep = 0; // 待编辑步骤
		// Cleared on each call so keys from a previously loaded guide never leak into this one.
		// stepPicUrls is cleared too, and replaced when the guide has steps.
		draftGuideInfo.clear();
		stepPicUrls.clear();
		// A null guide leaves both containers empty and returns 0.
		if (null == cGuideEditInfo) { return creatingStep; }
		// 首页信息
		HashMap<String, String> homeInfo = new HashMap<String, String>();
		// Section 2000 always exists for a non-null guide and holds the title and summary.
		homeInfo.put("guideTitle", cGuideEditInfo.getSubject());
		homeInfo.put("guideBrief", cGuideEditInfo.getSummary());
		draftGuideInfo.put(2000, homeInfo);
		// 检查材料
		if (cGuideEditInfo.getMaterial().size() != 0) {
			HashMap<String, String> materialInfo = new HashMap<String, String>();
			for (GuideContentTools contentMaterial : cGuideEditInfo.getMaterial()) {
				// Keyed by name, so two materials with the same name keep only the later amount;
				// tools below behave the same.
				materialInfo.put(contentMaterial.getName(), contentMaterial.getNum());
			}
			draftGuideInfo.put(2001, materialInfo);
			creatingStep = 1;
		}
		// 检查工具
		if (cGuideEditInfo.getTools().size() != 0) {
			HashMap<String, String> toolsInfo = new HashMap<String, String>();
			for (GuideContentTools contentTools : cGuideEditInfo.getTools()) {
				toolsInfo.put(contentTools.getName(), contentTools.getNum());
			}
			draftGuideInfo.put(2002, toolsInfo);
			creatingStep = 2;
		}
		// 检查步骤
		if (cGuideEditInfo.getStep().size() != 0) {
			ArrayList<String> smallStepsPics = new ArrayList<String>();
			HashMap<String, String> stepPicsSmaToBig = new HashMap<String, String>();
			HashMap<String, String> stepDesSmaToDes = new HashMap<String, String>();
			// Section 2003 maps each picture URL to itself and 2004 maps it to the step text. Two
			// steps with the same URL collapse to one entry in both maps but stay twice in the
			// list.
			for (GuideContentStep contentStep : cGuideEditInfo.getStep()) {
				String stepUrl = contentStep.getPic();
				smallStepsPics.add(stepUrl);
				stepPicsSmaToBig.put(stepUrl, stepUrl);
				stepDesSmaToDes.put(stepUrl, contentStep.getContent());
			}
			draftGuideInfo.put(2003, stepPicsSmaToBig);
			draftGuideInfo.put(2004, stepDesSmaToDes);
			// The field is replaced by the new list, so stepPicUrls holds exactly this guide's
			// step pictures in order.
			stepPicUrls = smallStepsPics;
			creatingStep = 3;
		}
		// 检查封面
		HashMap<String, String> publishedMap = new HashMap<String, String>(); 
		// 封面网络地址
		if (!"".equals(cGuideEditInfo.getHost_pic())) {
			publishedMap.put("cover", cGuideEditInfo.getHost_pic());
		}
		// 难易度
		if (!"".equals(cGuideEditInfo.getDifficulty())) {
			publishedMap.put("difficulty", cGuideEditInfo.getDifficulty());
		}
		// 分类
		// 按照分类1 分类2顺序加入
		if (cGuideEditInfo.getGcate_2().size() != 0) {
			/********* 分类1 *********/
			GuideContentCates guideContentCate1 = (GuideContentCates) cGuideEditInfo.getGcate_2().get(
					0);
			// The first category entry is always stored. The list is then read at index 1, so a
			// non-empty list must hold two entries. The second category is kept only when its id
			// is neither empty nor "0".
			publishedMap.put("classify1ID", guideContentCate1.getCate_id());
			publishedMap.put("classify1Name", guideContentCate1.getCate_name());
			/********* 分类2 *********/
			GuideContentCates guideContentCates2 = (GuideContentCates) cGuideEditInfo.getGcate_2().get(
					1);
			if (!"".equals(guideContentCates2.getCate_id()) && !"0".equals(guideContentCates2.getCate_id())) {
				publishedMap.put("classify2ID", guideContentCates2.getCate_id());
				publishedMap.put("classify2Name", guideContentCates2.getCate_name());
			}
		}
		// 制作时间
		if (!"".equals(cGuideEditInfo.getMade_time())) {
			publishedMap.put("made_time", cGuideEditInfo.getMade_time());
		}
		// 小技巧
		if (!"".equals(cGuideEditInfo.getTips())) {
			publishedMap.put("tips", cGuideEditInfo.getTips());
		}
		// 只要存进去了就设置教程成功
		if (publishedMap.size() != 0) {
			// Checked before the sale fields are added, so a guide whose only filled items are
			// sale settings keeps the step value from the sections above.
			creatingStep = 4;
		}
		// 售卖相关信息
		if (!TextUtils.isEmpty(cGuideEditInfo.getIs_sale_material())) {
			publishedMap.put("is_sale_material", cGuideEditInfo.getIs_sale_material());
		}
		if (!TextUtils.isEmpty(cGuideEditInfo.getIs_sale_pro())) {
			publishedMap.put("is_sale_pro", cGuideEditInfo.getIs_sale_pro());
		}
		if (!TextUtils.isEmpty(cGuideEditInfo.getPrice_material())) {
			publishedMap.put("price_material", cGuideEditInfo.getPrice_material());
		}
		if (!TextUtils.isEmpty(cGuideEditInfo.getPrice_pro())) {
			publishedMap.put("price_pro", cGuideEditInfo.getPrice_pro());
		}
		
		// 加入具体信息
		draftGuideInfo.put(2005, publishedMap);
		// Section 2005 is always stored, even when empty, so ActivityCreateGuide receives all the
		// sections built here.
		return creatingStep;
	}
}
