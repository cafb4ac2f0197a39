package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.selbemex.net.HttpClientAdapter;
import com.selbemex.photoaibum.PhotoActivity;
import com.selbemex.photoaibum.PhotoAlbumActivity;
import com.selbemex.view.ActivityCGStepDesc;
import com.selbemex.view.ActivityCGStepPic;
import com.selbemex.view.ActivityClassify;
import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.ActivityLogin;
import com.selbemex.view.ActivityPersonal;
import com.wowsai.crafter4Android.qz.R;

/** The create-guide wizard, page by page, from the personal page's empty state to publishing. */
public class CreateGuideWizardTest extends AppTestBase {

    /** Registers a fresh user through the login screen (registered = logged in); returns its nickname. */
    static String register(String prefix) throws Exception {
        String nick = prefix + (System.nanoTime() % 1000000000L);
        final Activity a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        a.findViewById(R.id.tv_login_switch).performClick();
        ((EditText) a.findViewById(R.id.et_login_account)).setText(nick + "@mail.example");
        ((EditText) a.findViewById(R.id.et_login_password)).setText("123456");
        ((EditText) a.findViewById(R.id.et_login_nickname)).setText(nick);
        a.findViewById(R.id.bt_login_submit).performClick();
        waitFor(() -> a.isFinishing());
        return nick;
    }

    /** Adds photos to the media store (album = top folder, e.g. DCIM) as real JPEG files; returns their paths. */
    static String[] mediaStore(String folder, String... names) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, names[i] + ".jpg");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            v.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
            Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), null, null, null, null);
            c.moveToFirst();
            File f = new File(paths[i] = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
            c.close();
            write(f, 640 + i * 8, 480);
        }
        return paths;
    }

    /** A real JPEG file of the given size in the app's cache dir. */
    static String jpeg(String name, int w, int h) throws Exception {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg"), w, h);
    }

    static String write(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        b.getGraphics().fillRect(0, 0, w / 2, h / 2);
        ImageIO.write(b, "jpg", f);
        return f.getAbsolutePath();
    }

    /** Picks photos of the first album the way a user does and returns the album screen's result. */
    static Intent pickPhotos(Intent albumIntent, int... positions) throws Exception {
        final PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
        final ListView albums = (ListView) album.findViewById(R.id.lv_photoalbum);
        waitFor(() -> albums.getAdapter().getCount() > 0);
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        Intent photoIntent = shadowOf(album).getNextStartedActivity();
        final PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, photoIntent).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) photos.findViewById(R.id.photo_gridview);
        waitFor(() -> grid.getChildCount() > 0);
        for (int p : positions) grid.performItemClick(grid.findViewWithTag(p), p, p);
        photos.findViewById(R.id.btn_sure).performClick();
        shadowOf(album).receiveResult(photoIntent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertTrue(album.isFinishing());
        return shadowOf(album).getResultIntent();
    }

    static View page(ActivityCreateGuide a, int id, String title) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_cguide);
        for (int i = 0; i < vp.getChildCount(); i++) {
            View v = vp.getChildAt(i), t = v.findViewById(R.id.tv_cguide_items_title);
            if (v.findViewById(id) != null && (title == null || title.equals(((TextView) t).getText().toString()))) return v;
        }
        throw new AssertionError("no page with " + title);
    }

    static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the row showing this text in the screen's list, then waits until the list changes or the screen ends. */
    static void clickRow(final Activity a, String label) throws Exception {
        final ListView l = (ListView) a.findViewById(R.id.lv_classify);
        waitFor(() -> rowOf(l, label) >= 0);
        final Object first = l.getAdapter().getItem(0);
        int i = rowOf(l, label);
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        waitFor(() -> a.isFinishing() || l.getAdapter().getItem(0) != first);
    }

    static int rowOf(ListView l, String label) {
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (label.equals(((TextView) l.getAdapter().getView(i, null, l)).getText().toString())) return i;
        return -1;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger down on the view, moved to the middle of the target (or not), lifted. */
    static void touch(ViewGroup list, View on, View to) {
        int[] l = new int[2], v = new int[2];
        list.getLocationInWindow(l);
        on.getLocationInWindow(v);
        float x = v[0] - l[0] + on.getWidth() / 2f, y = v[1] - l[1] + on.getHeight() / 2f, y2 = y;
        if (to != null) {
            to.getLocationInWindow(v);
            y2 = v[1] - l[1] + to.getHeight() / 2f;
        }
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, (y + y2) / 2, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, x, y2, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Calls a route with the app's session (form POST); "k", "v", ... */
    static String post(String route, String... kv) {
        java.util.HashMap<String, String> m = new java.util.HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return HttpClientAdapter.getInstanceClient().sendRequestByPost("http://www.handcraft.example/index.php?" + route, m);
    }

    /** Publishes n small guides of the session user (prefix1..n); returns their ids. */
    static String[] publish(String prefix, int n) {
        String[] ids = new String[n];
        for (int i = 0; i < n; i++) {
            ids[i] = com.alibaba.fastjson.JSON.parseObject(post("m=Mobq_handmade&a=add", "subject", prefix + (i + 1),
                    "summary", "s")).getString("hand_id");
            post("m=Mobq_handmade&a=save", "hand_id", ids[i], "step", "[{\"pic\":\"p\",\"content\":\"c\"}]",
                    "gcate_3", "[\"2\"]", "release", "yes");
        }
        return ids;
    }

    static String get(String route) {
        return HttpClientAdapter.getInstanceClient().sendRequestByGet("http://www.handcraft.example/index.php?" + route);
    }

    @Test
    public void createsSavesAndPublishesGuide() throws Exception {
        register("cw");
        mediaStore("DCIM", "cw1", "cw2");
        final ActivityPersonal me = Robolectric.buildActivity(ActivityPersonal.class).setup().get();
        waitFor(() -> me.findViewById(R.id.btn_personal_empty) != null && me.findViewById(R.id.btn_personal_empty).isShown());
        me.findViewById(R.id.btn_personal_empty).performClick();
        final ActivityCreateGuide w = Robolectric.buildActivity(ActivityCreateGuide.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        final ViewPager vp = (ViewPager) w.findViewById(R.id.vp_cguide);
        View next = w.findViewById(R.id.ib_next);
        // page 0: title and brief
        ((EditText) w.findViewById(R.id.et_cguide_title)).setText("纸杯小花");
        ((EditText) w.findViewById(R.id.et_cguide_brief)).setText("用纸杯做一朵花");
        next.performClick();
        waitFor(() -> vp.getCurrentItem() == 1);
        assertTrue(get("m=Mobq_User&a=draft"), get("m=Mobq_User&a=draft").contains("纸杯小花"));
        // pages 1 and 2: materials and tools, name and amount
        for (String[] it : new String[][]{{"需要的材料", "纸杯", "2个"}, {"需要的工具", "剪刀", "1把"}}) {
            View p = page(w, R.id.tv_cguide_items_title, it[0]);
            ((EditText) p.findViewById(R.id.et_cguide_item_name)).setText(it[1]);
            ((EditText) p.findViewById(R.id.et_cguide_item_num)).setText(it[2]);
            p.findViewById(R.id.bt_cguide_item_add).performClick();
            assertEquals(1, ((ListView) p.findViewById(R.id.lv_cguide_items)).getAdapter().getCount());
            final int at = vp.getCurrentItem();
            next.performClick();
            waitFor(() -> vp.getCurrentItem() == at + 1);
        }
        // page 3: steps from two album photos
        View steps = page(w, R.id.dslv_cguide_steps, null);
        steps.findViewById(R.id.bt_cguide_addstep).performClick();
        waitFor(() -> popup() != null
                && popup().isShowing());
        popup().getContentView().findViewById(R.id.bt_cguide_gallery).performClick();
        Intent albumIntent = shadowOf(w).getNextStartedActivity();
        shadowOf(w).receiveResult(albumIntent, Activity.RESULT_OK, pickPhotos(albumIntent, 0, 1));
        final ListView dslv = (ListView) steps.findViewById(R.id.dslv_cguide_steps);
        waitFor(() -> dslv.getChildCount() == 2);
        // a step's text
        dslv.getChildAt(0).findViewById(R.id.tv_cguide_step_des).performClick();
        Intent descIntent = shadowOf(w).getNextStartedActivity();
        Activity desc = Robolectric.buildActivity(ActivityCGStepDesc.class, descIntent).setup().get();
        ((EditText) desc.findViewById(R.id.et_cguide_step_desc)).setText("剪开纸杯");
        desc.findViewById(R.id.top_text_right).performClick();
        shadowOf(w).receiveResult(descIntent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        waitFor(() -> "剪开纸杯".equals(text(dslv.getChildAt(0), R.id.tv_cguide_step_des)));
        // replace the second step's photo
        dslv.getChildAt(1).findViewById(R.id.siv_cguide_step_pic).performClick();
        Intent picIntent = shadowOf(w).getNextStartedActivity();
        final Activity pic = Robolectric.buildActivity(ActivityCGStepPic.class, picIntent).setup().get();
        pic.findViewById(R.id.bt_cguide_step_pic_change).performClick();
        Intent album2 = shadowOf(pic).getNextStartedActivity();
        assertTrue(album2.getBooleanExtra("isSingle", false));
        shadowOf(pic).receiveResult(album2, Activity.RESULT_OK, pickPhotos(album2, 0));
        waitFor(() -> pic.isFinishing());
        shadowOf(w).receiveResult(picIntent, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
        String newPic = shadowOf(pic).getResultIntent().getStringExtra("small_url");
        assertTrue(newPic, newPic.startsWith("http://127.0.0.1"));
        // edit mode: move the second step up, delete the (now) second one, back to normal mode
        View edit = steps.findViewById(R.id.bt_cguide_editstep);
        edit.performClick();
        waitFor(() -> "完成".equals(((TextView) edit).getText().toString()));
        touch(dslv, dslv.getChildAt(1).findViewById(R.id.drag_handle), dslv.getChildAt(0));
        touch(dslv, dslv.getChildAt(1).findViewById(R.id.click_remove), null);
        edit.performClick();
        waitFor(() -> "编辑步骤".equals(((TextView) edit).getText().toString()));
        assertEquals(1, dslv.getAdapter().getCount());
        next.performClick();
        waitFor(() -> vp.getCurrentItem() == 4);
        String draft = get("m=Mobq_handmade&a=edit&id=" + w.guideId);
        assertTrue(draft, draft.contains("\"step\":[{\"pic\":\"" + newPic + "\",\"content\":\"\"}]"));
        // page 4: cover, category (level 1, then level 2), difficulty, time, tips; publish
        View pub = page(w, R.id.bt_cguide_publish, null);
        pub.findViewById(R.id.bt_cguide_upcover).performClick();
        popup().getContentView().findViewById(R.id.bt_cguide_gallery).performClick();
        Intent coverAlbum = shadowOf(w).getNextStartedActivity();
        shadowOf(w).receiveResult(coverAlbum, Activity.RESULT_OK, pickPhotos(coverAlbum, 1));
        waitFor(() -> get("m=Mobq_handmade&a=edit&id=" + w.guideId).contains("\"host_pic\":\"http"));
        pub.findViewById(R.id.rl_cguide_publish_classify).performClick();
        Intent classifyIntent = shadowOf(w).getNextStartedActivity();
        final Activity classify = Robolectric.buildActivity(ActivityClassify.class, classifyIntent).setup().get();
        clickRow(classify, "纸艺");
        clickRow(classify, "折纸");
        assertTrue(classify.isFinishing());
        shadowOf(w).receiveResult(classifyIntent, shadowOf(classify).getResultCode(), shadowOf(classify).getResultIntent());
        assertEquals("纸艺-->折纸", text(pub, R.id.tv_cguide_classify_content));
        pub.findViewById(R.id.iv_cguide_classify_diffcut_sign3).performClick();
        ((EditText) pub.findViewById(R.id.et_cguide_publish_coastime)).setText("1小时");
        ((EditText) pub.findViewById(R.id.et_cguide_tips)).setText("小心剪刀");
        pub.findViewById(R.id.bt_cguide_publish).performClick();
        waitFor(() -> w.isFinishing());
        Intent mine = shadowOf(w).getNextStartedActivity();
        assertEquals(ActivityPersonal.class.getName(), mine.getComponent().getClassName());
        assertEquals(0, mine.getIntExtra("type", -1));
        assertTrue(get("m=Mobq_User&a=course").contains("纸杯小花"));
        String cate = get("m=Mobq_data&a=course_list&pid=cate&id=21&type=new");
        assertTrue(cate, cate.contains("纸杯小花"));
        String guide = get("m=Mobq_course&id=" + w.guideId);
        assertTrue(guide, guide.contains("\"difficulty\":\"3\"") && guide.contains("1小时") && guide.contains("小心剪刀"));
    }
}
