/*
 * Holds one notification as a message String and a type String; type is free text, so the bean
 * enforces no set of kinds.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 通知
 */
public class Notification extends BaseBean{

    private String message;
    private String type;

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

}
