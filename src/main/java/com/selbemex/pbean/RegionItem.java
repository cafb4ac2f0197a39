/*
 * Holds a region's region_id and region_name as strings. RegionCountry extends this class with a
 * child list, so every node in a region tree carries these two fields.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 地区（国家、省、市）
 */
public class RegionItem extends BaseBean{

    private String region_id;
    private String region_name;

    public String getRegion_id() {
        return region_id;
    }
    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }
    public String getRegion_name() {
        return region_name;
    }
    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

}
