/*
 * Base class for shop tests. It talks to the local server directly, acting as another party in a
 * job, and provides small screen helpers. User posts form requests to index.php on server.port()
 * and keeps the session cookie between its calls. signIn and newUser create sessions, guideId
 * finds a guide by search, and paid marks an order paid through ShopSeed. The screen helpers start
 * activities, unwrap list adapters, read visible text, trigger a list's load-more listener and
 * press dialog buttons, idling the main looper after a press.
 */
package com.selbemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wowsai.crafter4Android.qz.R;

import standin.ShopSeed;

/** Shop tests: server calls for the other side of a job, and small screen steps. */
public abstract class ShopBaseTest extends AppTestBase {

    /**
     * Numbers new users so their names differ within a run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * The positive button, passed to answer to confirm a dialog.
     */
    protected static final int OK = DialogInterface.BUTTON_POSITIVE;

    /** A session on the stand-in server, through its routes. */
    protected static class User {
        final String name;
        /**
         * Null until the server sends a Set-Cookie, and then sent back on every later call.
         */
        String cookie;

        User(String name) {
            this.name = name;
        }

        JSONObject call(String m, String a, String... kv) throws Exception {
            // The body is m and a followed by the key/value pairs, so
            // call("Mob_order","order_detail","order_id","7") posts
            // "m=Mob_order&a=order_detail&order_id=7".
            StringBuilder body = new StringBuilder("m=" + m + "&a=" + a);
            // Pairs are read two at a time, so a trailing key without a value is dropped. Only
            // values are URL-encoded, as UTF-8.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/index.php")
                    .openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The session is sent only once the server has set one.
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Only the name=value part before the first ';' is kept, replacing the previous cookie
            // each time a new one arrives.
            if (c.getHeaderField("Set-Cookie") != null) {
                cookie = c.getHeaderField("Set-Cookie").split(";")[0];
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                // Reads the whole reply in 4 KB chunks until read returns -1.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            // The reply is parsed as a single JSON object.
            return JSON.parseObject(buf.toString("UTF-8"));
        }

        /** Orders the guide's item as this user; returns the order_id. */
        String order(String handId, String gtype) throws Exception {
            // The consignee name includes the user's name, and the other delivery fields are
            // fixed. If the reply has no order_id, fastjson returns null.
            return call("Mob_order", "order_submit", "hand_id", handId, "gtype", gtype, "consignee", "收货人" + name,
                    "mobile", "13900000000", "address", "上海徐汇区", "addressdetail", "漕溪路1号").getString("order_id");
        }

        JSONObject detail(String orderId) throws Exception {
            return call("Mob_order", "order_detail", "order_id", orderId);
        }
    }

    protected static User signIn(String name) throws Exception {
        User u = new User(name);
        // The user logs in with the shared password 123456, and the cookie from the reply keeps
        // the session. The reply's status is not checked.
        u.call("Mobq_member", "login", "email", name, "password", "123456");
        return u;
    }

    protected static User newUser() throws Exception {
        // The name joins the counter and the last three digits of nanoTime, for example
        // "shop3u412". The email is built from that name.
        User u = new User("shop" + SEQ.incrementAndGet() + "u" + (System.nanoTime() % 1000));
        u.call("Mobq_member", "register", "nick_name", u.name, "password", "123456", "email", u.name + "@mail.example");
        return u;
    }

    protected static String guideId(String subject) throws Exception {
        // A new User with no cookie performs the search, so it runs without a session.
        JSONArray l = new User("x").call("Mobq_course", "search", "keyword", subject).getJSONArray("list");
        for (int i = 0; i < l.size(); i++) {
            // Only an exact subject match counts, and the first one wins. If none matches, an
            // AssertionError is thrown.
            if (subject.equals(l.getJSONObject(i).getString("subject"))) {
                return l.getJSONObject(i).getString("hand_id");
            }
        }
        throw new AssertionError("no guide " + subject);
    }

    /** The order is paid (the app itself never can: payment answers unpaid). */
    protected static void paid(User buyer, String orderId) throws Exception {
        // The buyer's order detail supplies the order_sn, which ShopSeed then marks as paid on the
        // server.
        ShopSeed.paid(server, buyer.detail(orderId).getString("order_sn"));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the intent must name one
        // explicitly.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with this intent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // A null intent means the last action started no screen.
        if (i == null) {
            throw new AssertionError("nothing started from " + from);
        }
        return i;
    }

    protected static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps a header-wrapped adapter, so positions count data rows only and skip header
        // views.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    protected static ListView listIn(View root) {
        // The shop list screens keep their ListView inside a PullToRefreshListView with this id.
        return ((PullToRefreshListView) root.findViewById(R.id.list_fragment_single_list)).getRefreshableView();
    }

    protected static ListView listOf(Activity a) {
        return listIn(a.getWindow().getDecorView());
    }

    /** The seller screen's page: the orders (with the status filters) or the goods. */
    protected static View page(Activity my, boolean orders) {
        ViewGroup vp = (ViewGroup) my.findViewById(R.id.vp_my_order);
        for (int i = 0; i < vp.getChildCount(); i++) {
            // The orders page is the pager child that contains ll_all_order. The goods page is the
            // child that lacks it.
            if ((vp.getChildAt(i).findViewById(R.id.ll_all_order) != null) == orders) {
                return vp.getChildAt(i);
            }
        }
        throw new AssertionError("no page");
    }

    /** A row view as the list's adapter lays it out now. */
    protected static View row(ListView list, int pos) {
        // Passing a null convertView makes the adapter build a fresh view from its current data,
        // independent of what is on screen.
        return items(list).getView(pos, null, list);
    }

    protected static View orderRow(ListView list, String orderSn) {
        for (int i = 0; i < items(list).getCount(); i++) {
            if (orderSn.equals(text(row(list, i), R.id.tv_order_sn))) {
                return row(list, i);
            }
        }
        throw new IllegalStateException("no row for " + orderSn); // waitFor asks again: a list is empty while it reloads
    }

    /** The view's text, "" when it is hidden. */
    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        // Both INVISIBLE and GONE views give "".
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The two buttons' texts, "left|right". */
    protected static String buttons(Object rowOrScreen, int left, int right) {
        // Accepts either an Activity, whose decor view is searched, or a View.
        View v = rowOrScreen instanceof Activity ? ((Activity) rowOrScreen).getWindow().getDecorView() : (View) rowOrScreen;
        // A hidden button contributes "", so a hidden left button gives a result that starts with
        // "|".
        return text(v, left) + "|" + text(v, right);
    }

    /** Pulls the list up (load more), as its refresh listener is told. */
    @SuppressWarnings("unchecked")
    protected static void pullUp(ListView list) throws Exception {
        // The private listener field is read by reflection, because the test calls it directly
        // instead of dragging.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        android.view.ViewParent ptr = list.getParent();
        // Walks up from the inner ListView until it reaches its PullToRefreshListView wrapper.
        while (!(ptr instanceof PullToRefreshListView)) {
            ptr = ptr.getParent();
        }
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh((PullToRefreshListView) ptr);
    }

    /** Presses a button of the dialog shown last. */
    protected static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling the main looper runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastDialogText() {
        // String.valueOf turns a null message into the text "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
