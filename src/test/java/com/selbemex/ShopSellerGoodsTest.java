/*
 * Covers the seller's goods page, where each sold guide has a material half and a finished-item
 * half, each with a price editor and an on-sale toggle. goodsRow and half find the controls,
 * editPrice drives the editor, and each change on screen is checked against the server's item
 * record. Price and sale state are changed for real, so a finally block puts the material price
 * back to 12.00 and on sale, which ShopOrderRulesTest reads. The test then follows an item's
 * orders to one order's page, and from its popup to viewing and editing the guide.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityOrderList;
import com.selbemex.view.ActivityOrderMyOrders;
import com.selbemex.view.ActivityOrderViewOrder;
import com.wowsai.crafter4Android.qz.R;


/** The seller's goods: price, on/off sale, one item's orders, viewing or editing the sold guide. */
public class ShopSellerGoodsTest extends ShopBaseTest {

    /**
     * Scans the loaded rows by goods name and throws AssertionError when none matches. It is
     * called again after each change instead of reusing an old row.
     */
    static View goodsRow(ListView lv, String subject) {
        for (int i = 0; i < items(lv).getCount(); i++) {
            if (subject.equals(text(row(lv, i), R.id.order_goods_name))) {
                return row(lv, i);
            }
        }
        throw new AssertionError("no goods row " + subject);
    }

    /**
     * true picks the material half, false the finished-item half.
     */
    static View half(View row, boolean material) {
        return row.findViewById(material ? R.id.include_material_detail : R.id.include_product_detail);
    }

    /** Opens the half's price editor, types the price and presses OK. */
    static void editPrice(View row, boolean material, String price) {
        // The edit icon, the text and then OK must come in this order, all inside the same half.
        View h = half(row, material);
        h.findViewById(R.id.iv_order_edit_price).performClick();
        ((EditText) h.findViewById(R.id.et_order_edit_price)).setText(price);
        h.findViewById(R.id.btn_order_edit_price_ok).performClick();
    }

    @Test
    public void sellerPricesSellsAndOpensItemOrdersAndGuide() throws Exception {
        final User seller = signIn("qiaoshou"), buyer = newUser();
        final String purse = guideId("简易零钱包");
        String sn = buyer.detail(buyer.order(purse, "material")).getString("order_sn");
        login("qiaoshou", "123456");
        ActivityOrderMyOrders my = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOrderMyOrders.class));
        my.findViewById(R.id.rbtn_seller).performClick();
        final ListView lv = listIn(page(my, false));
        // Waits for at least two goods rows before searching.
        waitFor(() -> items(lv).getCount() >= 2);
        // The finally block restores the material price and sale state through the API even when a
        // check here fails.
        try {
            View row = goodsRow(lv, "简易零钱包");
            assertEquals("￥12.00", text(half(row, true), R.id.tv_order_edit_price));
            assertTrue(((ToggleButton) half(row, true).findViewById(R.id.tb_onsell)).isChecked());
            assertFalse(((ToggleButton) half(row, false).findViewById(R.id.tb_onsell)).isChecked());

            // a price: empty, zero or no number refused; on an item on sale it is confirmed first
            for (String bad : new String[]{"", "0", "."}) {
                editPrice(row, true, bad);
                assertEquals("材料价格不能为0，请修改价格后再上架！", lastDialogText());
            }
            editPrice(row, true, "15");
            // Because the material is on sale, the new price is confirmed first and shown back as
            // 15.00.
            assertEquals("该材料是上架状态，您确定修改为15.00元吗？", lastDialogText());
            answer(OK);
            waitFor(() -> "15.00".equals(seller.call("Mobq_handmade", "edit", "id", purse).getString("price_material")));
            waitFor(() -> "￥15.00".equals(text(half(goodsRow(lv, "简易零钱包"), true), R.id.tv_order_edit_price)));

            // off sale (confirmed), on sale again; the finished item with no price can't go on sale
            half(goodsRow(lv, "简易零钱包"), true).findViewById(R.id.tb_onsell).performClick();
            // Taking the material off sale asks first; after OK the server's is_sale_material
            // becomes 0.
            assertEquals("该材料正在售卖中，确认下架吗？", lastDialogText());
            answer(OK);
            waitFor(() -> "0".equals(seller.call("Mobq_handmade", "edit", "id", purse).getString("is_sale_material")));
            waitFor(() -> !((ToggleButton) half(goodsRow(lv, "简易零钱包"), true).findViewById(R.id.tb_onsell)).isChecked());
            // Putting it back on sale needs no confirmation: no answer is given before waiting for
            // 1.
            half(goodsRow(lv, "简易零钱包"), true).findViewById(R.id.tb_onsell).performClick();
            waitFor(() -> "1".equals(seller.call("Mobq_handmade", "edit", "id", purse).getString("is_sale_material")));
            // The finished half has no price, so switching it on is refused and is_sale_pro stays
            // 0.
            half(goodsRow(lv, "简易零钱包"), false).findViewById(R.id.tb_onsell).performClick();
            assertEquals("成品价格不能为0，请修改价格后再上架！", lastDialogText());
            assertEquals("0", seller.call("Mobq_handmade", "edit", "id", purse).getString("is_sale_pro"));
        } finally {
            // Sets back the price that the other tests expect, then state 1 puts the material on
            // sale again.
            seller.call("Mob_order", "hand_edit", "hand_id", purse, "gtype", "material", "do", "price", "price", "12.00");
            seller.call("Mob_order", "hand_edit", "hand_id", purse, "gtype", "material", "do", "state", "state", "1");
        }

        // the item's orders, one order's page, and from it the sold guide
        goodsRow(lv, "简易零钱包").findViewById(R.id.view_order_goods_info).performClick();
        final ActivityOrderList itemOrders = open(next(my));
        final ListView ol = listOf(itemOrders);
        waitFor(() -> items(ol).getCount() > 0);
        // Every row of the item's list must be for this guide.
        for (int i = 0; i < items(ol).getCount(); i++) {
            assertEquals("简易零钱包", text(row(ol, i), R.id.order_goods_name));
        }
        assertEquals("等待付款", text(orderRow(ol, sn), R.id.tv_order_state));
        orderRow(ol, sn).findViewById(R.id.view_order_goods_info).performClick();
        final ActivityOrderViewOrder view = open(next(itemOrders));
        waitFor(() -> "等待买家付款".equals(text(view, R.id.order_goods_status)));
        // The goods block opens a popup with a view entry and an edit entry.
        view.findViewById(R.id.include_order_goods_info).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_view_guide).performClick();
        Intent guide = next(view);
        assertEquals(ActivityGuideContent.class.getName(), guide.getComponent().getClassName());
        assertEquals(purse, guide.getStringExtra("guideId"));
        // The popup is shown again for the edit entry. The edit start is awaited because it
        // arrives later than the click.
        view.findViewById(R.id.include_order_goods_info).performClick();
        pop.getContentView().findViewById(R.id.tv_edit_guide).performClick();
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent edit = next(view);
        assertEquals(ActivityCreateGuide.class.getName(), edit.getComponent().getClassName());
        assertEquals(purse, edit.getStringExtra("guideId"));
        // The guide data travels as a map whose entry under key 2000 is a map holding the title.
        HashMap<?, ?> info = (HashMap<?, ?>) edit.getSerializableExtra("creatingGuideInfo");
        assertEquals("简易零钱包", ((HashMap<?, ?>) info.get(2000)).get("guideTitle"));
    }
}
