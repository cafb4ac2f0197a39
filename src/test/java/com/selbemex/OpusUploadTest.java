/*
 * Robolectric tests that upload a work and edit one's own work. The static helpers pick, fill and
 * done each drive one step of the upload screen and are shared with the other tests. pick answers
 * either the album or the camera intent with a JPEG written to disk, and for the camera path it
 * registers MediaScanner under the media authority first. The first test goes from the channel
 * through the category picker and checks the validation toasts in order. The second test uploads
 * from the camera, edits the work from the personal page after a swipe, replaces its picture, and
 * finally loses the session by clearing cookies.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.photoaibum.PhotoAlbumActivity;
import com.selbemex.view.*;
import com.selbemex.view.ui.SlideView;
import com.wowsai.crafter4Android.qz.R;

/** Uploading a work (category, picture from the album or camera, title, description) and editing one's own. */
public class OpusUploadTest extends OpusBaseTest {

    /** The device's media scanner, which a camera intent's file output passes through (apps targeting below R). */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call with a bundle that holds arg as a file URI under EXTRA_STREAM,
         * whatever the method.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        /**
         * Returning true makes the provider usable. The remaining methods are inert: no rows, no
         * type, nothing inserted, deleted or updated.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks a picture in the upload screen: from the album, or from the camera writing the file it was given. */
    static void pick(ActivityOpusUpload up, boolean camera) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card
        // The provider is registered only for the camera path, because the album path never writes
        // through it.
        if (camera) Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        while (shadowOf(up).getNextStartedActivityForResult() != null) ; // what other screens started before
        up.findViewById(R.id.img_opus_upload).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(camera ? R.id.bt_cguide_camera : R.id.bt_cguide_gallery).performClick();
        // For the camera the result intent stays empty. For the album it carries the chosen path
        // under imagePathes.
        Intent asked = shadowOf(up).getNextStartedActivityForResult().intent, result = new Intent();
        File f;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // The picture is written to the exact path the screen gave the camera through
            // EXTRA_OUTPUT.
            f = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        } else {
            assertEquals(PhotoAlbumActivity.class.getName(), asked.getComponent().getClassName());
            assertTrue(asked.getBooleanExtra("isSingle", false));
            // The album path uses a fresh temporary file in the app's cache directory.
            f = File.createTempFile("pick", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
            ArrayList<String> paths = new ArrayList<>();
            paths.add(f.getAbsolutePath());
            result.putStringArrayListExtra("imagePathes", paths);
        }
        // In both cases an 800×600 JPEG is written before the result is delivered, so the screen
        // can decode a real file.
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(jpeg(800, 600));
        }
        // The RESULT_OK answer is delivered to the very intent the screen asked with.
        shadowOf(up).receiveResult(asked, Activity.RESULT_OK, result);
    }

    /**
     * Passing "" clears a field, which the tests use to leave the title empty.
     */
    static void fill(Activity up, String title, String content) {
        ((EditText) up.findViewById(R.id.et_opus_title)).setText(title);
        ((EditText) up.findViewById(R.id.et_opus_content)).setText(content);
    }

    /**
     * When closes is false the method returns at once, so the caller can read the validation
     * toast.
     */
    static void done(ActivityOpusUpload up, boolean closes) throws Exception {
        up.findViewById(R.id.top_text_right).performClick();
        if (closes) waitFor(() -> up.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picture as the start does
    public void uploadsThroughCategoryAndAlbumAndTheChannelShowsIt() throws Exception {
        String me = uniq("up");
        register(me);
        login(me, "123456");
        // Tab 0 of the channel is its newest list, and it must have rows before the upload starts.
        ActivityOpusChannel ch = Robolectric.buildActivity(ActivityOpusChannel.class).setup().get();
        ListView newest = OpusChannelTest.tab(ch, 0).getRefreshableView();
        waitFor(() -> data(newest).getCount() > 0);
        ch.findViewById(R.id.iv_opus_up).performClick();
        ActivityOpusClassify cls = next(ch);
        ListView cates = (ListView) cls.findViewById(android.R.id.list);
        waitFor(() -> cates.getAdapter().getCount() > 0);
        for (int i = 0; i < cates.getAdapter().getCount(); i++)
            if ("好心情".equals(rowText(cates, i, R.id.tv_opus_classify_name))) cates.performItemClick(null, i, i);
        Intent toUpload = shadowOf(cls).getNextStartedActivityForResult().intent;
        // The picker sends that category on to the upload screen as classify_id "121".
        assertEquals("121", toUpload.getStringExtra("classify_id"));
        ActivityOpusUpload up = start(toUpload);
        assertEquals("说心情", title(up, R.id.tv_top_common_title));
        // This category hides the title field, so only a picture and a description are required.
        assertEquals(View.GONE, up.findViewById(R.id.ll_opus_title_frame).getVisibility());

        // nothing picked yet, then no description: each is asked for
        done(up, false);
        // Checks run in order: the picture first, then the description.
        assertEquals("请选择图片。", toast());
        pick(up, false);
        done(up, false);
        assertEquals("描述不能为空。", toast());
        String text = uniq("晴天心情");
        // The title is left empty, which is allowed because its field is hidden.
        fill(up, "", text);
        done(up, true);
        assertEquals("上传成功", toast());
        // The upload screen reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        // Passing that result back to the category picker closes it too.
        shadowOf(cls).receiveResult(toUpload, Activity.RESULT_OK, null);
        assertTrue(cls.isFinishing());
        // the channel heard of it and shows it first
        waitFor(() -> text.equals(rowText(newest, 0, R.id.tv_guide_title)));
        assertEquals(me, rowText(newest, 0, R.id.tv_guide_creater));
    }

    @Test
    public void cameraUploadNeedsTitleAndEditChangesOwnWork() throws Exception {
        String me = uniq("ed");
        register(me);
        login(me, "123456");
        // as the category picker passes it on
        ActivityOpusUpload up = start(intent(ActivityOpusUpload.class).putExtra("is_from_guide", false).putExtra("classify_id", "203"));
        assertEquals("晒作品", title(up, R.id.tv_top_common_title));
        pick(up, true);
        fill(up, "", "相机拍的");
        // With the title field shown for this category, an empty title is refused even when a
        // description is present.
        done(up, false);
        assertEquals("作品名不能为空。", toast());
        fill(up, "拍的杯垫", "相机拍的");
        done(up, true);

        // one's own page lists it; its edit opens the upload screen on it
        ActivityPersonal home = Robolectric.buildActivity(ActivityPersonal.class).setup().get();
        ListView lv = (ListView) home.findViewById(R.id.lv_personal);
        // The personal screen needs the user's details before its works list can be selected.
        waitFor(() -> GloableParams.userDetailedInfo != null);
        // Content 2 is the list of works: row 1 holds the new work.
        home.onSpecificContentSelect(2);
        assertEquals("相机拍的", rowText(lv, 1, R.id.tv_personal_course_title));
        // a slow swipe to the left, two pixels a move, opens the row's buttons
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        for (int i = 0; shown == null && i < lv.getChildCount(); i++) if (lv.getChildAt(i) instanceof SlideView) shown = lv.getChildAt(i);
        // The touch starts 10 px inside the list's right edge, halfway down the first row that is
        // a SlideView.
        int x = lv.getWidth() - 10, y = shown.getTop() + shown.getHeight() / 2;
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Thirty moves, 16 ms apart, each 2 px further left, reach 60 px left of the start.
        for (int i = 1; i <= 30; i++) lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, x - 2 * i, y, 0));
        // A positive scrollX means the row slid open to show its buttons.
        assertTrue(shown.getScrollX() > 0);
        row(lv, 1).findViewById(R.id.modify).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("opus_is_edit", false));
        // The current picture is kept, to check later whether an edit replaced it.
        String id = edit.getStringExtra("opus_id"), pic = detailAs(null, id).getString("host_pic");
        ActivityOpusUpload ed = start(edit);
        // The edit screen opens with the work's current title filled in.
        assertEquals("拍的杯垫", title(ed, R.id.et_opus_title));
        fill(ed, "新杯垫", "改过的描述");
        done(ed, true);
        assertEquals("修改成功", toast());
        JSONObject w = detailAs(null, id);
        assertEquals("新杯垫", w.getString("subject"));
        assertEquals("改过的描述", w.getString("content"));
        // With no new picture picked, the edit keeps the old one.
        assertEquals(pic, w.getString("host_pic"));
        // an edit with a new picture replaces it
        ActivityOpusUpload ed2 = start(edit);
        pick(ed2, false);
        done(ed2, true);
        assertNotEquals(pic, detailAs(null, id).getString("host_pic"));

        // the session gone at the server: the upload asks to log in again
        HttpClientAdapter.clearCookieStore();
        ActivityOpusUpload lost = start(edit);
        while (shadowOf(lost).getNextStartedActivity() != null) ;
        done(lost, false);
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        assertEquals(ActivityLogin.class.getName(), nextScreen(lost));
        // The screen stays open, so the user can retry after logging in.
        assertFalse(lost.isFinishing());
    }
}
