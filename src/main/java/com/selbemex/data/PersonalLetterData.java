/*
 * Wraps a private-message list response, with a status flag, a message and the entries, parsed by
 * NotificationEngineImpl.getPersonalLetterData from its kept body.
 */
package com.selbemex.data;

import java.util.List;

/** 
 * 描述: 私信列表
 */
public class PersonalLetterData {

    /**
     * Primitive, so a response without this key reads as false.
     */
    private boolean status;
    private String msg;
    private List<PersonalLetterBean> list;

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
    public List<PersonalLetterBean> getList() {
        return list;
    }
    public void setList(List<PersonalLetterBean> list) {
        this.list = list;
    }

}
