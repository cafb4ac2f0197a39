/*
 * Runs the guide-creation wizard end to end under Robolectric, and holds static helpers that the
 * other create tests import. start builds and shows an activity, next reads the intent it
 * launched, and result hands a finished screen's result back to its caller, because Robolectric
 * only records started activities and does not run them. register, mediaStore and jpeg set up a
 * logged-in user and real image files, pickPhotos and gallery walk the album screens, and post and
 * get call the server with the app's session to check what the wizard saved. The single test fills
 * the pages in order and checks the server's draft after the steps page and the published guide at
 * the end.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.photoaibum.PhotoAlbumActivity;
import com.selbemex.view.*;
import com.wowsai.crafter4Android.qz.R;

/** The create-guide wizard, page by page, from the personal page's empty state to publishing. */
public class CreateGuideWizardTest extends AppTestBase {

    /**
     * setup() creates, starts, resumes and shows the activity, so its views are laid out before
     * the test taps them. The intent may be null for screens that need no extras.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Removes and returns the next intent recorded for a, so a second call for the same launch no
     * longer sees it.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Hands the result of the screen `to`, started by `from` with `sent`, back to `from`. */
    static void result(Activity from, Intent sent, Activity to) {
        // to must already have called setResult, for example through its confirm button, or the
        // code and data read from its shadow are the defaults.
        shadowOf(from).receiveResult(sent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    static void set(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers a fresh user through the login screen (registered = logged in); returns its nickname. */
    static String register(String prefix) throws Exception {
        // The nanoTime suffix below 10^9 keeps nicknames apart between runs, for example prefix cw
        // gives cw123456789. Repeats are unlikely but possible.
        String nick = prefix + (System.nanoTime() % 1000000000L);
        final Activity a = start(ActivityLogin.class, null);
        View v = a.getWindow().getDecorView();
        // The switch turns the login form into the registration form, whose nickname field is
        // filled below.
        v.findViewById(R.id.tv_login_switch).performClick();
        set(v, R.id.et_login_account, nick + "@mail.example");
        set(v, R.id.et_login_password, "123456");
        set(v, R.id.et_login_nickname, nick);
        v.findViewById(R.id.bt_login_submit).performClick();
        // Polls until the login screen finishes, which the test takes as the end of registration
        // and the start of the session.
        waitFor(() -> a.isFinishing());
        return nick;
    }

    /** Adds photos to the media store (album = top folder, e.g. DCIM) as real JPEG files; returns their paths. */
    static String[] mediaStore(String folder, String... names) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        String[] paths = new String[names.length];
        // Each name gets its own media row. The row is inserted and then queried to learn the file
        // path the store assigned under folder, and a JPEG is written to that path.
        for (int i = 0; i < names.length; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, names[i] + ".jpg");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            v.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
            Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), null, null, null, null);
            c.moveToFirst();
            // Widths grow by 8 pixels per photo (640, 648, 656, …) at a height of 480, so no two
            // files are identical.
            paths[i] = write(new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA))), 640 + i * 8, 480);
            c.close();
        }
        return paths;
    }

    /** A real JPEG file of the given size in the app's cache dir. */
    static String jpeg(String name, int w, int h) throws Exception {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg"), w, h);
    }

    static String write(File f, int w, int h) throws Exception {
        // Missing parent folders are created first, so the image writer has a directory to write
        // into.
        f.getParentFile().mkdirs();
        // An all-black RGB image of w by h pixels, encoded as JPEG.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getAbsolutePath();
    }

    /** Picks photos of the first album the way a user does and returns the album screen's result. */
    static Intent pickPhotos(Intent albumIntent, int... positions) throws Exception {
        PhotoAlbumActivity album = start(PhotoAlbumActivity.class, albumIntent);
        // Opens the first album (null name), taps the positions and confirms. The assertion fails
        // if nothing was picked and the album stayed open.
        assertNotNull(CreatePickersTest.confirm(album, CreatePickersTest.open(album, null, positions)));
        // The album's own result carries the picked paths under imagePathes, ready to be passed to
        // the screen that launched it.
        return shadowOf(album).getResultIntent();
    }

    /** The wizard page holding this view (a material/tools page: with this title). */
    static View page(ActivityCreateGuide a, int id, String title) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_cguide);
        // Only the pager's attached children are searched, so the wanted page must be one the
        // ViewPager has already created.
        for (int i = 0; i < vp.getChildCount(); i++) {
            View v = vp.getChildAt(i);
            // The materials and tools pages share one layout, so the id matches both and only the
            // title text tells them apart. A null title accepts the first page that holds the id.
            if (v.findViewById(id) != null && (title == null || title.equals(text(v, R.id.tv_cguide_items_title)))) return v;
        }
        throw new AssertionError("no page with " + title);
    }

    static PopupWindow popup() {
        // The latest popup window shown in the application. It is null before any popup appears.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the category with this name, then waits until the list changes or the picker ends. */
    static void clickRow(final Activity a, String label) throws Exception {
        final ListView l = (ListView) a.findViewById(R.id.lv_classify);
        // Rows may load later, so this waits for the label first. Item 0 is remembered so the wait
        // after the click ends when a new level has replaced the rows or when the pick has
        // finished the screen.
        waitFor(() -> rowOf(l, label) >= 0);
        final Object first = l.getAdapter().getItem(0);
        l.performItemClick(null, rowOf(l, label), 0);
        waitFor(() -> a.isFinishing() || l.getAdapter().getItem(0) != first);
    }

    static int rowOf(ListView l, String label) {
        // Each row view is built with getView and its text compared, so rows count even when they
        // are off screen. Returns the first match, or -1.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (label.equals(((TextView) l.getAdapter().getView(i, null, l)).getText().toString())) return i;
        return -1;
    }

    /** A finger down on the view, moved to the middle of the target (or not), lifted. */
    static void touch(ViewGroup list, View on, View to) {
        int[] l = new int[2], v = new int[2];
        list.getLocationInWindow(l);
        on.getLocationInWindow(v);
        // Both positions are relative to list: the window offsets are subtracted and half of on's
        // size is added, which gives on's centre.
        float x = v[0] - l[0] + on.getWidth() / 2f, y = v[1] - l[1] + on.getHeight() / 2f, y2 = y;
        // With a target, the gesture ends at the target's vertical centre. Without one, y2 stays
        // equal to y and the gesture is a tap in place.
        if (to != null) {
            to.getLocationInWindow(v);
            y2 = v[1] - l[1] + to.getHeight() / 2f;
        }
        long t = SystemClock.uptimeMillis();
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Four events 50 ms apart: down at the start, a move halfway, a move at the end, and up at
        // the end. For example, y 150 and y2 50 give moves at 100 and 50. x never changes, so only
        // vertical drags are made.
        for (int i = 0; i < 4; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, acts[i], x, i == 0 ? y : i == 1 ? (y + y2) / 2 : y2, 0));
        // Runs the queued main-looper tasks, so a drop or removal that the list posted takes
        // effect before the test looks at it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Calls a route with the app's session (form POST); "k", "v", ... */
    static String post(String route, String... kv) {
        HashMap<String, String> m = new HashMap<String, String>();
        // Keys and values are read in pairs. An odd count throws on the last key, because kv[i +
        // 1] is out of bounds.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        // Uses the app's HTTP client so the request carries the same session as the app.
        return HttpClientAdapter.getInstanceClient().sendRequestByPost("http://www.handcraft.example/index.php?" + route, m);
    }

    static String get(String route) {
        return HttpClientAdapter.getInstanceClient().sendRequestByGet("http://www.handcraft.example/index.php?" + route);
    }

    /** Publishes n small guides of the session user (prefix1..n); returns their ids. */
    static String[] publish(String prefix, int n) {
        String[] ids = new String[n];
        for (int i = 0; i < n; i++) {
            // add creates the guide and returns JSON whose hand_id identifies it. save then gives
            // it one step and a category list with release set to yes. The guides are titled
            // prefix1 to prefixn.
            ids[i] = JSON.parseObject(post("m=Mobq_handmade&a=add", "subject", prefix + (i + 1), "summary", "s")).getString("hand_id");
            post("m=Mobq_handmade&a=save", "hand_id", ids[i], "step", "[{\"pic\":\"p\",\"content\":\"c\"}]",
                    "gcate_3", "[\"2\"]", "release", "yes");
        }
        return ids;
    }

    /** The photo screen the popup's gallery button opens, with these photos picked. */
    static void gallery(Activity from, int... photos) throws Exception {
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.bt_cguide_gallery).performClick();
        Intent album = next(from);
        // Answers the album launch with RESULT_OK and the result that pickPhotos got from the real
        // album screen, so the wizard receives exactly what that screen produced.
        shadowOf(from).receiveResult(album, Activity.RESULT_OK, pickPhotos(album, photos));
    }

    @Test
    public void createsSavesAndPublishesGuide() throws Exception {
        register("cw");
        mediaStore("DCIM", "cw1", "cw2");
        final ActivityPersonal me = start(ActivityPersonal.class, null);
        // Waits for the empty-state button, which the test expects a fresh user with no guides to
        // see.
        waitFor(() -> me.findViewById(R.id.btn_personal_empty).isShown());
        me.findViewById(R.id.btn_personal_empty).performClick();
        // The wizard starts with the intent the personal page launched, so any extras that page
        // set reach the wizard.
        final ActivityCreateGuide w = start(ActivityCreateGuide.class, next(me));
        final ViewPager vp = (ViewPager) w.findViewById(R.id.vp_cguide);
        View next = w.findViewById(R.id.ib_next), root = w.getWindow().getDecorView();
        // page 0 (saving it creates the draft), then materials and tools
        set(root, R.id.et_cguide_title, "纸杯小花");
        set(root, R.id.et_cguide_brief, "用纸杯做一朵花");
        // null stands for page 0, whose fields are filled above. Each array holds a page title, an
        // item name and an amount. After each page Next is tapped, and the loop waits for the
        // pager to move by exactly one (0 to 1, then 1 to 2, then 2 to 3).
        for (String[] it : new String[][]{null, {"需要的材料", "纸杯", "2个"}, {"需要的工具", "剪刀", "1把"}}) {
            if (it != null) {
                View p = page(w, R.id.tv_cguide_items_title, it[0]);
                set(p, R.id.et_cguide_item_name, it[1]);
                set(p, R.id.et_cguide_item_num, it[2]);
                p.findViewById(R.id.bt_cguide_item_add).performClick();
                // One add puts exactly one row into that page's list.
                assertEquals(1, ((ListView) p.findViewById(R.id.lv_cguide_items)).getAdapter().getCount());
            }
            final int at = vp.getCurrentItem();
            next.performClick();
            waitFor(() -> vp.getCurrentItem() == at + 1);
        }
        // Leaving page 0 created the draft, so the session user's draft list now contains the
        // title.
        assertTrue(get("m=Mobq_User&a=draft").contains("纸杯小花"));
        // page 3: steps from two album photos, a step's text, a step's photo replaced
        View steps = page(w, R.id.dslv_cguide_steps, null);
        steps.findViewById(R.id.bt_cguide_addstep).performClick();
        // Album photos 0 and 1 each become a step, so the list waits for two rows.
        gallery(w, 0, 1);
        final ListView dslv = (ListView) steps.findViewById(R.id.dslv_cguide_steps);
        waitFor(() -> dslv.getChildCount() == 2);
        // Tapping the first step's description opens the description screen. Its top-right button
        // sets the result, which is handed back and must then show in the row.
        dslv.getChildAt(0).findViewById(R.id.tv_cguide_step_des).performClick();
        Intent descIntent = next(w);
        Activity desc = start(ActivityCGStepDesc.class, descIntent);
        set(desc.getWindow().getDecorView(), R.id.et_cguide_step_desc, "剪开纸杯");
        desc.findViewById(R.id.top_text_right).performClick();
        result(w, descIntent, desc);
        waitFor(() -> "剪开纸杯".equals(text(dslv.getChildAt(0), R.id.tv_cguide_step_des)));
        // Tapping the second step's photo opens the photo screen, whose change button must open
        // the album in single mode.
        dslv.getChildAt(1).findViewById(R.id.siv_cguide_step_pic).performClick();
        Intent picIntent = next(w);
        final Activity pic = start(ActivityCGStepPic.class, picIntent);
        pic.findViewById(R.id.bt_cguide_step_pic_change).performClick();
        Intent album2 = next(pic);
        assertTrue(album2.getBooleanExtra("isSingle", false));
        shadowOf(pic).receiveResult(album2, Activity.RESULT_OK, pickPhotos(album2, 0));
        // After album photo 0 is delivered, the photo screen finishes by itself. Its small_url is
        // the address the saved step must then hold.
        waitFor(() -> pic.isFinishing());
        result(w, picIntent, pic);
        String newPic = shadowOf(pic).getResultIntent().getStringExtra("small_url");
        // edit mode: move the second step up, delete the (now) second one, back to normal mode
        final TextView edit = (TextView) steps.findViewById(R.id.bt_cguide_editstep);
        edit.performClick();
        waitFor(() -> "完成".equals(edit.getText().toString()));
        // Dragging the second row's handle to the first row's centre moves the replaced-photo step
        // to the top.
        touch(dslv, dslv.getChildAt(1).findViewById(R.id.drag_handle), dslv.getChildAt(0));
        // Then the new second row, the step with the typed text, is removed.
        touch(dslv, dslv.getChildAt(1).findViewById(R.id.click_remove), null);
        edit.performClick();
        waitFor(() -> "编辑步骤".equals(edit.getText().toString()));
        next.performClick();
        waitFor(() -> vp.getCurrentItem() == 4);
        String draft = get("m=Mobq_handmade&a=edit&id=" + w.guideId);
        // One step remains, with the replaced photo and empty content. This shows that the move,
        // the removal and the photo change all reached the server when page 3 was left.
        assertTrue(draft, draft.contains("\"step\":[{\"pic\":\"" + newPic + "\",\"content\":\"\"}]"));
        // page 4: cover, category (level 1, then level 2), difficulty, time, tips; publish
        View pub = page(w, R.id.bt_cguide_publish, null);
        pub.findViewById(R.id.bt_cguide_upcover).performClick();
        gallery(w, 1);
        // The cover upload ends later, so this polls until the saved guide's host_pic is an http
        // address.
        waitFor(() -> get("m=Mobq_handmade&a=edit&id=" + w.guideId).contains("\"host_pic\":\"http"));
        pub.findViewById(R.id.rl_cguide_publish_classify).performClick();
        Intent classifyIntent = next(w);
        final Activity classify = start(ActivityClassify.class, classifyIntent);
        // The first click replaces the rows with level two, and the second finishes the picker.
        clickRow(classify, "纸艺");
        clickRow(classify, "折纸");
        result(w, classifyIntent, classify);
        // The page shows both chosen names joined by -->.
        assertEquals("纸艺-->折纸", text(pub, R.id.tv_cguide_classify_content));
        // The third difficulty icon, which the published guide must store as difficulty 3.
        pub.findViewById(R.id.iv_cguide_classify_diffcut_sign3).performClick();
        set(pub, R.id.et_cguide_publish_coastime, "1小时");
        set(pub, R.id.et_cguide_tips, "小心剪刀");
        pub.findViewById(R.id.bt_cguide_publish).performClick();
        waitFor(() -> w.isFinishing());
        Intent mine = next(w);
        // Publishing finishes the wizard and opens the personal page with type 0.
        assertEquals(ActivityPersonal.class.getName(), mine.getComponent().getClassName());
        assertEquals(0, mine.getIntExtra("type", -1));
        assertTrue(get("m=Mobq_data&a=course_list&pid=cate&id=21&type=new").contains("纸杯小花"));
        String guide = get("m=Mobq_course&id=" + w.guideId);
        assertTrue(guide, guide.contains("\"difficulty\":\"3\"") && guide.contains("1小时") && guide.contains("小心剪刀"));
    }
}
