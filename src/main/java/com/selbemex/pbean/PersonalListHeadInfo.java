/*
 * Pairs a count string with an int type, which the only constructor sets after calling super().
 * The type codes are plain ints, so setType also stores values beyond the four noted.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 个人主页导航头中的一项（数量、类型）
 */
public class PersonalListHeadInfo extends BaseBean{

    private String count; // 数量
    private int type; // 0：教程  1：收藏  2：作品  3：收藏的作品

    public PersonalListHeadInfo(String count, int type) {
        super();
        this.count = count;
        this.type = type;
    }

    public String getCount() {
        return count;
    }
    public void setCount(String count) {
        this.count = count;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

}
