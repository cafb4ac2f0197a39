/*
 * Groups two PersonalCollectInfo references into one object for a row of two. Nothing here
 * requires both slots to be set, so code that reads a row must check personalCollectInfo2 for null
 * before using it.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 一行两个收藏
 */
public class PersonalDoubleCollectInfo extends BaseBean{

    private PersonalCollectInfo personalCollectInfo1;
    private PersonalCollectInfo personalCollectInfo2;

    public PersonalCollectInfo getPersonalCollectInfo1() {
        return personalCollectInfo1;
    }
    public void setPersonalCollectInfo1(PersonalCollectInfo personalCollectInfo1) {
        this.personalCollectInfo1 = personalCollectInfo1;
    }
    public PersonalCollectInfo getPersonalCollectInfo2() {
        return personalCollectInfo2;
    }
    public void setPersonalCollectInfo2(PersonalCollectInfo personalCollectInfo2) {
        this.personalCollectInfo2 = personalCollectInfo2;
    }

}
