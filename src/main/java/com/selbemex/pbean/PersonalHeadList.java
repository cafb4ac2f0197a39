/*
 * Wraps an ArrayList of PersonalListHeadInfo entries. The getter returns that list itself, so
 * callers that add or remove items change this object.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.ArrayList;

/** 
 * 描述: 个人主页的导航头
 */
public class PersonalHeadList extends BaseBean{

    private ArrayList<PersonalListHeadInfo> personHeadList;

    public ArrayList<PersonalListHeadInfo> getPersonHeadList() {
        return personHeadList;
    }
    public void setPersonHeadList(ArrayList<PersonalListHeadInfo> personHeadList) {
        this.personHeadList = personHeadList;
    }

}
