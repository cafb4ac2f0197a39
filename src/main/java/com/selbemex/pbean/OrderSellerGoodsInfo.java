/*
 * Describes one goods entry with its id, hand_id, picture, subject, and the sale flags and prices
 * for both material and finished product. It also holds two UI editing flags that sit apart from
 * the text fields. The sale flags and prices are kept as strings, so checks must compare against
 * the text codes and callers must parse the prices.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述:  卖家发货下的商品列表中的商品信息
 */
public class OrderSellerGoodsInfo extends BaseBean{

    /**
     * Java serialization compares this value on read; changing it makes earlier serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = 8031849821879577046L;

    private String _id;
    private String hand_id;
    private String host_pic;
    private String subject;
    /**
     * Use equals against "2" to test whether it is sellable; null or any other text matches
     * neither documented code.
     */
    private String is_sale_material; // 是否开售材料 1：不可售；2：可售
    private String is_sale_pro; // 是否开售成品 1：不可售；2：可售
    /**
     * Stored as the caller sets it; this class enforces no number format or currency.
     */
    private String price_material; // 材料售价 
    private String price_pro; // 成品售价  

    /**
     * 材料发货下的小编辑框状态，默认为false
     */
    private boolean layoutMaterialEditing = false;
    /**
     * 成品发货下的小编辑框状态，默认为false
     */
    private boolean layoutProductEditing = false;

    public String get_id() {
        return _id;
    }
    public void set_id(String _id) {
        this._id = _id;
    }
    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getIs_sale_material() {
        return is_sale_material;
    }
    public void setIs_sale_material(String is_sale_material) {
        this.is_sale_material = is_sale_material;
    }
    public String getIs_sale_pro() {
        return is_sale_pro;
    }
    public void setIs_sale_pro(String is_sale_pro) {
        this.is_sale_pro = is_sale_pro;
    }
    public String getPrice_material() {
        return price_material;
    }
    public void setPrice_material(String price_material) {
        this.price_material = price_material;
    }
    public String getPrice_pro() {
        return price_pro;
    }
    public void setPrice_pro(String price_pro) {
        this.price_pro = price_pro;
    }
    /**
     * Per-entry state: each instance carries its own flag, independent of the other entries in a
     * list.
     */
    public boolean isLayoutMaterialEditing() {
        return layoutMaterialEditing;
    }
    public void setLayoutMaterialEditing(boolean layoutMaterialEditing) {
        this.layoutMaterialEditing = layoutMaterialEditing;
    }
    public boolean isLayoutProductEditing() {
        return layoutProductEditing;
    }
    public void setLayoutProductEditing(boolean layoutProductEditing) {
        this.layoutProductEditing = layoutProductEditing;
    }
    @Override
    public String toString() {
        // Leaves out layoutMaterialEditing and layoutProductEditing, so the logged text never
        // shows editing state.
        return "OrderSellerGoodsInfo [_id=" + _id + ", hand_id=" + hand_id
                + ", host_pic=" + host_pic + ", is_sale_material="
                + is_sale_material + ", is_sale_pro=" + is_sale_pro
                + ", price_material=" + price_material + ", price_pro="
                + price_pro + ", subject=" + subject + "]";
    }



}
