/*
 * Holds the id, face picture and name of one user shown on the home page, as three Strings with
 * plain accessors; it does not extend BaseBean.
 */
package com.selbemex.pbean;

/** 
 * 描述: 首页达人
 */
public class HomeExpertBean {

    private String user_id;
    private String face_pic;
    private String user_name;

    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getFace_pic() {
        return face_pic;
    }
    public void setFace_pic(String face_pic) {
        this.face_pic = face_pic;
    }
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

}
