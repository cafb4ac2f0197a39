/*
 * Keeps no state: connectUrl sends a GET, or a POST with a parameter map, through the shared
 * HttpClientAdapter and hands back the raw body, which the caller then passes to one of the parse
 * methods. Each parse method returns null for a null body, maps the text with fastjson into its
 * own response bean, and on a JSONException prints the trace and returns null. Only JSONException
 * is caught, so other runtime exceptions from parsing or from the bean reach the caller.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selbemex.engine.OrderEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.DeliveryCompanyBean;
import com.selbemex.pbean.GuideGoodInfo;
import com.selbemex.pbean.OrderDeliveryBean;
import com.selbemex.pbean.OrderInfo;
import com.selbemex.pbean.OrderInfoBean;
import com.selbemex.pbean.OrderSellerGoodsBean;
import com.selbemex.pbean.OrderWXRequest;

import java.util.HashMap;

public class OrderEngineImpl implements OrderEngine {
    //抽象接口，具体解析实现
    @Override
    public void saveJsonStr(String json) {

    }

    /**
     * Returns the GET body exactly as the adapter gives it, null included; the result is meant to
     * be fed to a parse method below.
     */
    @Override
    public String connectUrl(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        String jsonStr = clientAdapter.sendRequestByGet(url);
        return jsonStr;
    }

    /**
     * paramMap is handed to the adapter's POST unchanged, so any encoding of the parameters is
     * left to the adapter.
     */
    @Override
    public String connectUrl(String url, HashMap<String, String> paramMap) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        String jsonStr = clientAdapter.sendRequestByPost(url,paramMap);
        return jsonStr;
    }

    /**
     * A null input short-circuits to null before fastjson is called, so a failed request reads the
     * same as an unparsable reply.
     */
    @Override
    public OrderInfo getOrderInfo(String json) {
        if (json != null){
            try {
                OrderInfo orderInfo = JSON.parseObject(json,OrderInfo.class);
                return orderInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps the submit reply into the same OrderInfo type as getOrderInfo; the two methods differ
     * only in name.
     */
    @Override
    public OrderInfo submitOrder(String json) {
        if (json != null){
            try {
                OrderInfo orderInfo = JSON.parseObject(json,OrderInfo.class);
                return orderInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public GuideGoodInfo getGuideGoodInfo(String json) {
        if (json != null){
            try {
                GuideGoodInfo orderInfo = JSON.parseObject(json,GuideGoodInfo.class);
                return orderInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public OrderInfoBean getOrderList(String json) {
        if (json != null){
            try {
                OrderInfoBean orderInfoBean = JSON.parseObject(json,OrderInfoBean.class);
                return orderInfoBean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public OrderSellerGoodsBean getSellerGoodsList(String json) {
        if (json != null){
            try {
                OrderSellerGoodsBean bean = JSON.parseObject(json,OrderSellerGoodsBean.class);
                return bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public OrderDeliveryBean orderDelivery(String json) {
        if (json != null){
            try {
                OrderDeliveryBean bean = JSON.parseObject(json,OrderDeliveryBean.class);
                return bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public DeliveryCompanyBean getDeliveryList(String json) {
        if (json != null){
            try {
                DeliveryCompanyBean bean = JSON.parseObject(json,DeliveryCompanyBean.class);
                return bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Status changes reply with the generic CommonResp shape rather than an order bean.
     */
    @Override
    public CommonResp orderStatusChange(String json) {
        if (json != null){
            try {
                CommonResp bean = JSON.parseObject(json,CommonResp.class);
                return bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The same null and JSONException rules apply here as for the other parse methods.
     */
    @Override
    public OrderWXRequest getWXRequestInfo(String json) {
        if (json != null){
            try {
                OrderWXRequest bean = JSON.parseObject(json,OrderWXRequest.class);
                return bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
