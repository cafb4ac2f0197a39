/*
 * Holds one order's details as plain strings beside a success flag and a message: identifiers,
 * status, time, picture, subject and price, the consignee's contact fields, remarks, delivery and
 * payment types, a hand_id and a from marker. Every value is a String, including price and time,
 * so numeric or date handling is left to callers. Nothing here parses or checks values, or links
 * one field to another. Unset fields stay null and status stays false.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 订单信息
 */
public class OrderInfo extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * order_id and order_sn are two separate strings; nothing here ties one to the other.
     */
    private String order_id;
    private String order_sn;
    private String order_status;
    /**
     * add_time keeps the raw text given to its setter; no date format is enforced.
     */
    private String add_time;
    private String host_pic;
    private String subject;
    /**
     * Price is stored as text, so a caller that computes with it must parse it and handle null or
     * malformed values itself.
     */
    private String price;
    private String gtype;
    private String consignee;
    private String mobile;
    private String address;
    private String email;
    private String user_remarks;
    private String delivery;
    private String pay_type;
    private String hand_id;
    /**
     * setFrom does not limit the value to the two noted, so any string, or null, can be stored.
     */
    private String from; // buyer、seller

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
    public String getOrder_id() {
        return order_id;
    }
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
    public String getOrder_sn() {
        return order_sn;
    }
    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
    public String getOrder_status() {
        return order_status;
    }
    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }
    public String getAdd_time() {
        return add_time;
    }
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getGtype() {
        return gtype;
    }
    public void setGtype(String gtype) {
        this.gtype = gtype;
    }
    public String getConsignee() {
        return consignee;
    }
    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getUser_remarks() {
        return user_remarks;
    }
    public void setUser_remarks(String user_remarks) {
        this.user_remarks = user_remarks;
    }
    public String getDelivery() {
        return delivery;
    }
    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }
    public String getPay_type() {
        return pay_type;
    }
    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }
    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
    public String getFrom() {
        return from;
    }
    public void setFrom(String from) {
        this.from = from;
    }

}
