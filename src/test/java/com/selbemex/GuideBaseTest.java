package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivitySearchGuideList;
import com.selbemex.view.ui.RefreshListView;
import com.wowsai.crafter4Android.qz.R;

/** Helpers of the guide tests: server data through its routes, opening a guide the way a user does. */
public abstract class GuideBaseTest extends AppTestBase {

    private static int seq;

    /** A nickname no other test uses (at most 16 characters). */
    static synchronized String uniq(String prefix) {
        return prefix + (System.currentTimeMillis() % 100000) + "g" + (++seq);
    }

    /** Calls a stand-in route as a plain client (cookie may be null) and returns its reply. */
    static JSONObject api(String[] cookie, String m, String a, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("m=" + m + "&a=" + a);
        for (int i = 0; i + 1 < kv.length; i += 2)
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/index.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null && cookie[0] != null) c.setRequestProperty("Cookie", cookie[0]);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null && cookie != null) cookie[0] = set.substring(0, set.indexOf(';'));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return JSON.parseObject(out.toString("UTF-8"));
    }

    /** Registers a user (password 123456) and returns its session. */
    static String[] register(String name) throws Exception {
        String[] ck = new String[1];
        assertTrue(api(ck, "Mobq_member", "register", "nick_name", name, "password", "123456",
                "email", name + "@test.example").getBooleanValue("status"));
        return ck;
    }

    /** Publishes a guide of the session's user with one step per text (and tips when given); returns hand_id. */
    static String newGuide(String[] ck, String subject, String tips, String... steps) throws Exception {
        String id = api(ck, "Mobq_handmade", "add", "subject", subject, "summary", subject + "的简介").getString("hand_id");
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < steps.length; i++)
            s.append(i > 0 ? "," : "").append("{\"pic\":\"http://127.0.0.1:").append(server.port())
                    .append("/img/step").append(i + 1).append(".jpg\",\"content\":\"").append(steps[i]).append("\"}");
        assertTrue(api(ck, "Mobq_handmade", "save", "hand_id", id, "step", s + "]", "tips", tips,
                "material", "[{\"name\":\"纸杯\",\"num\":\"2个\"}]",
                "tools", "[{\"name\":\"剪刀\",\"num\":\"1把\"},{\"name\":\"胶水\",\"num\":\"1瓶\"}]",
                "release", "yes").getBooleanValue("status"));
        return id;
    }

    /** Builds and shows the activity an intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Finds a guide by its subject on the search screen, taps the row and opens the guide it starts. */
    static ActivityGuideContent openFromSearch(String subject) throws Exception {
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivitySearchGuideList.class)
                .putExtra("keyword", subject);
        final ActivitySearchGuideList search = Robolectric.buildActivity(ActivitySearchGuideList.class, in).setup().get();
        final ListView lv = ((RefreshListView) search.findViewById(R.id.sl_guides_list)).getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() > 2);
        lv.performItemClick(null, 1, 1);
        return start(shadowOf(search).getNextStartedActivity());
    }

    static ViewPager loaded(ActivityGuideContent guide) throws Exception {
        final ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    /** The page the pager shows at a position, after moving there. */
    static View page(ViewPager pager, int position) throws Exception {
        pager.setCurrentItem(position, false);
        waitFor(() -> true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (pager.getAdapter().isViewFromObject(v, v) && v.getLeft() == pager.getScrollX()) return v;
        }
        throw new AssertionError("no page at " + position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
