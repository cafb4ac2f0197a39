/*
 * Groups two PersonalCourseInfo references into one object for a row of two. Either slot can stay
 * null because nothing here requires both, so code that reads a row must check each slot before
 * using it.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 一行两个教程
 */
public class PersonalDoubleCourseInfo extends BaseBean{

    private PersonalCourseInfo personalCourseInfo1;
    private PersonalCourseInfo personalCourseInfo2;

    public PersonalCourseInfo getPersonalCourseInfo1() {
        return personalCourseInfo1;
    }
    public void setPersonalCourseInfo1(PersonalCourseInfo personalCourseInfo1) {
        this.personalCourseInfo1 = personalCourseInfo1;
    }
    public PersonalCourseInfo getPersonalCourseInfo2() {
        return personalCourseInfo2;
    }
    public void setPersonalCourseInfo2(PersonalCourseInfo personalCourseInfo2) {
        this.personalCourseInfo2 = personalCourseInfo2;
    }

}
