package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selbemex.view.ActivityOpusChannel;
import com.selbemex.view.ActivityOpusClassify;
import com.selbemex.view.ActivityOpusDetail;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

/** The works channel: new and hot tabs, paging, category filter, and the ways it is reached. Holds the works tests' helpers. */
public class OpusChannelTest extends AppTestBase {

    /** A JPEG of the given size. */
    static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Uploads a work (multipart, as the app does) for the session's user; returns the reply. */
    static JSONObject addWork(String[] ck, String... kv) throws Exception {
        String b = "----opus" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < kv.length; i += 2)
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"w.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(jpeg(593, 400));
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/index.php?m=Mobq_opus&a=add").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.setRequestProperty("Cookie", ck[0]);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return JSON.parseObject(out.toString("UTF-8"));
    }

    static String work(String[] ck, String cate, String content) throws Exception {
        JSONObject r = addWork(ck, "technics_id", cate, "subject", content + "题", "content", content);
        assertTrue(r.toString(), r.getBooleanValue("status"));
        return r.getString("opus_id");
    }

    /** The data adapter behind a list that may carry header/footer rows. */
    static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Pulls a pull-to-refresh view from its start (down) or end (up), as a user's drag ends. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase<?> v, boolean end) throws Exception {
        Field f2 = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        Field f1 = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f2.setAccessible(true);
        f1.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l2 = (PullToRefreshBase.OnRefreshListener2) f2.get(v);
        if (l2 != null) {
            if (end) l2.onPullUpToRefresh(v); else l2.onPullDownToRefresh(v);
        } else {
            ((PullToRefreshBase.OnRefreshListener) f1.get(v)).onRefresh(v);
        }
    }

    /** The page of a pager at a position (its view sits at position × width). */
    static View page(ViewPager pager, int position) throws Exception {
        waitFor(() -> pager.getWidth() > 0);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        throw new AssertionError("no page " + position);
    }

    static PullToRefreshListView tab(ActivityOpusChannel ch, int i) throws Exception {
        return (PullToRefreshListView) page((ViewPager) ch.findViewById(R.id.vp_theme_content), i)
                .findViewById(R.id.list_record_fragment_list);
    }

    static String rowText(ListView lv, int row, int id) {
        ListAdapter a = data(lv);
        return ((TextView) a.getView(row, null, lv).findViewById(id)).getText().toString();
    }

    /** Lets a scroll animation run to its end (as the frames drawn on a device do). */
    static void settle(View v) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            v.computeScroll();
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T next(Activity from) throws Exception {
        return GuideReadTest.start(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void homeButtonOpensNewAndHotTabsThatFilterByCategoryAndPage() throws Exception {
        String[] ck = GuideReadTest.register(GuideReadTest.uniq("ch"));
        String quiet = work(ck, "209", "冷门作品"), first = null;
        for (int i = 0; i < 10; i++) first = first == null ? work(ck, "209", "分页作品0") : work(ck, "209", "分页作品" + i);
        // a view makes the quiet one the hottest of the category
        for (int i = 0; i < 3; i++) GuideReadTest.api(null, "Mobq_opus", "opus", "id", quiet);

        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        main.findViewById(R.id.btn_fragment_home_topic).performClick();
        ActivityOpusChannel ch = next(main);
        assertEquals("记录", ((TextView) ch.findViewById(R.id.tv_top_common_title)).getText().toString());
        final ListView newest = tab(ch, 0).getRefreshableView(), hot = tab(ch, 1).getRefreshableView();
        try { waitFor(() -> data(newest).getCount() == 10 && data(hot).getCount() == 10); } catch (AssertionError e) { System.out.println("DBG " + data(newest).getCount() + " " + data(hot).getCount() + " " + toast()); throw e; }
        assertEquals("分页作品9", rowText(newest, 0, R.id.tv_guide_title));

        // filter both tabs by the category picked in the popup
        ch.findViewById(R.id.ll_opus_classify).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) pop.getContentView().findViewById(R.id.gv_opus_classify);
        int cell = 0;
        for (int i = 1; i < grid.getAdapter().getCount(); i++)
            if ("209".equals(GloableParams.opusClassifyWithAll.get(i - 1).getCate_id())) cell = i;
        grid.performItemClick(null, cell, cell);
        assertFalse(pop.isShowing());
        assertTrue(((TextView) ch.findViewById(R.id.tv_top_common_title)).getText().toString().startsWith("记录("));
        try { waitFor(() -> data(newest).getCount() == 10 && "分页作品9".equals(rowText(newest, 0, R.id.tv_guide_title))
                && "冷门作品".equals(rowText(hot, 0, R.id.tv_guide_title))); } catch (AssertionError e) { System.out.println("DBG " + cell+" "+data(newest).getCount() + " " + data(hot).getCount() + " " + toast()+" "+tab(ch,0).getState()+" "+tab(ch,0).getHeight()+" "+tab(ch,0).getScrollY()); throw e; }
        assertEquals(ck[0] == null ? "" : "0人气/0赞/0收藏/0评论", rowText(newest, 0, R.id.tv_guide_interact));

        // next page after the last row, then the end: pull-up turns off
        PullToRefreshListView ptr = tab(ch, 0);
        pull(ptr, true);
        waitFor(() -> data(newest).getCount() == 11);
        assertEquals("冷门作品", rowText(newest, 10, R.id.tv_guide_title));
        pull(ptr, true);
        waitFor(() -> ptr.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(11, data(newest).getCount());
        // a pull-down starts again from the first page
        pull(ptr, false);
        waitFor(() -> data(newest).getCount() == 10 && ptr.getMode() == PullToRefreshBase.Mode.BOTH);

        // a row opens its work with the list's type and category
        data(newest).getView(0, null, newest).performClick();
        Intent in = shadowOf(ch).getNextStartedActivity();
        assertEquals(ActivityOpusDetail.class.getName(), in.getComponent().getClassName());
        assertEquals("new", in.getStringExtra("opus_type"));
        assertEquals("209", in.getStringExtra("opus_cate"));
    }
}
