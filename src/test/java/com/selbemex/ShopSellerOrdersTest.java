/*
 * Checks the seller's orders page against counts taken from the server: the count badges, paging
 * up to the full count, and the paid filter. Eleven orders are staged and two of them paid; one
 * paid order is then shipped through the screens by choosing the first company and typing a
 * number. The server record confirms the shipment. The list row then changes to the shipped label,
 * with a tracking button that opens the shipping details.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.view.ActivityOrderChooseDelivery;
import com.selbemex.view.ActivityOrderDelivery;
import com.selbemex.view.ActivityOrderMyOrders;
import com.wowsai.crafter4Android.qz.R;

/** The seller's orders with status filters, counts and paging; shipping an order; its shipping. */
public class ShopSellerOrdersTest extends ShopBaseTest {

    /**
     * Opens the seller's orders screen; ShopOrderRulesTest reuses it.
     */
    static ActivityOrderMyOrders sellerScreen() throws Exception {
        // as the (hidden) settings row starts it: no extras
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivityOrderMyOrders.class));
    }

    @Test
    public void sellerFiltersCountsPagesAndShips() throws Exception {
        User buyer = newUser(), seller = signIn("qiaoshou");
        String purse = guideId("简易零钱包");
        String[] ids = new String[11];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = buyer.order(purse, "material");
        }
        paid(buyer, ids[9]);
        paid(buyer, ids[10]);
        String sn = buyer.detail(ids[10]).getString("order_sn");
        // Counts are read before the screens load and cover all the seller's orders, not only
        // these eleven.
        final JSONObject counts = seller.call("Mob_order", "order_seller");
        login("qiaoshou", "123456");

        ActivityOrderMyOrders my = sellerScreen();
        final View orders = page(my, true);
        final ListView lv = listIn(orders);
        // The first page holds ten orders.
        waitFor(() -> items(lv).getCount() == 10);
        assertEquals(counts.getString("all_count"), text(orders, R.id.tv_all_order_tip));
        assertEquals(counts.getString("daifukuan_count"), text(orders, R.id.tv_pending_payment_order_tip));
        assertEquals(counts.getString("daifahuo_count"), text(orders, R.id.tv_paid_order_tip));
        final int all = counts.getIntValue("all_count");
        // Pages in until the count is reached, with at most all/10+1 pulls. For all 23 that is 3
        // pulls, enough for 10, 20 and 23, and the loop stops as soon as 23 rows are shown.
        for (int pulls = 0; items(lv).getCount() < all && pulls < all / 10 + 1; pulls++) {
            // Each pull must add rows; had keeps the count from before it.
            final int had = items(lv).getCount();
            pullUp(lv);
            waitFor(() -> items(lv).getCount() > had);
        }
        assertEquals(all, items(lv).getCount());

        // the paid filter: only paid orders, each with the ship button
        orders.findViewById(R.id.ll_paid_order).performClick();
        // The filtered list shows one page, so at most ten rows; with 14 paid orders, 10 rows are
        // expected.
        final int paid = Math.min(10, counts.getIntValue("daifahuo_count"));
        waitFor(() -> items(lv).getCount() == paid);
        for (int i = 0; i < paid; i++) {
            assertEquals("买家已付款", text(row(lv, i), R.id.tv_order_state));
        }
        // The right button of a paid row is ship.
        orderRow(lv, sn).findViewById(R.id.btn_order_list_right).performClick();
        final ActivityOrderDelivery ship = open(next(my));
        ship.findViewById(R.id.ll_order_delivery_select).performClick();
        Intent choose = shadowOf(ship).getNextStartedActivityForResult().intent;
        final ActivityOrderChooseDelivery companies = open(choose);
        final ListView cl = (ListView) companies.findViewById(android.R.id.list);
        waitFor(() -> cl.getAdapter().getCount() == 7);
        // Position 0 is the first company, whose name the shipping screen then shows.
        cl.performItemClick(null, 0, 0);
        // The chooser finishes on pick; its result is then passed to the shipping screen.
        assertTrue(companies.isFinishing());
        shadowOf(ship).receiveResult(choose, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        assertEquals("顺丰速运", text(ship, R.id.tv_order_delivery_name_choose));
        ((EditText) ship.findViewById(R.id.cet_order_delivery_num)).setText("SF1001");
        ship.findViewById(R.id.btn_order_delivery_submit).performClick();
        waitFor(() -> ship.isFinishing());
        JSONObject od = buyer.detail(ids[10]);
        assertEquals("yifahuo", od.getString("order_status"));
        assertEquals("顺丰速运", od.getString("shipping_company"));
        assertEquals("SF1001", od.getString("shipping_number"));

        // the list turns to the shipped filter; the order's shipping can be seen from it
        waitFor(() -> "已发货".equals(text(orderRow(lv, sn), R.id.tv_order_state)));
        assertEquals("|查看物流", buttons(orderRow(lv, sn), R.id.btn_order_list_left, R.id.btn_order_list_right));
        orderRow(lv, sn).findViewById(R.id.btn_order_list_right).performClick();
        final Activity look = open(next(my));
        waitFor(() -> "SF1001".equals(text(look, R.id.tv_order_delivery_num)));
        assertEquals("顺丰速运", text(look, R.id.tv_order_delivery_name));
    }
}
