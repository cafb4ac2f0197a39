package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.selbemex.pbean.OrderInfo;
import com.selbemex.util.CheckUtil;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivityPay;
import com.selbemex.view.fragment.FragmentCGStep;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.RefreshListView1;
import com.selbemex.view.ui.dslv.DragSortController;
import com.selbemex.view.ui.dslv.DragSortListView;
import com.wowsai.crafter4Android.qz.R;

/** The rules the jobs rest on: time and input checks, level icons, list paging, drag list, the pay contract. */
public class RulesTest extends AppTestBase {

    @Test
    public void timeChecksAndLevels() {
        long now = System.currentTimeMillis();
        assertEquals("从未刷新", TimeUtil.getLasttime(0));
        assertEquals("刚刚", TimeUtil.getLasttime(now - 30 * 1000));
        assertEquals("5分钟前", TimeUtil.getLasttime(now - 5 * 60 * 1000 - 1000));
        assertEquals("3小时前", TimeUtil.getLasttime(now - 3 * 3600 * 1000 - 1000));
        assertTrue(TimeUtil.getLasttime(now - 3 * 24 * 3600 * 1000L).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // nickname 1..16, signature 0..80
        assertFalse(CheckUtil.isStringValid("", 1, 16));
        assertTrue(CheckUtil.isStringValid("手作人十六个字的昵称昵称昵称昵称", 1, 16));
        assertFalse(CheckUtil.isStringValid("手作人十七个字的昵称昵称昵称昵称昵", 1, 16));
        assertTrue(CheckUtil.isStringValid(null, 0, 80));

        assertEquals(R.drawable.lv1, Utils.getUserLevelRes("1"));
        assertEquals(R.drawable.lv10, Utils.getUserLevelRes(" 10"));
        for (String none : new String[]{"0", "11", "", "高", null}) {
            assertEquals(-1, Utils.getUserLevelRes(none));
        }
    }

    @Test
    public void pullListsPageAndStop() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // RefreshListView: the pull modes follow the refresh/load switches; the refreshing state only shows
        RefreshListView rl = new RefreshListView(host);
        final int[] pulls = new int[1];
        rl.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) v -> pulls[0]++);
        Mode[] modes = {Mode.BOTH, Mode.PULL_FROM_START, Mode.PULL_FROM_END, Mode.DISABLED};
        for (int i = 0; i < 4; i++) {
            rl.setPullRefreshEnable(i < 2);
            rl.setPullLoadEnable(i % 2 == 0);
            assertEquals(modes[i], rl.getMode());
        }
        rl.setPullRefreshEnable(true);
        rl.setRefreshingState();
        assertTrue(rl.isRefreshing());
        rl.stopRefresh();
        assertFalse(rl.isRefreshing());
        rl.setRefreshingState();
        rl.stopLoadMore();
        assertFalse(rl.isRefreshing());
        assertEquals(0, pulls[0]);

        // RefreshListView1: footer loads more once until stopped; a pull past the header refreshes
        RefreshListView1 lv = new RefreshListView1(host);
        final List<String> calls = new ArrayList<>();
        lv.setXListViewListener(new RefreshListView1.IXListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        lv.setmTimeSetListener(() -> lv.setRefreshTime("刚刚"));
        lv.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        host.setContentView(lv, new ViewGroup.LayoutParams(-1, -1));
        layout(lv);
        HeaderViewListAdapter ad = (HeaderViewListAdapter) lv.getAdapter();
        TextView footer = (TextView) ((ViewGroup) ad.getView(3, null, lv)).getChildAt(0);
        ViewGroup headerContent = (ViewGroup) ((ViewGroup) ad.getView(0, null, lv)).getChildAt(0);
        ViewGroup texts = (ViewGroup) ((ViewGroup) headerContent.getChildAt(0)).getChildAt(1);
        TextView hint = (TextView) texts.getChildAt(0), time = (TextView) texts.getChildAt(1);
        assertEquals(View.GONE, footer.getVisibility());
        lv.setPullLoadEnable(true);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        footer.performClick();
        assertEquals(Arrays.asList("more"), calls);
        assertEquals("正在加载...", footer.getText().toString());
        lv.stopLoadMore();
        assertEquals("查看更多", footer.getText().toString());
        footer.performClick();
        lv.stopLoadMore();
        lv.setPullLoadEnable(false);
        assertEquals(View.GONE, footer.getVisibility());

        lv.setRefreshingState();
        assertEquals("正在刷新...", hint.getText().toString());
        assertTrue(headerContent.getLayoutParams().height > 0);
        lv.stopRefresh();
        assertEquals(0, headerContent.getLayoutParams().height);
        assertEquals(Arrays.asList("more", "more"), calls);
        gesture(lv, 100, 5, 100, 400);
        assertEquals(Arrays.asList("more", "more", "refresh"), calls);
        assertEquals("刚刚", time.getText().toString());
        assertEquals("正在刷新...", hint.getText().toString());
    }

    @Test
    public void dragListReordersAndRemoves() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> rows = new ArrayList<>(Arrays.asList("步骤1", "步骤2", "步骤3"));
        DragSortListView dslv = new DragSortListView(host);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(host, 0, rows) {
            @Override
            public View getView(int position, View convert, ViewGroup parent) { // text | handle | remove
                LinearLayout row = new LinearLayout(host);
                for (int id : new int[]{0, R.id.drag_handle, R.id.click_remove}) {
                    View v = new TextView(host);
                    v.setId(id);
                    row.addView(v, new LinearLayout.LayoutParams(id == 0 ? 320 : 80, 100));
                }
                return row;
            }
        };
        DragSortController c = new FragmentCGStep().buildController(dslv); // wired as the steps page wires it
        dslv.setFloatViewManager(c);
        dslv.setOnTouchListener(c);
        dslv.setDropListener((from, to) -> {
            rows.add(to, rows.remove(from));
            adapter.notifyDataSetChanged();
        });
        dslv.setRemoveListener(which -> {
            rows.remove(which);
            adapter.notifyDataSetChanged();
        });
        dslv.setAdapter(adapter);
        host.setContentView(dslv, new FrameLayout.LayoutParams(480, 800));
        layout(dslv);
        int handleX = 480 - 80 - 40, removeX = 480 - 40;

        gesture(dslv, 60, 50, 250); // on the text, not a handle: nothing moves
        assertEquals(Arrays.asList("步骤1", "步骤2", "步骤3"), rows);
        gesture(dslv, handleX, 50, 150, 250);
        assertEquals(Arrays.asList("步骤2", "步骤3", "步骤1"), rows);
        layout(dslv);
        gesture(dslv, removeX, 150);
        assertEquals(Arrays.asList("步骤2", "步骤1"), rows);
    }

    /** A pay page of the shop: it hears the order and pay results through handlerMessage. */
    public static class PayPage extends BaseActivityPay {
        final List<String> heard = new ArrayList<>();

        @Override protected void handlerMessage(Message msg) { heard.add(msg.what + ":" + msg.arg1 + ":" + (msg.obj != null)); }
        @Override protected void mySetContentView() { setContentView(new FrameLayout(this)); }

        @Override protected void initTitleView() { }
        @Override protected void initView() { }
        @Override protected void initData() { }
        @Override protected void layout() { }
        @Override protected void setListener() { }
        @Override protected void stopTask() { }
        @Override public void onClick(View v) { }

        void orders(String url) { AsyncGetOrderList(url); }
        void order(String url) { AsyncGetOrderInfo(url); }
        void pay(OrderInfo o) { crafterPay(o); }
    }

    @Test
    public void payContractAnswersUnpaid() throws Exception {
        login("demo", "123456");
        final PayPage page = Robolectric.buildActivity(PayPage.class).setup().get();
        String shop = "http://www.shop.example/index.php?m=Mob_order&a=";
        String notJson = com.alibaba.fastjson.JSON.parseObject(com.selbemex.net.HttpClientAdapter.getInstanceClient()
                .uploadImage("<p>busy</p>".getBytes("UTF-8"), "a.jpg", shop.replace("Mob_order", "Mobq_handmade") + "batch",
                        null, null)).getString("filepath");
        String[] urls = {shop + "order_buy", shop + "none", notJson, shop + "none", notJson};
        for (int i = 0; i < urls.length; i++) {
            if (i < 3) {
                page.orders(urls[i]);
            } else {
                page.order(urls[i]);
            }
            final int n = i + 1;
            waitFor(() -> page.heard.size() == n);
        }
        OrderInfo order = new OrderInfo();
        order.setPay_type("zhifubao");
        order.setOrder_sn("sn1");
        page.pay(order);
        waitFor(() -> page.heard.size() == 6);
        assertEquals(Arrays.asList("2:300:true", "2:301:false", "2:302:false", "0:201:false", "0:202:false",
                "1:104:false"), page.heard);
    }

    /** Down at the first y, moves through the others, up at the last. */
    static void gesture(View v, float x, float... ys) {
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, x, ys[Math.min(i, ys.length - 1)], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }
}
