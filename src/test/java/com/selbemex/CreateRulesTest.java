/*
 * Checks the wizard's refusals and its handling of failures, using the helpers of
 * CreateGuideWizardTest. toSteps registers a user and walks pages 0 to 2, checking on each that
 * Next stays disabled until the page is complete, and leaves the wizard on the steps page.
 * addSteps gives the steps page chosen file paths as if the album had returned them. Scanner
 * stands in as the media-store provider for the camera path. The tests cover the one-step minimum
 * and unfinished editing, the category picker's back key and a tree passed back in, and uploads
 * that fail for lack of a connection or of a session.
 */
package com.selbemex;

import static com.selbemex.CreateGuideWizardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.ActivityClassify;
import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.ActivityLogin;
import com.wowsai.crafter4Android.qz.R;

/** The wizard's rules: Next refused while a page is incomplete, the last step stays, the category picker, failed uploads. */
public class CreateRulesTest extends AppTestBase {

    /** A new guide with title, materials and tools, at its steps page; Next checked on each page. */
    static ActivityCreateGuide toSteps(String prefix) throws Exception {
        register(prefix);
        final ActivityCreateGuide w = start(ActivityCreateGuide.class, null);
        final ViewPager vp = (ViewPager) w.findViewById(R.id.vp_cguide);
        View next = w.findViewById(R.id.ib_next), root = w.getWindow().getDecorView();
        // title needs 2 characters and a brief
        String[][] tries = {{"纸", "简介"}, {"纸船", ""}, {"纸船", "简介"}};
        for (String[] t : tries) {
            set(root, R.id.et_cguide_title, t[0]);
            set(root, R.id.et_cguide_brief, t[1]);
            // t == tries[2] compares identity, so it is true only for the third pair. The first
            // pair has a one-character title and the second an empty brief, and both must leave
            // Next disabled.
            assertEquals(t == tries[2], next.isEnabled());
        }
        for (String title : new String[]{null, "需要的材料", "需要的工具"}) {
            // one material/tool: name and amount, or refused
            if (title != null) {
                View p = page(w, R.id.tv_cguide_items_title, title);
                // The first add, with an empty amount, is refused and Next stays disabled. The
                // second add, with 1张, succeeds. The latest toast afterwards is still the refusal,
                // so the successful add shows no other toast.
                for (String num : new String[]{"", "1张"}) {
                    assertFalse(next.isEnabled());
                    set(p, R.id.et_cguide_item_name, "纸");
                    set(p, R.id.et_cguide_item_num, num);
                    p.findViewById(R.id.bt_cguide_item_add).performClick();
                }
                assertEquals("请填写名称和用量", ShadowToast.getTextOfLatestToast());
                assertTrue(next.isEnabled());
            }
            final int at = vp.getCurrentItem();
            next.performClick();
            waitFor(() -> vp.getCurrentItem() == at + 1);
        }
        // The steps page starts with no step, so Next is disabled.
        assertFalse(next.isEnabled());
        return w;
    }

    /** The steps page's gallery button, with these files coming back from the album. */
    static void addSteps(ActivityCreateGuide w, String... paths) throws Exception {
        View p = page(w, R.id.dslv_cguide_steps, null);
        // Uses the top add button while it is shown, otherwise the bottom one.
        p.findViewById(p.findViewById(R.id.bt_cguide_addstep).isShown() ? R.id.bt_cguide_addstep : R.id.bt_cguide_addstep_bottom).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.bt_cguide_gallery).performClick();
        // The album screen is not run. Its launch is answered directly with a result that carries
        // the paths under imagePathes.
        shadowOf(w).receiveResult(next(w), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imagePathes", new ArrayList<String>(Arrays.asList(paths))));
    }

    /** The device's media scanner, which the system asks about the camera's output file: it keeps the file's path. */
    public static class Scanner extends ContentProvider {
        /**
         * Returns a bundle whose EXTRA_STREAM is a file URI for the path passed as arg. The other
         * operations return null or 0.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void nextRefusedWhileIncompleteAndLastStepStays() throws Exception {
        final ActivityCreateGuide w = toSteps("cs");
        final ViewPager vp = (ViewPager) w.findViewById(R.id.vp_cguide);
        View steps = page(w, R.id.dslv_cguide_steps, null);
        final ListView dslv = (ListView) steps.findViewById(R.id.dslv_cguide_steps);
        // the only step from the camera (a device with an SD card)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Scanner.class, MediaStore.AUTHORITY);
        steps.findViewById(R.id.bt_cguide_addstep).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.bt_cguide_camera).performClick();
        Intent camera = next(w);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 400x300 JPEG at the path in EXTRA_OUTPUT, so the photo exists when the camera
        // returns with no data.
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
        shadowOf(w).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> dslv.getChildCount() == 1);
        final TextView edit = (TextView) steps.findViewById(R.id.bt_cguide_editstep);
        edit.performClick();
        waitFor(() -> "完成".equals(edit.getText().toString()));
        // Removing the only step is refused with a toast, and the step stays.
        touch(dslv, dslv.getChildAt(0).findViewById(R.id.click_remove), null);
        assertEquals("教程至少有一个步骤~亲", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dslv.getAdapter().getCount());
        // While edit mode is on, Next is refused with a toast, and the back button also leaves the
        // pager on page 3.
        w.findViewById(R.id.ib_next).performClick();
        assertEquals("请先完成正在编辑的步骤", ShadowToast.getTextOfLatestToast());
        w.findViewById(R.id.ib_last).performClick();
        assertEquals(3, vp.getCurrentItem());
        edit.performClick();
        waitFor(() -> "编辑步骤".equals(edit.getText().toString()));
        w.findViewById(R.id.ib_next).performClick();
        waitFor(() -> vp.getCurrentItem() == 4);
        // publishing refused while cover, category, difficulty or time is missing
        page(w, R.id.bt_cguide_publish, null).findViewById(R.id.bt_cguide_publish).performClick();
        assertEquals("信息还不完整~亲", ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
        assertTrue(get("m=Mobq_User&a=draft").contains("纸船"));
    }

    @Test
    public void categoryPickerBackOnlyLevelOneAndCachedTree() throws Exception {
        // No guideClassifyInfo is passed, so the picker has to load its categories.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityClassify.class).putExtra("guideId", "1");
        Activity c = start(ActivityClassify.class, i);
        ListView l = (ListView) c.findViewById(R.id.lv_classify);
        clickRow(c, "编织");
        // This level-one category has two children, and the only-level-one button is shown.
        assertEquals(2, l.getAdapter().getCount());
        assertTrue(rowOf(l, "毛线") >= 0 && c.findViewById(R.id.tv_classify_only_one).isShown());
        // Back at level two returns to level one instead of closing the screen.
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(rowOf(l, "纸艺") >= 0 && !c.isFinishing());
        clickRow(c, "编织");
        // Choosing level one only sets isSelect, a level-one id and no level-two id.
        c.findViewById(R.id.tv_classify_only_one).performClick();
        Intent picked = shadowOf(c).getResultIntent();
        assertTrue(picked.getBooleanExtra("isSelect", false));
        assertEquals("3", picked.getStringExtra("classifyOneId"));
        assertNull(picked.getStringExtra("classifyTwoId"));
        // the tree handed back comes in again: shown at once; back leaves without a choice
        c = start(ActivityClassify.class, new Intent(i).putExtra("guideClassifyInfo", picked.getSerializableExtra("guideClassifyInfo")));
        assertEquals(4, ((ListView) c.findViewById(R.id.lv_classify)).getAdapter().getCount());
        // Back at level one finishes the screen with isSelect false.
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.isFinishing());
        assertFalse(shadowOf(c).getResultIntent().getBooleanExtra("isSelect", true));
    }

    @Test
    public void failedUploadsAddNothing() throws Exception {
        final ActivityCreateGuide w = toSteps("cf");
        final ListView dslv = (ListView) page(w, R.id.dslv_cguide_steps, null).findViewById(R.id.dslv_cguide_steps);
        // no connection: an error, nothing added, the upload dialog closed
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        GloableParams.PROXY_PORT = closed.getLocalPort();
        closed.close();
        addSteps(w, jpeg("one", 400, 300));
        // Waits until both the error toast has shown and the upload dialog has closed.
        waitFor(() -> "出错了亲~".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        // The server's port is restored before the next request.
        GloableParams.PROXY_PORT = server.port();
        assertEquals(0, dslv.getAdapter().getCount());
        assertFalse(w.findViewById(R.id.ib_next).isEnabled());
        // the server refuses: the session is gone, so the login screen opens
        HttpClientAdapter.clearCookieStore();
        addSteps(w, jpeg("two", 400, 300));
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals(ActivityLogin.class.getName(), next(w).getComponent().getClassName());
        assertEquals(0, dslv.getAdapter().getCount());
    }
}
