/*
 * Carries a success flag, a message and two shipping strings, shipping_number and
 * shipping_company, through plain getters and setters with no checks; unset strings stay null and
 * status stays false.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 物流信息
 */
public class OrderDeliveryBean extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * Kept as a String, so leading zeros or letters in the number are kept exactly as given.
     */
    private String shipping_number;
    private String shipping_company;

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
    public String getShipping_number() {
        return shipping_number;
    }
    public void setShipping_number(String shipping_number) {
        this.shipping_number = shipping_number;
    }
    public String getShipping_company() {
        return shipping_company;
    }
    public void setShipping_company(String shipping_company) {
        this.shipping_company = shipping_company;
    }

}
