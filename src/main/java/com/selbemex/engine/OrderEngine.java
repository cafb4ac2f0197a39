/*
 * Declares the order engine: two connectUrl overloads return a String, and each order operation
 * takes a JSON string and returns its own bean, covering submission, WeChat payment setup,
 * listing, status change, delivery, goods and detail queries.
 */
package com.selbemex.engine;

import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.DeliveryCompanyBean;
import com.selbemex.pbean.GuideGoodInfo;
import com.selbemex.pbean.OrderDeliveryBean;
import com.selbemex.pbean.OrderInfo;
import com.selbemex.pbean.OrderInfoBean;
import com.selbemex.pbean.OrderSellerGoodsBean;
import com.selbemex.pbean.OrderWXRequest;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

/**
 * 订单接口请求
 */
public interface OrderEngine extends BaseEngine{

	/**
	 * Unlike the opus and user engines, which return a boolean here, this returns a String.
	 */
	public String connectUrl(String url);

	public String connectUrl(String url,HashMap<String, String> params);
	
	// 提交订单接口
	public OrderInfo submitOrder(String jsonStr);
	
	// 调用微信支付接口准备数据
	public OrderWXRequest getWXRequestInfo(String jsonStr);
	
	// 获取订单列表接口
	public OrderInfoBean getOrderList(String jsonStr);
	
	// 更改订单列表状态接口
	public CommonResp orderStatusChange(String jsonStr);
	
	// 获取订单物流公司列表接口
	public DeliveryCompanyBean getDeliveryList(String jsonStr);
	
	// 订单发货接口
	public OrderDeliveryBean orderDelivery(String jsonStr);
	
	// 获取订单商品列表接口
	public OrderSellerGoodsBean getSellerGoodsList(String jsonStr);
	
	// 获取订单详情接口
	public OrderInfo getOrderInfo(String jsonStr);
	
	// 获取商品信息接口
	public GuideGoodInfo getGuideGoodInfo(String jsonStr);
}
