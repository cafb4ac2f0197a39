/*
 * Holds one home-page category: its id, its name and a list of picture Strings. It does not extend
 * BaseBean.
 */
package com.selbemex.pbean;

import java.util.List;

/** 
 * 描述: 首页热门分类
 */
public class HomeCategoryBean {

    private String cate_id;
    private String cate_name;
    /**
     * A list of Strings, so one category can carry several pictures; null until setPic runs.
     */
    private List<String> pic;

    public String getCate_id() {
        return cate_id;
    }
    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }
    public String getCate_name() {
        return cate_name;
    }
    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
    public List<String> getPic() {
        return pic;
    }
    public void setPic(List<String> pic) {
        this.pic = pic;
    }

}
