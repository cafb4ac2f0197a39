/*
 * Drives a buyer from a guide's last page to a placed order: the guide screen is built with
 * Robolectric, and its sale row starts the order form. openForm is shared with ShopOrderRulesTest,
 * which uses it for the material kit. This test takes the finished-goods row, fills the form,
 * picks a region on a result-returning screen and submits. The order is then checked on the
 * buyer's order list that the form opens, and again in the server's own record read through the
 * buyer's account.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityOrderFill;
import com.selbemex.view.ActivityOrderList;
import com.selbemex.view.ActivitySettingRegionProvince;
import com.wowsai.crafter4Android.qz.R;

/** Buying a guide's material kit or finished item from the guide's last page. */
public class ShopBuyTest extends ShopBaseTest {

    /** The guide's last page, loaded; its sale row for the gtype is clicked and the order form opened. */
    static ActivityOrderFill openForm(String subject, int saleRow) throws Exception {
        Intent show = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityGuideContent.class);
        show.putExtra("guideId", guideId(subject));
        final Activity guide = Robolectric.buildActivity(ActivityGuideContent.class, show).setup().get();
        final ViewPager vp = (ViewPager) guide.findViewById(R.id.view_pager);
        // The adapter is null until the guide loads, so the wait tests for null before asking for
        // a page count above two.
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > 2);
        vp.setCurrentItem(vp.getAdapter().getCount() - 1);
        // The sale row may not exist until the last page is laid out, so it is looked up again
        // after the wait.
        waitFor(() -> guide.findViewById(saleRow) != null);
        guide.findViewById(saleRow).performClick();
        final ActivityOrderFill fill = open(next(guide));
        // The goods name matching the guide's subject marks the form as loaded for this item;
        // callers read the price and extras only after this returns.
        waitFor(() -> subject.equals(((TextView) fill.findViewById(R.id.order_goods_name)).getText().toString()));
        return fill;
    }

    /**
     * The view is cast, so an id that is not an EditText throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void buysGoodsFromGuideAndOrderStaysUnpaid() throws Exception {
        User buyer = newUser();
        login(buyer.name, "123456");
        final ActivityOrderFill fill = openForm("布艺小熊玩偶", R.id.rl_activity_guide_content_market);
        // The market row gives gtype goods; the material row used in ShopOrderRulesTest gives
        // material.
        assertEquals("goods", fill.getIntent().getStringExtra("gtype"));
        assertEquals("88.00", ((TextView) fill.findViewById(R.id.order_goods_price)).getText().toString());

        type(fill, R.id.et_order_owner_name, "王小买");
        type(fill, R.id.et_order_owner_phone, "13912345678");
        type(fill, R.id.et_order_owner_detail_address, "文三路8号");
        type(fill, R.id.et_order_remarks, "周末送");
        // region: the province screen, then a city in it
        fill.findViewById(R.id.tv_order_owner_address).performClick();
        // The address row starts the region screen for a result; its intent is kept so the result
        // can be routed back to the form.
        Intent pick = shadowOf(fill).getNextStartedActivityForResult().intent;
        final ActivitySettingRegionProvince region = open(pick);
        final ListView regions = (ListView) region.findViewById(R.id.lv_setting_region);
        // There are four provinces; position 3 is picked, then the same list shows that province's
        // cities and position 0 is picked.
        waitFor(() -> regions.getAdapter().getCount() == 4);
        regions.performItemClick(null, 3, 0); // 浙江
        regions.performItemClick(null, 0, 0); // 杭州
        // The region screen must have finished before its result code and intent are read and
        // handed to the form.
        assertTrue(region.isFinishing());
        shadowOf(fill).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertEquals("浙江杭州", ((TextView) fill.findViewById(R.id.tv_order_owner_address)).getText().toString());
        // delivery: work days; pay: WeChat
        ((CheckBox) fill.findViewById(R.id.send_time).findViewById(R.id.rg_order_handleway_multiple2)).performClick();
        ((CheckBox) fill.findViewById(R.id.payment).findViewById(R.id.rg_order_handleway_multiple2)).performClick();

        // The two checkbox clicks above pick the second option in each group. Both groups reuse
        // one option id, so each is found inside its own group view; the server stores them as
        // work and weixin.
        fill.findViewById(R.id.btn_to_pay).performClick();
        // Submitting finishes the form and starts the order list flagged as the buyer's.
        waitFor(() -> fill.isFinishing());
        Intent listIntent = next(fill);
        assertTrue(listIntent.getBooleanExtra("buyer_or_seller", false));
        final ActivityOrderList list = open(listIntent);
        final ListView lv = listOf(list);
        waitFor(() -> items(lv).getCount() == 1);
        assertEquals("等待付款", ((TextView) row(lv, 0).findViewById(R.id.tv_order_state)).getText().toString());

        // The buyer is new, so the first entry of its order list is the order just placed.
        JSONObject od = buyer.call("Mob_order", "order_buy").getJSONArray("list").getJSONObject(0);
        assertEquals("daifukuan", od.getString("order_status"));
        assertEquals("88.00", od.getString("price"));
        assertEquals("王小买", od.getString("consignee"));
        assertEquals("13912345678", od.getString("mobile"));
        // The stored address is the picked region and the detail line, joined by one space.
        assertEquals("浙江杭州 文三路8号", od.getString("address"));
        assertEquals("work", od.getString("delivery"));
        assertEquals("weixin", od.getString("pay_type"));
        assertEquals("周末送", od.getString("user_remarks"));
    }
}
