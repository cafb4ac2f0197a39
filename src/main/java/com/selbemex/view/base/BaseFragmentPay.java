/*
 * Fragment counterpart of BaseActivityPay's order fetches. Each request downloads text in the
 * background, parses it with OrderEngine, and reports through BaseActivityPay.sendResult to a
 * main-looper Handler that forwards to handlerMessage. Order lists use what=2 with codes 300–302,
 * and seller goods lists use what=3 with 400–402.
 */
package com.selbemex.view.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selbemex.engine.OrderEngine;
import com.selbemex.util.BeanFactory;

/**
 * 带订单请求的Fragment基类(与BaseActivityPay对应)
 * 请求结果经payHandler在UI线程交给handlerMessage:
 * what=2 订单列表(arg1 300成功obj=OrderInfoBean, 301请求失败, 302解析失败);
 * what=3 卖家商品列表(arg1 400成功obj=OrderSellerGoodsBean, 401请求失败, 402解析失败)
 */
public abstract class BaseFragmentPay extends BaseFragment {

	protected Handler payHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	/**
	 * 处理订单消息(UI线程)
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
				// Parsing is skipped on a null fetch. With okCode 300 this gives 301 for no
				// response, 302 when parsing returns null, and 300 with the bean.
				BaseActivityPay.sendResult(payHandler, 2, 300, result == null ? null : orderEngine.getOrderList(result), result == null);
			}
		}.executeProxy(url);
	}

	/**
	 * 获取卖家商品列表
	 */
	protected void AsyncGetSellerGoodsList(String url) {
		new MyHttpTask<String, String>() {
			private OrderEngine orderEngine;

			@Override
			protected String doInBackground(String... params) {
				orderEngine = BeanFactory.getImpl(OrderEngine.class);
				return orderEngine.connectUrl(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				// Same scheme with okCode 400: 401 for no response, 402 for a null parse, 400 with
				// the bean.
				BaseActivityPay.sendResult(payHandler, 3, 400, result == null ? null : orderEngine.getSellerGoodsList(result),
						result == null);
			}
		}.executeProxy(url);
	}
}
