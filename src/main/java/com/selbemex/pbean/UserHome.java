/*
 * Holds a single string _id with a plain getter and setter and no validation.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 用户主页返回
 */
public class UserHome extends BaseBean{

    private String _id;

    public String get_id() {
        return _id;
    }
    public void set_id(String _id) {
        this._id = _id;
    }

}
