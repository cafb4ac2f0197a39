/*
 * Gives pay screens three order requests and one payment call, all reporting through a single
 * Handler on the main looper that forwards to the subclass's handlerMessage. Each request fetches
 * text in the background and parses it with the matching OrderEngine method. sendResult then turns
 * the outcome into a what code and an arg1 status derived from a success code. crafterPay calls
 * PayAgent.pay directly on the calling thread and maps its return value to arg1 codes for what=1.
 */
package com.selbemex.view.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selbemex.engine.OrderEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.OrderInfo;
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

	/**
	 * Bound to the main looper, so handlerMessage runs on the UI thread whichever thread sends the
	 * message.
	 */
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
				// Parsing happens only when the fetch returned text. A null fetch reports request
				// failure (301), and a null parse result reports parse failure (302).
				sendResult(payHandler, 2, 300, result == null ? null : orderEngine.getOrderList(result), result == null);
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
				sendResult(payHandler, 0, 200, result == null ? null : orderEngine.getOrderInfo(result), result == null);
			}
		}.executeProxy(url);
	}

	/**
	 * 提交订单
	 */
	protected void crafterSubmitOrder(final HashMap<String, String> params) {
		// Unlike the two fetch requests, submission shows a progress dialog, which onPostExecute
		// closes before reporting.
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
				// A submitted order reuses what=0 and code 200, so handlerMessage receives it the
				// same way as a fetched order.
				sendResult(payHandler, 0, 200, result == null ? null : orderEngine.submitOrder(result), result == null);
			}
		}.executeProxy(ORDER_SUBMIT_URL);
	}

	/**
	 * 把请求结果发给handler：请求失败arg1=okCode+1，解析失败okCode+2，成功为okCode且obj=bean
	 */
	static void sendResult(Handler handler, int what, int okCode, Object bean, boolean requestFailed) {
		Message msg = handler.obtainMessage(what);
		// Request failure takes precedence over the parse result. With okCode 200, requestFailed
		// gives 201; otherwise a non-null bean gives 200 and a null bean gives 202.
		msg.arg1 = requestFailed ? okCode + 1 : bean != null ? okCode : okCode + 2;
		// obj is null on both failure codes.
		msg.obj = bean;
		handler.sendMessage(msg);
	}

	/**
	 * 按订单的支付方式发起支付，结果以what=1发给payHandler
	 */
	protected void crafterPay(OrderInfo orderInfo) {
		int result = PayAgent.pay(context, orderInfo.getPay_type(), orderInfo.getOrder_sn(),
				orderInfo.getSubject(), orderInfo.getPrice());
		Message msg = payHandler.obtainMessage(1);
		// Any return value other than the three listed constants becomes 102.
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
