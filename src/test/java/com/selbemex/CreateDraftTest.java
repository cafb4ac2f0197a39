/*
 * Checks guide drafts against the server the base class points the app at. guide builds a guide
 * for the logged-in user through the add, save and upload routes, and publishes it if asked.
 * wizard waits for a screen to start the creation wizard and checks that it opened at the publish
 * page. The tests leave the wizard midway, resume and publish a draft from the drafts list, and
 * edit a published guide through the wizard's step marks. Each result is checked by reading the
 * server's routes.
 */
package com.selbemex;

import static com.selbemex.CreateGuideListsTest.*;
import static com.selbemex.CreateGuideWizardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.*;
import com.wowsai.crafter4Android.qz.R;

/** Leaving the wizard midway, resuming a draft from the drafts list, editing a published guide. */
public class CreateDraftTest extends AppTestBase {

    /** A guide of the session user with every part (a draft: but the time it takes); returns its id. */
    static String guide(String subject, boolean release) throws Exception {
        // The add route answers with JSON holding hand_id, and every later call is keyed on it.
        String id = JSON.parseObject(post("m=Mobq_handmade&a=add", "subject", subject, "summary", "简介")).getString("hand_id");
        // made_time is left empty unless release is true, which gives a draft every part except
        // the time it takes.
        post("m=Mobq_handmade&a=save", "hand_id", id, "material", "[{\"name\":\"毛线\",\"num\":\"1团\"}]",
                "tools", "[{\"name\":\"钩针\",\"num\":\"1根\"}]", "step", "[{\"pic\":\"p1\",\"content\":\"起针\"}]",
                "gcate_3", "[\"3\",\"31\"]", "difficulty", "2", "made_time", release ? "3小时" : "");
        // Uploads the bytes of the file jpeg returns for a 300x200 cover, with an empty progress
        // callback.
        HttpClientAdapter.getInstanceClient().uploadImage(Files.readAllBytes(Paths.get(jpeg("cover", 300, 200))), "c.jpg",
                "http://www.handcraft.example/index.php?m=Mobq_handmade&a=upload",
                new HashMap<String, String>(Collections.singletonMap("hand_id", id)), n -> { });
        // Publishing is a separate save with release=yes, made after the cover upload.
        if (release) post("m=Mobq_handmade&a=save", "hand_id", id, "release", "yes");
        return id;
    }

    /** The wizard the screen opens once the guide's data has come (at the publish page). */
    static ActivityCreateGuide wizard(final Activity from) throws Exception {
        // The wizard starts only after the guide's data has come, so the test polls for the
        // started intent first.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        ActivityCreateGuide w = start(ActivityCreateGuide.class, next(from));
        assertEquals(4, ((ViewPager) w.findViewById(R.id.vp_cguide)).getCurrentItem());
        return w;
    }

    @Test
    public void leavingMidwayKeepsTheDraft() throws Exception {
        register("cl");
        final ActivityCreateGuide w = start(ActivityCreateGuide.class, null);
        final ViewPager vp = (ViewPager) w.findViewById(R.id.vp_cguide);
        set(w.getWindow().getDecorView(), R.id.et_cguide_title, "半途的教程");
        set(w.getWindow().getDecorView(), R.id.et_cguide_brief, "还没写完");
        w.findViewById(R.id.ib_next).performClick();
        waitFor(() -> vp.getCurrentItem() == 1);
        // Answers No first, which must leave the wizard open, then Yes, which must finish it; the
        // dialog text is checked both times.
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Both the down and the up event are dispatched so the activity sees a whole back
            // press.
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("是否退出创建(草稿箱可继续编辑)", shadowOf(d).getMessage().toString());
            d.getButton(answer).performClick();
            // Idling the main looper lets the button's handler run before isFinishing is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(answer == DialogInterface.BUTTON_POSITIVE, w.isFinishing());
        }
        mine();
        // Reads the drafts route directly to confirm the half-written title was saved.
        assertTrue(get("m=Mobq_User&a=draft").contains("半途的教程"));
    }

    @Test
    public void resumesDraftFromDraftsListAndPublishes() throws Exception {
        register("cr");
        String id = guide("草稿围巾", false);
        ActivityPersonal me = mine();
        more((ListView) me.findViewById(R.id.lv_personal)).performClick();
        Intent drafts = next(me);
        // personal_more_type 6 is the drafts list here; the published list uses 0.
        assertEquals(6, drafts.getIntExtra("personal_more_type", -1));
        Activity list = start(ActivityPersonalViewMoreList.class, drafts);
        final ListView lv = (ListView) list.findViewById(android.R.id.list);
        waitFor(() -> rows(lv) == 1);
        lv.performItemClick(null, 1, 1);
        final ActivityCreateGuide w = wizard(list);
        View pub = page(w, R.id.bt_cguide_publish, null);
        // The category row must show the names for the gcate_3 ids that guide saved.
        assertEquals("编织-->毛线", text(pub, R.id.tv_cguide_classify_content));
        set(pub, R.id.et_cguide_publish_coastime, "两个晚上");
        pub.findViewById(R.id.bt_cguide_publish).performClick();
        waitFor(() -> w.isFinishing());
        // After publishing, the guide leaves the drafts and its course page shows the new time and
        // the saved step.
        assertFalse(get("m=Mobq_User&a=draft").contains("草稿围巾"));
        String g = get("m=Mobq_course&id=" + id);
        assertTrue(g, g.contains("两个晚上") && g.contains("起针"));
    }

    @Test
    public void editsPublishedGuide() throws Exception {
        register("ce");
        String id = guide("旧标题", true);
        ActivityPersonal me = mine();
        ListView pl = (ListView) me.findViewById(R.id.lv_personal);
        // Rows are built fresh through getView, and every visible modify button is clicked; this
        // new user has one guide, so the wizard opens for it.
        for (int i = 0; i < pl.getAdapter().getCount(); i++) {
            View v = pl.getAdapter().getView(i, null, pl), modify = v == null ? null : v.findViewById(R.id.modify);
            if (modify != null && modify.getVisibility() == View.VISIBLE) modify.performClick();
        }
        final ActivityCreateGuide w = wizard(me);
        final ViewPager vp = (ViewPager) w.findViewById(R.id.vp_cguide);
        set(page(w, R.id.bt_cguide_publish, null), R.id.et_cguide_tips, "新的小贴士");
        // the step marks: back to the title page, then straight to publishing (saving the title)
        ViewGroup marks = (ViewGroup) ((ViewGroup) w.findViewById(R.id.mll_space)).getChildAt(2);
        // Mark 0 goes to the title page and mark 4 to the publish page, matching the pager indices
        // waited on below.
        marks.getChildAt(0).performClick();
        waitFor(() -> vp.getCurrentItem() == 0);
        // The wizard was filled from the published guide, so the old title shows before it is
        // changed.
        assertEquals("旧标题", text(w.getWindow().getDecorView(), R.id.et_cguide_title));
        set(w.getWindow().getDecorView(), R.id.et_cguide_title, "新标题");
        marks.getChildAt(4).performClick();
        waitFor(() -> vp.getCurrentItem() == 4);
        page(w, R.id.bt_cguide_publish, null).findViewById(R.id.bt_cguide_publish).performClick();
        waitFor(() -> w.isFinishing());
        String g = get("m=Mobq_course&id=" + id);
        // 3小时 came from guide's release save, so the edit must keep fields it did not touch.
        assertTrue(g, g.contains("新标题") && g.contains("新的小贴士") && g.contains("3小时"));
    }
}
