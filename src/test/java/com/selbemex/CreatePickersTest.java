/*
 * Tests the album picker and the work-category screen, and provides open and confirm, which
 * CreateGuideWizardTest.pickPhotos uses. open taps an album, starts the photo grid from the intent
 * the album recorded, and taps grid cells. confirm presses the grid's OK button and passes that
 * result back to the album, whose own result then carries the paths. The first test checks the
 * nine-photo cap, single mode and an empty pick. The second goes from the personal page's empty
 * works tab to the upload screen and checks when the category screen closes.
 */
package com.selbemex;

import static com.selbemex.CreateGuideWizardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selbemex.photoaibum.PhotoActivity;
import com.selbemex.photoaibum.PhotoAlbumActivity;
import com.selbemex.view.*;
import com.wowsai.crafter4Android.qz.R;

/** The photo album (albums from the media store, up to nine photos or one, their paths returned); a work's category. */
public class CreatePickersTest extends AppTestBase {

    /** Opens the album named so (null: the first) and taps the photos at these positions; returns the photo screen. */
    static PhotoActivity open(PhotoAlbumActivity album, String name, int... taps) throws Exception {
        final ListView albums = (ListView) album.findViewById(R.id.lv_photoalbum);
        waitFor(() -> at(albums, name) >= 0);
        albums.performItemClick(null, at(albums, name), 0);
        // The photo grid is started by hand from the intent the album recorded.
        PhotoActivity photos = start(PhotoActivity.class, shadowOf(album).getNextStartedActivity());
        final GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
        waitFor(() -> grid.getChildCount() > 0);
        for (int p : taps) {
            // Only laid-out cells exist as children, so each position is scrolled into view first.
            // Cells are found by a tag equal to their position, and the click passes that position
            // as both the position and the id.
            grid.smoothScrollToPosition(p);
            waitFor(() -> grid.findViewWithTag(p) != null);
            grid.performItemClick(grid.findViewWithTag(p), p, p);
        }
        return photos;
    }

    static int at(ListView albums, String name) {
        for (int i = 0; i < albums.getAdapter().getCount(); i++)
            if (name == null || name.equals(text(albums.getAdapter().getView(i, null, albums), R.id.tv_photoalbum_name))) return i;
        return -1;
    }

    /** Confirms on the photo screen and hands its result back to the album; returns the album's result paths. */
    static ArrayList<String> confirm(PhotoAlbumActivity album, PhotoActivity photos) {
        photos.findViewById(R.id.btn_sure).performClick();
        // The album launched the photo screen for a result, so that recorded intent is the one
        // this result answers.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent,
                shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // Returns null when the album did not finish, as happens after an empty pick.
        return album.isFinishing() ? shadowOf(album).getResultIntent().getStringArrayListExtra("imagePathes") : null;
    }

    @Test
    public void picksUpToNineOrOnePhotoAndReturnsPaths() throws Exception {
        String[] dcim = mediaStore("DCIM", "a0", "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9");
        String[] pics = mediaStore("Pictures", "b0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class);
        PhotoAlbumActivity album = start(PhotoAlbumActivity.class, i);
        // Ten taps on DCIM: the tenth is refused with a toast, and the counter stays at 9.
        PhotoActivity photos = open(album, "DCIM", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals("一次最多上传9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("9", text(photos.getWindow().getDecorView(), R.id.tv_album_total_select));
        ArrayList<String> nine = confirm(album, photos);
        assertEquals(9, nine.size());
        // The paths must be among those mediaStore created. containsAll ignores order.
        assertTrue(Arrays.asList(dcim).containsAll(nine));
        // one only: a second tap replaces the first
        album = start(PhotoAlbumActivity.class, new Intent(i).putExtra("isSingle", true));
        photos = open(album, "Pictures", 0);
        // Pictures holds a single photo, so the single-mode pick returns exactly its path.
        assertEquals(Arrays.asList(pics), confirm(album, photos));
        album = start(PhotoAlbumActivity.class, new Intent(i).putExtra("isSingle", true));
        // Two taps in single mode leave one path, because the second tap replaces the first.
        photos = open(album, "DCIM", 3, 5);
        ArrayList<String> one = confirm(album, photos);
        assertEquals(1, one.size());
        assertTrue(Arrays.asList(dcim).contains(one.get(0)));
        // nothing picked: the album stays open
        album = start(PhotoAlbumActivity.class, i);
        assertNull(confirm(album, open(album, "DCIM")));
    }

    /** A work's category, from the personal page's empty works tab, goes to the upload screen. */
    @Test
    public void categoryGoesToTheUploadScreen() throws Exception {
        register("co");
        final ActivityPersonal me = start(ActivityPersonal.class, null);
        waitFor(() -> me.findViewById(R.id.ll_me_navi_fans) != null && me.findViewById(R.id.btn_personal_empty) != null);
        // This navigation item turns the personal page to the works tab, whose empty-state button
        // leads to the category screen.
        me.findViewById(R.id.rl_menu_navi).findViewById(R.id.ll_me_navi_fans).performClick();
        waitFor(() -> me.findViewById(R.id.btn_personal_empty).isShown());
        me.findViewById(R.id.btn_personal_empty).performClick();
        Intent in = next(me);
        assertEquals(ActivityOpusClassify.class.getName(), in.getComponent().getClassName());
        final Activity classify = start(ActivityOpusClassify.class, in);
        final ListView l = (ListView) classify.findViewById(android.R.id.list);
        waitFor(() -> l.getAdapter().getCount() > 0);
        int at = -1;
        // The last matching row wins. If no row matches, at stays -1 and the click lands on no
        // row.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if ("好心情".equals(text(l.getAdapter().getView(i, null, l), R.id.tv_opus_classify_name))) at = i;
        l.performItemClick(null, at, at);
        Intent upload = next(classify);
        assertEquals(ActivityOpusUpload.class.getName(), upload.getComponent().getClassName());
        // The chosen category's id travels as a string extra, and is_from_guide must be false.
        assertEquals("121", upload.getStringExtra("classify_id"));
        assertFalse(upload.getBooleanExtra("is_from_guide", true));
        // A cancelled upload keeps the category screen open. A successful one finishes it.
        shadowOf(classify).receiveResult(upload, Activity.RESULT_CANCELED, null);
        assertFalse(classify.isFinishing());
        shadowOf(classify).receiveResult(upload, Activity.RESULT_OK, new Intent());
        assertTrue(classify.isFinishing());
    }
}
