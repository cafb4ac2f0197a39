/*
 * Exercises the buyer's order list against orders staged directly on the server, so each needed
 * status exists without going through the screens. Twelve orders are placed, and one is paid and
 * shipped by the seller through the API. The list is then loaded, paged, and used to pay, track,
 * confirm receipt, ask for after-sale, cancel and open an order's own page. Rows are found by
 * order number, so paging and reloads don't change which row is acted on. After each screen
 * action, the server's order status is read back to check that the change reached it.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selbemex.view.ActivityOrderAftermarket;
import com.selbemex.view.ActivityOrderDelivery;
import com.selbemex.view.ActivityOrderList;
import com.selbemex.view.ActivityOrderViewOrder;
import com.wowsai.crafter4Android.qz.R;

/** The buyer's order list with paging, an order's page, pay, cancel, receipt, shipping, after-sale. */
public class ShopBuyerOrdersTest extends ShopBaseTest {

    /**
     * Opens the order list in buyer mode; ShopOrderRulesTest reuses it.
     */
    static ActivityOrderList buyerList() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderList.class);
        i.putExtra("buyer_or_seller", true); // as the order form and the settings row start it
        return open(i);
    }

    @Test
    public void buyerPagesPaysCancelsConfirmsAndViews() throws Exception {
        // The seller is used only for server calls here; the app itself is logged in as the buyer
        // further down.
        User buyer = newUser(), seller = signIn("qiaoshou");
        String purse = guideId("简易零钱包");
        String[] ids = new String[12];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = buyer.order(purse, "material");
        }
        // shipped becomes paid and shipped; unpaid and other stay unpaid, one for the pay and
        // cancel checks and one for the order page.
        String shipped = ids[0], unpaid = ids[5], other = ids[11];
        paid(buyer, shipped);
        seller.call("Mob_order", "shipping", "order_id", shipped, "shipping_company", "EMS", "shipping_number", "EM123");
        // List rows show order numbers, not ids, so these are fetched for row lookup.
        String shippedSn = buyer.detail(shipped).getString("order_sn");
        String unpaidSn = buyer.detail(unpaid).getString("order_sn");
        login(buyer.name, "123456");

        final ActivityOrderList list = buyerList();
        final ListView lv = listOf(list);
        // A page holds ten orders, so all twelve appear only after one pull-up loads the second
        // page.
        waitFor(() -> items(lv).getCount() == 10);
        pullUp(lv);
        waitFor(() -> items(lv).getCount() == 12);

        // pay: the billing service is not reached, the order stays unpaid
        assertEquals("取消订单|付款", buttons(orderRow(lv, unpaidSn), R.id.btn_order_list_left, R.id.btn_order_list_right));
        // The unpaid row's right button is pay. The billing step fails, so the test waits for the
        // toast and reads back an unchanged status.
        orderRow(lv, unpaidSn).findViewById(R.id.btn_order_list_right).performClick();
        waitFor(() -> "付款失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("daifukuan", buyer.detail(unpaid).getString("order_status"));

        // shipping of the shipped one
        orderRow(lv, shippedSn).findViewById(R.id.btn_order_list_left).performClick();
        // The left button of a shipped row opens the shipping screen, which shows the company and
        // number the seller sent.
        final Activity delivery = open(next(list));
        assertTrue(delivery instanceof ActivityOrderDelivery);
        waitFor(() -> "EM123".equals(text(delivery, R.id.tv_order_delivery_num)));
        assertEquals("EMS", text(delivery, R.id.tv_order_delivery_name));

        // confirm receipt, then after-sale
        orderRow(lv, shippedSn).findViewById(R.id.btn_order_list_right).performClick();
        // Confirming receipt asks first. Only after OK does the row turn to the success label,
        // with buttons for tracking and after-sale.
        answer(OK);
        waitFor(() -> "交易成功".equals(text(orderRow(lv, shippedSn), R.id.tv_order_state)));
        assertEquals("yiwancheng", buyer.detail(shipped).getString("order_status"));
        assertEquals("查看物流|申请售后", buttons(orderRow(lv, shippedSn), R.id.btn_order_list_left, R.id.btn_order_list_right));
        orderRow(lv, shippedSn).findViewById(R.id.btn_order_list_right).performClick();
        Activity after = open(next(list));
        assertTrue(after instanceof ActivityOrderAftermarket);
        after.findViewById(R.id.ll_order_aftermarket_tel).performClick();
        // The phone number is read from the popup itself, so the call check holds for whatever
        // number the app shows.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String tel = text(pop.getContentView(), R.id.tv_pop_tel);
        pop.getContentView().findViewById(R.id.tv_pop_tel).performClick();
        Intent call = next(after);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + tel, call.getDataString());

        // cancel an unpaid one
        orderRow(lv, unpaidSn).findViewById(R.id.btn_order_list_left).performClick();
        answer(OK);
        waitFor(() -> "交易关闭".equals(text(orderRow(lv, unpaidSn), R.id.tv_order_state)));
        // A closed order has both buttons empty, which joins to a lone separator.
        assertEquals("|", buttons(orderRow(lv, unpaidSn), R.id.btn_order_list_left, R.id.btn_order_list_right));
        assertEquals("yiquxiao", buyer.detail(unpaid).getString("order_status"));

        // an order's own page
        orderRow(lv, buyer.detail(other).getString("order_sn")).findViewById(R.id.view_order_goods_info).performClick();
        // The row's goods block, not a button, opens the order's own page.
        final ActivityOrderViewOrder view = open(next(list));
        waitFor(() -> "简易零钱包".equals(text(view, R.id.order_goods_name)));
        assertEquals("材料", text(view, R.id.order_goods_type));
        assertEquals("收货人" + buyer.name, text(view, R.id.tv_order_owner_name));
        assertEquals("上海徐汇区 漕溪路1号", text(view, R.id.tv_order_owner_detail_address));
        assertEquals("支付宝（未付款）", text(view, R.id.tv_order_payment));
        // Clears the toast record so the wait below can't be met by the failed-payment toast shown
        // earlier from the list.
        ShadowToast.reset();
        view.findViewById(R.id.btn_view_order_bottom_right).performClick();
        waitFor(() -> "付款失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment leaves the page open and the order unpaid.
        assertFalse(view.isFinishing());
        assertEquals("daifukuan", buyer.detail(other).getString("order_status"));
    }
}
