/*
 * Wraps a status flag, a msg String and a list of OpusDetailInfo records. Readers take entries
 * from that list, which is null until setList runs and may be empty.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 作品详情
 */
public class OpusDetailData extends BaseBean{

    private boolean status;
    private String msg;
    private List<OpusDetailInfo> list;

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
    public List<OpusDetailInfo> getList() {
        return list;
    }
    public void setList(List<OpusDetailInfo> list) {
        this.list = list;
    }

}
