/*
 * Pins down which status label and which two action buttons the buyer and the seller see for each
 * order status, and how status changes and refusals show up on the screens. ordersInEachState
 * stages one order per entry of STATES through server calls. checkList compares each row, and
 * optionally the page opened from it, against expected strings of the form status: left|right. The
 * second test drives cancel, ship and confirm from an order's own page, covering the app's own
 * input checks and a refusal sent by the server, and reads each result back from the server. The
 * last test covers the order form's refusals: logged out, not for sale, and a bad phone number.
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
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.view.ActivityLogin;
import com.selbemex.view.ActivityOrderChooseDelivery;
import com.selbemex.view.ActivityOrderDelivery;
import com.selbemex.view.ActivityOrderFill;
import com.selbemex.view.ActivityOrderList;
import com.selbemex.view.ActivityOrderMyOrders;
import com.selbemex.view.ActivityOrderViewOrder;
import com.wowsai.crafter4Android.qz.R;

/** The rules the shop jobs rest on: buttons per order status, status changes and their refusals. */
public class ShopOrderRulesTest extends ShopBaseTest {

    /**
     * Server status codes in the order ordersInEachState produces them: placed, paid, paid and
     * shipped, cancelled while unpaid, and received after shipping. They also label checkList
     * failures.
     */
    static final String[] STATES = {"daifukuan", "daifahuo", "yifahuo", "yiquxiao", "yiwancheng"};

    /** One order of the buyer in each status, in the order of STATES; returns their order numbers. */
    static String[] ordersInEachState(User buyer, User seller, String hand) throws Exception {
        // Index i of the result matches STATES[i]; each order gets only the calls that lead to
        // that status.
        String[] sn = new String[5];
        for (int i = 0; i < 5; i++) {
            String id = buyer.order(hand, "material");
            // Orders 1, 2 and 4 are paid; order 3 stays unpaid so that its cancel is allowed.
            if (i == 1 || i == 2 || i == 4) {
                paid(buyer, id);
            }
            // Only the paid orders 2 and 4 are shipped, with tracking numbers E2 and E4.
            if (i == 2 || i == 4) {
                seller.call("Mob_order", "shipping", "order_id", id, "shipping_company", "EMS", "shipping_number", "E" + i);
            }
            // Order 3 is cancelled, and order 4, already shipped, is confirmed as received.
            if (i >= 3) {
                buyer.call("Mob_order", i == 3 ? "order_cancel" : "order_confirm_receipt", "order_id", id);
            }
            sn[i] = buyer.detail(id).getString("order_sn");
        }
        return sn;
    }

    /** Each order's row in the list, and its own page opened from the row: "status: left|right". */
    static void checkList(Activity list, ListView lv, String[] sn, String[] rows, String[] pages) throws Exception {
        // Expects the five staged orders in sn and five entries in rows, and in pages when it is
        // given.
        for (int i = 0; i < 5; i++) {
            View r = orderRow(lv, sn[i]);
            // One joined string per order shows the status and both buttons together on failure,
            // with the status code as the message.
            assertEquals(STATES[i], rows[i], text(r, R.id.tv_order_state) + ": "
                    + buttons(r, R.id.btn_order_list_left, R.id.btn_order_list_right));
            // A null pages array checks rows only, as the seller's overview screen does.
            if (pages == null) {
                continue;
            }
            r.findViewById(R.id.view_order_goods_info).performClick();
            final ActivityOrderViewOrder page = open(next(list));
            // An empty order number means the page's data has not arrived yet.
            waitFor(() -> !text(page, R.id.tv_order_sn).isEmpty());
            assertEquals(STATES[i], pages[i], text(page, R.id.order_goods_status) + ": "
                    + buttons(page, R.id.btn_view_order_bottom_left, R.id.btn_view_order_bottom_right));
        }
    }

    @Test
    public void buttonsFollowTheStatusForBuyerAndSeller() throws Exception {
        User buyer = newUser(), seller = signIn("qiaoshou");
        String purse = guideId("简易零钱包");
        String[] sn = ordersInEachState(buyer, seller, purse);
        // Expected buyer views, indexed like STATES; nothing on one side of the bar means that
        // button shows no text.
        String[] buyerSees = {"等待付款: 取消订单|付款", "等待卖家发货: |", "卖家已发货: 查看物流|确认收货", "交易关闭: |",
                "交易成功: 查看物流|申请售后"};
        String[] sellerRows = {"等待付款: |", "买家已付款: |发货", "已发货: |查看物流", "交易关闭: |", "交易成功: |查看物流"};
        // The seller's order page matches the row except for the unpaid label.
        String[] sellerPages = sellerRows.clone();
        sellerPages[0] = "等待买家付款: |";

        login(buyer.name, "123456");
        // For the buyer, both the list row and each order's page must show the same label and
        // buttons.
        Activity list = ShopBuyerOrdersTest.buyerList();
        final ListView lv = listOf(list);
        waitFor(() -> items(lv).getCount() == 5);
        checkList(list, lv, sn, buyerSees, buyerSees);

        login("qiaoshou", "123456");
        // The seller's per-item list is opened directly with the item id.
        Intent itemOrders = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderList.class);
        itemOrders.putExtra("buyer_or_seller", false); // as the goods list starts it
        itemOrders.putExtra("hand_id", purse);
        Activity sellerList = open(itemOrders);
        final ListView sl = listOf(sellerList);
        // The item's list may also hold orders from other buyers, so the wait only sets a lower
        // bound; rows are then found by order number.
        waitFor(() -> items(sl).getCount() >= 5);
        checkList(sellerList, sl, sn, sellerRows, sellerPages);

        ActivityOrderMyOrders my = ShopSellerOrdersTest.sellerScreen();
        final ListView all = listIn(page(my, true));
        waitFor(() -> items(all).getCount() >= 5); // the newest orders come first
        // On the seller's overview screen the rows carry the page labels, including the unpaid one
        // that differs in the item list.
        checkList(my, all, sn, sellerPages, null);
    }

    @Test
    public void statusAfterCancelShipmentAndReceiptAndRefusals() throws Exception {
        User buyer = newUser();
        String purse = guideId("简易零钱包");
        // Three fresh orders: one to cancel from its page, one paid, to be shipped and confirmed,
        // and one paid only after the list has loaded.
        String toCancel = buyer.order(purse, "material"), toShip = buyer.order(purse, "material");
        String paidMeanwhile = buyer.order(purse, "material");
        paid(buyer, toShip);
        login(buyer.name, "123456");
        final ActivityOrderList list = ShopBuyerOrdersTest.buyerList();
        final ListView lv = listOf(list);
        // The buyer is new, so the list holds exactly these three.
        waitFor(() -> items(lv).getCount() == 3);

        // a cancel on the order's page closes it; the list reloads
        final String cancelSn = buyer.detail(toCancel).getString("order_sn");
        orderRow(lv, cancelSn).findViewById(R.id.view_order_goods_info).performClick();
        final ActivityOrderViewOrder page = open(next(list));
        waitFor(() -> "等待付款".equals(text(page, R.id.order_goods_status)));
        page.findViewById(R.id.btn_view_order_bottom_left).performClick();
        answer(OK);
        // After OK the cancel finishes the page; the list is then expected to show the closed
        // label without being reopened.
        waitFor(() -> page.isFinishing());
        assertEquals("yiquxiao", buyer.detail(toCancel).getString("order_status"));
        waitFor(() -> "交易关闭".equals(text(orderRow(lv, cancelSn), R.id.tv_order_state)));

        // the server refuses to cancel an order paid in the meantime: the row keeps its status
        String paidSn = buyer.detail(paidMeanwhile).getString("order_sn");
        // Paying after the list has loaded leaves the row showing unpaid, so its cancel button is
        // still offered.
        paid(buyer, paidMeanwhile);
        orderRow(lv, paidSn).findViewById(R.id.btn_order_list_left).performClick();
        answer(OK);
        // The server refuses and its message appears as a toast; the row keeps its old label and
        // the server keeps the paid status.
        waitFor(() -> "订单状态不符".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("等待付款", text(orderRow(lv, paidSn), R.id.tv_order_state));
        assertEquals("daifahuo", buyer.detail(paidMeanwhile).getString("order_status"));

        // the seller ships from the order's page, with a company of his own ("其他")
        login("qiaoshou", "123456");
        // The seller's page is opened straight from a detail request URL whose from parameter is
        // seller, with the mode extra set to false.
        Intent sellerPage = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderViewOrder.class);
        sellerPage.putExtra("extra_request_url",
                "http://www.crafts.example/index.php?m=Mob_order&a=order_detail&from=seller&order_id=" + toShip);
        sellerPage.putExtra("buyer_or_seller", false);
        final ActivityOrderViewOrder sp = open(sellerPage);
        waitFor(() -> "买家已付款".equals(text(sp, R.id.order_goods_status)));
        sp.findViewById(R.id.btn_view_order_bottom_right).performClick();
        final ActivityOrderDelivery ship = open(next(sp));
        // With no tracking number, the app refuses the submit before any check on the company.
        ship.findViewById(R.id.btn_order_delivery_submit).performClick();
        assertEquals("物流编号不能为空。", ShadowToast.getTextOfLatestToast());
        ((EditText) ship.findViewById(R.id.cet_order_delivery_num)).setText("TC9");
        ship.findViewById(R.id.ll_order_delivery_select).performClick();
        Intent choose = shadowOf(ship).getNextStartedActivityForResult().intent;
        final ActivityOrderChooseDelivery companies = open(choose);
        final ListView cl = (ListView) companies.findViewById(android.R.id.list);
        // There are seven company choices; position 6 is the last one and reveals a free-text
        // company field.
        waitFor(() -> cl.getAdapter().getCount() == 7);
        cl.performItemClick(null, 6, 0); // 其他
        shadowOf(ship).receiveResult(choose, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        assertEquals(View.VISIBLE, ship.findViewById(R.id.ll_order_delivery_name_other).getVisibility());
        ship.findViewById(R.id.btn_order_delivery_submit).performClick();
        // Choosing the free-text company without filling it in is refused as an empty company.
        assertEquals("物流公司不能为空。", ShadowToast.getTextOfLatestToast());
        ((EditText) ship.findViewById(R.id.et_order_delivery_name_other)).setText("同城快送");
        ship.findViewById(R.id.btn_order_delivery_submit).performClick();
        waitFor(() -> ship.isFinishing());
        // The typed company name is stored as the shipping company.
        JSONObject od = buyer.detail(toShip);
        assertEquals("yifahuo", od.getString("order_status"));
        assertEquals("同城快送", od.getString("shipping_company"));
        assertEquals("TC9", od.getString("shipping_number"));

        // the buyer confirms the receipt on the order's page
        login(buyer.name, "123456");
        // The buyer's page is opened the same way, with from set to buyer and no mode extra.
        Intent buyerPage = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderViewOrder.class);
        buyerPage.putExtra("extra_request_url",
                "http://www.crafts.example/index.php?m=Mob_order&a=order_detail&from=buyer&order_id=" + toShip);
        final ActivityOrderViewOrder bp = open(buyerPage);
        waitFor(() -> "卖家已发货".equals(text(bp, R.id.order_goods_status)));
        bp.findViewById(R.id.btn_view_order_bottom_right).performClick();
        // The confirm dialog quotes the kit's price of 12.00, which ShopSellerGoodsTest restores
        // after changing it.
        assertTrue(lastDialogText().contains("12.00元直接付款到卖家账户"));
        answer(OK);
        waitFor(() -> bp.isFinishing());
        assertEquals("yiwancheng", buyer.detail(toShip).getString("order_status"));
    }

    @Test
    public void orderFormRefusals() throws Exception {
        String bear = guideId("布艺小熊玩偶");
        Intent form = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderFill.class);
        form.putExtra("hand_id", bear);
        form.putExtra("gtype", "material");
        // logged out: to the login screen
        final ActivityOrderFill out = open(form);
        // Without a session the form finishes itself and starts the login screen.
        waitFor(() -> out.isFinishing());
        assertEquals(ActivityLogin.class.getName(), next(out).getComponent().getClassName());

        User buyer = newUser();
        login(buyer.name, "123456");
        // an item not for sale
        Intent notSold = new Intent(form).putExtra("hand_id", guideId("简易零钱包")).putExtra("gtype", "goods");
        final ActivityOrderFill none = open(notSold);
        waitFor(() -> "该商品未在出售".equals(lastDialogText()));
        answer(OK);
        // Answering the not-for-sale dialog closes the form.
        assertTrue(none.isFinishing());
        // the material kit from the guide's page, with a wrong phone number: the server's reason, no order
        final ActivityOrderFill fill = ShopBuyTest.openForm("布艺小熊玩偶", R.id.rl_activity_guide_content_material);
        assertEquals("material", fill.getIntent().getStringExtra("gtype"));
        assertEquals("35.00", text(fill, R.id.order_goods_price));
        ((EditText) fill.findViewById(R.id.et_order_owner_name)).setText("张三");
        ((EditText) fill.findViewById(R.id.et_order_owner_phone)).setText("12345");
        fill.findViewById(R.id.btn_to_pay).performClick();
        // The server's own reason is shown in a dialog, and the form stays open for correction.
        waitFor(() -> "请填写正确的手机号码".equals(lastDialogText()));
        assertFalse(fill.isFinishing());
        // The fresh buyer's order list stays empty, so the refused form placed nothing.
        assertTrue(buyer.call("Mob_order", "order_buy").getJSONArray("list").isEmpty());
    }
}
