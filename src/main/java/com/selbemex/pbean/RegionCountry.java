/*
 * Adds a child list of RegionCountry to RegionItem, so regions nest into a tree of any depth.
 */
package com.selbemex.pbean;

import java.util.List;

/** 
 * 描述: 带下级地区的地区
 */
public class RegionCountry extends RegionItem{

    private List<RegionCountry> child;

    public List<RegionCountry> getChild() {
        return child;
    }
    public void setChild(List<RegionCountry> child) {
        this.child = child;
    }

}
