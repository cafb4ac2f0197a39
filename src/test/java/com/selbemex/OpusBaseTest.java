/*
 * Shared static helpers for the works tests. They build data straight through the server's HTTP
 * routes: `addWork` posts a hand-built multipart body with the session cookie, while `uid`,
 * `event` and `detailAs` read JSON answers through `api`. They also read list adapters and rows,
 * and act as the user by dispatching MotionEvents or by calling pull-to-refresh listeners reached
 * through reflection. `waitFor`, `start`, `api`, `text` and `server` come from the base classes.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.view.ActivityOpusDetail;
import com.selbemex.view.ui.multicolumnlistview.MultiColumnListView;

/** Helpers of the works and feed tests: data through the server's routes, and a user's gestures. */
public abstract class OpusBaseTest extends GuideBaseTest {

    /**
     * A new BufferedImage is all black; encoding it gives a real JPEG of the requested size.
     */
    static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Uploads a work for the session's user (multipart, as the app does); returns its id. */
    static String addWork(String[] ck, String... kv) throws Exception {
        // The nanoTime suffix makes the boundary string unlikely to occur inside any field value.
        String b = "----opus" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // `kv` holds name/value pairs, and the `i + 1` bound drops an unpaired last name: with
        // five elements, only i=0 and i=2 are written.
        for (int i = 0; i + 1 < kv.length; i += 2)
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
        // The image part is always named "file" with filename w.jpg, and carries a 593×400 JPEG.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"w.jpg\"\r\n\r\n").getBytes("UTF-8"));
        body.write(jpeg(593, 400));
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        // This goes to the local server port directly rather than through HttpClientAdapter;
        // `ck[0]` is sent as the Cookie header so the work belongs to that session's user.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/index.php?m=Mobq_opus&a=add").openConnection();
        // `setDoOutput(true)` turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.setRequestProperty("Cookie", ck[0]);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // `getInputStream` throws on an HTTP error status, so a rejected upload fails the test
        // here.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        JSONObject r = JSON.parseObject(out.toString("UTF-8"));
        // A false status fails with the whole JSON answer as the message.
        assertTrue(r.toString(), r.getBooleanValue("status"));
        return r.getString("opus_id");
    }

    static String work(String[] ck, String cate, String content) throws Exception {
        // The subject is the content with "题" appended, so tests can match either field.
        return addWork(ck, "technics_id", cate, "subject", content + "题", "content", content);
    }

    static String uid(String[] ck) throws Exception { return api(ck, "Mobq_member", "myinfo").getString("uid"); }

    /**
     * Only the first ten events are searched by `c_name`; an absent name fails with that name.
     */
    static String event(String name) throws Exception {
        for (Object o : api(null, "Mobq_event", "", "n", "10").getJSONArray("list"))
            if (name.equals(((JSONObject) o).getString("c_name"))) return ((JSONObject) o).getString("c_id");
        throw new AssertionError(name);
    }

    /**
     * The answer's list may hold works other than the one asked for, so the entry is picked by
     * `opus_id`.
     */
    static JSONObject detailAs(String[] ck, String id) throws Exception {
        for (Object o : api(ck, "Mobq_opus", "opus", "id", id).getJSONArray("list"))
            if (id.equals(((JSONObject) o).getString("opus_id"))) return (JSONObject) o;
        throw new AssertionError(id);
    }

    static Intent intent(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // A ListView with headers or footers wraps its adapter, so unwrapping makes positions
        // count data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * `getView` with a null convertView builds a fresh row, which need not be the view on screen.
     */
    static View row(ListView lv, int i) { return data(lv).getView(i, null, lv); }

    static String rowText(ListView lv, int i, int id) { return text(row(lv, i), id); }

    /** The end of a pull from the start (down) or the end (up). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase<?> v, boolean end) throws Exception {
        // The private listener fields are read by reflection and called directly, which skips the
        // touch gesture and its animation. OnRefreshListener2 is preferred because it tells the
        // two directions apart; with only the plain listener set, `end` has no effect.
        Field f2 = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        Field f1 = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f2.setAccessible(true);
        f1.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l2 = (PullToRefreshBase.OnRefreshListener2) f2.get(v);
        if (l2 == null) ((PullToRefreshBase.OnRefreshListener) f1.get(v)).onRefresh(v);
        else if (end) l2.onPullUpToRefresh(v);
        else l2.onPullDownToRefresh(v);
    }

    static View at(ViewPager pager, int position) throws Exception {
        // Child order in a ViewPager does not follow position, so the page is found by its left
        // edge. With width 480, position 2 is the child whose left is 960; layout must be done
        // first.
        waitFor(() -> pager.getWidth() > 0 && !pager.isLayoutRequested());
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        throw new AssertionError("no page " + position);
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static String title(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Each `getNextStartedActivity` call takes the next recorded intent. `next` launches it, while
     * `nextScreen` only reads its target class.
     */
    static <T extends Activity> T next(Activity from) throws Exception { return start(shadowOf(from).getNextStartedActivity()); }

    static String nextScreen(Activity from) { return shadowOf(from).getNextStartedActivity().getComponent().getClassName(); }

    /** A slow drag (no fling). */
    static void drag(View v, int fromY, int toY) {
        // x sits at a quarter of the width. Ten 100 ms moves cover the distance in tenths (350 to
        // 50 gives 320, 290, …, 50), then a one-second hold at the target before UP leaves no
        // release velocity, so no fling starts.
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 4;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Drags a waterfall up at its bottom until it asks for more (it does at a second stop there). */
    static void scrollToLoad(MultiColumnListView mul) throws Exception {
        int count = mul.getCount();
        // At most four drags are tried, and the loop stops as soon as the row count changes.
        for (int i = 0; i < 4 && mul.getCount() == count; i++) {
            drag(mul, 350, 50);
            waitFor(() -> true);
        }
    }

    /**
     * A DOWN then an UP at the centre of the first visible tile, 50 ms apart, makes a short tap;
     * it must launch ActivityOpusDetail, whose intent is returned for its extras.
     */
    static Intent tapFirst(Activity a, MultiColumnListView mul) {
        View tile = mul.getChildAt(0);
        int x = (tile.getLeft() + tile.getRight()) / 2, y = (tile.getTop() + tile.getBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        mul.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mul.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityOpusDetail.class.getName(), in.getComponent().getClassName());
        return in;
    }
}
