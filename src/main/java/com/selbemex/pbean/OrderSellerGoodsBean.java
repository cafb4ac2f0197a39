/*
 * Wraps one response of seller goods: a success flag, a message, an ArrayList of
 * OrderSellerGoodsInfo and last_id, each with a plain getter and setter.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.ArrayList;

/** 
 * 描述: 卖家发货下的商品列表 
 */
public class OrderSellerGoodsBean extends BaseBean{

    /**
     * Java serialization compares this value on read; changing it breaks reading instances written
     * earlier.
     */
    private static final long serialVersionUID = 1222252045285382087L;

    /**
     * Starts false, so a response whose status was never set reads as failed.
     */
    private boolean status; // true:成功；false:失败
    private String msg;
    private ArrayList<OrderSellerGoodsInfo> list;
    private String last_id;

    public String getLast_id() {
        return last_id;
    }
    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }
    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public ArrayList<OrderSellerGoodsInfo> getList() {
        return list;
    }
    public void setList(ArrayList<OrderSellerGoodsInfo> list) {
        this.list = list;
    }
    @Override
    public String toString() {
        // Prints each item through OrderSellerGoodsInfo.toString.
        return "OrderSellerGoodsBean [status=" + status + ", msg=" + msg
                + ", list=" + list + ", last_id=" + last_id + "]";
    }

}
