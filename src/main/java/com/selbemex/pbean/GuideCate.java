/*
 * Describes one node of a category tree. Each GuideCate can hold child GuideCate entries, so the
 * nesting depth comes only from the data. The type and open fields sit beside the data fields on
 * the same node.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 教程分类（一、二、三级）
 */
public class GuideCate extends BaseBean{

    private String id;
    private String name;
    private String ico;
    /**
     * Same type as the enclosing class, so a level-one node's children hold level-two nodes, and
     * so on; null when no children were set.
     */
    private List<GuideCate> child;
    private int type; // 客户端使用：分类级别
    private boolean open; // 客户端使用：是否展开

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getIco() {
        return ico;
    }
    public void setIco(String ico) {
        this.ico = ico;
    }
    public List<GuideCate> getChild() {
        return child;
    }
    public void setChild(List<GuideCate> child) {
        this.child = child;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public boolean isOpen() {
        return open;
    }
    public void setOpen(boolean open) {
        this.open = open;
    }

}
