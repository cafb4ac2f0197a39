/*
 * One topic: an id, a subject, a date split across three text fields, and a list of picture
 * strings.
 */
package com.selbemex.pbean;

import java.util.List;

/** 
 * 描述: 话题
 */
public class FragmentTopicBean {

    private String id;
    private String subject;
    /**
     * The date parts are separate text fields; nothing here joins or validates them, so a reader
     * combines them itself.
     */
    private String d; // 日
    private String w; // 星期
    private String ym; // 年月
    /**
     * Null until set; the getter returns this same list, and no element is checked.
     */
    private List<String> pic;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getD() {
        return d;
    }
    public void setD(String d) {
        this.d = d;
    }
    public String getW() {
        return w;
    }
    public void setW(String w) {
        this.w = w;
    }
    public String getYm() {
        return ym;
    }
    public void setYm(String ym) {
        this.ym = ym;
    }
    public List<String> getPic() {
        return pic;
    }
    public void setPic(List<String> pic) {
        this.pic = pic;
    }

}
