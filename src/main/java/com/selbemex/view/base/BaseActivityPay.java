package com.selbemex.view.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selbemex.engine.OrderEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.OrderInfo;
import com.selbemex.pbean.OrderInfoBean;
import com.selbemex.util.BeanFactory;

import java.util.HashMap;

import standin.pay.PayAgent;

/**
 * 带订单与支付功能的Activity基类
 * 请求结果经payHandler在UI线程交给handlerMessage:
 * what=0 订单信息(arg1 200成功obj=OrderInfo, 201请求失败, 202解析失败);
 * what=1 支付结果(arg1 100成功, 102失败, 103取消, 104无法连接支付服务);
 * what=2 订单列表(arg1 300成功obj=OrderInfoBean, 301请求失败, 302解析失败)
 */
public abstract class BaseActivityPay extends BaseActivity {
	private static final String ORDER_SUBMIT_URL = "http://www.shop.example/index.php?m=Mob_order&a=order_submit";

	protected Handler payHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	/**
	 * 处理订单与支付消息(UI线程)
	 */
	protected abstract void handlerMessage(Message msg);

	/**
	 * 获取订单列表
	 */
	protected void AsyncGetOrderList(String url) {
		new MyHttpTask<String, String>() {
			private OrderEngine orderEngine;

			@Override
			protected String doInBackground(String... params) {
				orderEngine = BeanFactory.getImpl(OrderEngine.class);
				return orderEngine.connectUrl(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				Message msg = payHandler.obtainMessage(2);
				if (result == null) {
					msg.arg1 = 301;
				} else {
					OrderInfoBean bean = orderEngine.getOrderList(result);
					msg.arg1 = bean != null ? 300 : 302;
					msg.obj = bean;
				}
				payHandler.sendMessage(msg);
			}
		}.executeProxy(url);
	}

	/**
	 * 获取订单详情
	 */
	protected void AsyncGetOrderInfo(String url) {
		new MyHttpTask<String, String>() {
			private OrderEngine orderEngine;

			@Override
			protected String doInBackground(String... params) {
				orderEngine = BeanFactory.getImpl(OrderEngine.class);
				return orderEngine.connectUrl(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				sendOrderInfo(result == null ? null : orderEngine.getOrderInfo(result), result == null);
			}
		}.executeProxy(url);
	}

	/**
	 * 提交订单
	 */
	protected void crafterSubmitOrder(final HashMap<String, String> params) {
		PromptManager.showProgressDialog(context, "正在提交订单...");
		new MyHttpTask<String, String>() {
			private OrderEngine orderEngine;

			@Override
			protected String doInBackground(String... url) {
				orderEngine = BeanFactory.getImpl(OrderEngine.class);
				return orderEngine.connectUrl(url[0], params);
			}

			@Override
			protected void onPostExecute(String result) {
				PromptManager.closeProgressDialog();
				sendOrderInfo(result == null ? null : orderEngine.submitOrder(result), result == null);
			}
		}.executeProxy(ORDER_SUBMIT_URL);
	}

	private void sendOrderInfo(OrderInfo orderInfo, boolean requestFailed) {
		Message msg = payHandler.obtainMessage(0);
		if (requestFailed) {
			msg.arg1 = 201;
		} else {
			msg.arg1 = orderInfo != null ? 200 : 202;
			msg.obj = orderInfo;
		}
		payHandler.sendMessage(msg);
	}

	/**
	 * 按订单的支付方式发起支付，结果以what=1发给payHandler
	 */
	protected void crafterPay(OrderInfo orderInfo) {
		int result = PayAgent.pay(context, orderInfo.getPay_type(), orderInfo.getOrder_sn(),
				orderInfo.getSubject(), orderInfo.getPrice());
		Message msg = payHandler.obtainMessage(1);
		switch (result) {
		case PayAgent.PAID:
			msg.arg1 = 100;
			break;
		case PayAgent.CANCELED:
			msg.arg1 = 103;
			break;
		case PayAgent.NOT_REACHED:
			msg.arg1 = 104;
			break;
		default:
			msg.arg1 = 102;
			break;
		}
		payHandler.sendMessage(msg);
	}
}
