/*
 * Groups five lists of home-screen entries, one list for each item type, filled either by setters
 * or by the four-list constructor. The object makes no copies, so each getter returns the very
 * list instance that was passed in, and changes made through either reference are seen by both.
 */
package com.selbemex.pbean;

import java.util.List;

/** 
 * 描述: 最底层的Data
 */
public class FragmentHomeData {

    private List<HomeAdvInfo> adv;
    private List<HomeSlideBean> slide;
    private List<HomeHotCourserBean> hot;
    private List<HomeExpertBean> daren;
    private List<HomeCategoryBean> gcate;

    public FragmentHomeData() {
        super();
    }

    /**
     * Leaves adv null because it takes no adv argument; call setAdv afterwards if that list is
     * needed.
     */
    public FragmentHomeData(List<HomeSlideBean> slide,
                            List<HomeHotCourserBean> hot, List<HomeExpertBean> daren,
                            List<HomeCategoryBean> gcate) {
        super();
        this.slide = slide;
        this.hot = hot;
        this.daren = daren;
        this.gcate = gcate;
    }

    public List<HomeAdvInfo> getAdv() {
        return adv;
    }

    public void setAdv(List<HomeAdvInfo> adv) {
        this.adv = adv;
    }

    public List<HomeSlideBean> getSlide() {
        return slide;
    }

    public void setSlide(List<HomeSlideBean> slide) {
        this.slide = slide;
    }

    public List<HomeHotCourserBean> getHot() {
        return hot;
    }

    public void setHot(List<HomeHotCourserBean> hot) {
        this.hot = hot;
    }

    public List<HomeExpertBean> getDaren() {
        return daren;
    }

    public void setDaren(List<HomeExpertBean> daren) {
        this.daren = daren;
    }

    public List<HomeCategoryBean> getGcate() {
        return gcate;
    }

    public void setGcate(List<HomeCategoryBean> gcate) {
        this.gcate = gcate;
    }

}
