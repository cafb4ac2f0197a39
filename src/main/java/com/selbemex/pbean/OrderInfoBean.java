/*
 * Carries one page of order data: a success flag, a message, a list of OrderInfo, last_id and a
 * set of per-state counts, all exposed by getters and setters. The counts are strings, so a caller
 * must parse them and handle null or non-numeric text itself. toString joins every field,
 * including the full list, into one line for logging.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.ArrayList;

/** 
 * 描述:  我的订单
 */
public class OrderInfoBean extends BaseBean{

    /**
     * Java serialization checks this value when reading an instance back; changing it makes
     * instances written before the change unreadable.
     */
    private static final long serialVersionUID = 5616214204590217177L;

    /**
     * Defaults to false, so an instance whose setter never ran reads as a failure.
     */
    private boolean status; // true:成功；false:失败
    private String msg;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only that class.
     */
    private ArrayList<OrderInfo> list;
    private String last_id;
    private String order_status; // 订单状态类型
    /**
     * Kept apart from the per-state counts; nothing here checks that it equals their sum.
     */
    private String all_count;
    private String daifukuan_count; // 待付款数量
    private String daifahuo_count; // 待发货数量
    private String yifahuo_count; // 已发货数量
    private String yiquxiao_count; // 已取消数量
    private String yiwancheng_count; // 已完成数量

    public String getOrder_status() {
        return order_status;
    }
    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }
    public String getAll_count() {
        return all_count;
    }
    public void setAll_count(String all_count) {
        this.all_count = all_count;
    }
    public String getDaifukuan_count() {
        return daifukuan_count;
    }
    public void setDaifukuan_count(String daifukuan_count) {
        this.daifukuan_count = daifukuan_count;
    }
    public String getDaifahuo_count() {
        return daifahuo_count;
    }
    public void setDaifahuo_count(String daifahuo_count) {
        this.daifahuo_count = daifahuo_count;
    }
    public String getYifahuo_count() {
        return yifahuo_count;
    }
    public void setYifahuo_count(String yifahuo_count) {
        this.yifahuo_count = yifahuo_count;
    }
    public String getYiquxiao_count() {
        return yiquxiao_count;
    }
    public void setYiquxiao_count(String yiquxiao_count) {
        this.yiquxiao_count = yiquxiao_count;
    }
    public String getYiwancheng_count() {
        return yiwancheng_count;
    }
    public void setYiwancheng_count(String yiwancheng_count) {
        this.yiwancheng_count = yiwancheng_count;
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
    public ArrayList<OrderInfo> getList() {
        return list;
    }
    public void setList(ArrayList<OrderInfo> list) {
        this.list = list;
    }
    public String getLast_id() {
        return last_id;
    }
    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }
    @Override
    public String toString() {
        // Calls toString on the list and so on each OrderInfo, so a long list makes a long line; a
        // null list prints as null.
        return "OrderInfoBean [status=" + status + ", msg=" + msg + ", list="
                + list + ", last_id=" + last_id + ", order_status="
                + order_status + ", all_count=" + all_count
                + ", daifukuan_count=" + daifukuan_count + ", daifahuo_count="
                + daifahuo_count + ", yifahuo_count=" + yifahuo_count
                + ", yiquxiao_count=" + yiquxiao_count + ", yiwancheng_count="
                + yiwancheng_count + "]";
    }

}
