/*
 * Tests reading a published guide: the pager's pages, the screens its controls start and the
 * results they send back. It also covers the collected copy read while offline, the options menu,
 * and the messages for a missing guide, an unreachable server and no network. Guides are made
 * through the server route and then opened from search. A screen started for a result is built
 * from its recorded intent, and its result is handed back to the guide with receiveResult. The
 * pager's page count follows the guide: the cover, one page per step, a tips page only when tips
 * are set, and the last page.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;


import com.selbemex.pbean.PersonalCollectInfo;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityGuideMaterial;
import com.selbemex.view.ActivityGuideTabloid;
import com.selbemex.view.ActivityPersonal;
import com.selbemex.view.ActivityShowIM;
import com.selbemex.view.ActivityStepDescription;
import com.wowsai.crafter4Android.qz.R;

/** Reading a guide: cover, steps, tips, last page and the screens it opens; a collected guide from its saved copy. */
public class GuideReadTest extends GuideBaseTest {

    @Test
    public void readsCoverStepsTipsLastPageAndItsScreens() throws Exception {
        String author = uniq("rd");
        String[] ck = register(author);
        String subject = uniq("纸杯花篮");
        newGuide(ck, subject, "先画线再剪", "剪开纸杯", "向外翻折");
        ActivityGuideContent guide = openFromSearch(subject);
        ViewPager pager = loaded(guide);
        // Tracing the count: the cover, two steps, the tips page and the last page make 5.
        assertEquals(5, pager.getAdapter().getCount()); // cover, 2 steps, tips, last

        View cover = page(pager, 0);
        assertEquals(subject, text(cover, R.id.text_item_activity_guide_content_title));
        // The counts of a new guide: the single view from this opening, and zero for likes,
        // collects and comments.
        assertEquals("1人气 / 0赞 / 0收藏 / 0评论", text(cover, R.id.text_item_activity_guide_content_interaction));
        cover.findViewById(R.id.text_item_activity_guide_content_detail).performClick();
        // The cover's detail link starts a screen whose step-number field holds the summary
        // heading, not a step number.
        Activity desc = start(shadowOf(guide).getNextStartedActivity());
        assertEquals("教程简介", text(desc.getWindow().getDecorView(), R.id.tv_step_num));

        View step2 = page(pager, 2);
        assertEquals("向外翻折", text(step2, R.id.tv_guide_content_step_decription));
        // The step counter updates after the page change, so it is polled. Page 2 is step 2 of 2,
        // because page 0 is the cover.
        waitFor(() -> "2/2步骤".equals(text(guide.getWindow().getDecorView(), R.id.tv_guide_content_stepinfo)));
        step2.findViewById(R.id.tv_guide_content_step_decription).performClick();
        desc = start(shadowOf(guide).getNextStartedActivity());
        assertTrue(desc instanceof ActivityStepDescription);
        assertEquals("步骤2", text(desc.getWindow().getDecorView(), R.id.tv_step_num));
        assertEquals("向外翻折", text(desc.getWindow().getDecorView(), R.id.tv_step_description));

        // step photo full screen: swipe back to the first photo, back returns that step
        step2.findViewById(R.id.siv_guide_content_step).performClick();
        // The photo screen is started for a result, so it is read from the for-result record.
        Intent show = shadowOf(guide).getNextStartedActivityForResult().intent;
        ActivityShowIM im = start(show);
        ViewPager photos = (ViewPager) im.findViewById(R.id.pager_activity_show_im);
        // There are two photos, one per step, and the screen opens on the tapped step's photo,
        // index 1.
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(1, photos.getCurrentItem());
        photos.setCurrentItem(0);
        // Back sets a result for photo 0. Once that result reaches the guide, the pager is on page
        // 1, step 1, because each page is one past its photo index.
        im.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(guide).receiveResult(show, shadowOf(im).getResultCode(), shadowOf(im).getResultIntent());
        assertEquals(1, pager.getCurrentItem());

        View tips = page(pager, 3);
        assertEquals("先画线再剪", text(tips, R.id.text_guide_content_tips));
        View last = page(pager, 4);
        assertEquals(author, text(last, R.id.text_item_activity_guide_content_author));
        // The materials block on the last page is hidden in this guide.
        assertEquals(View.GONE, last.findViewById(R.id.rl_activity_guide_content_material).getVisibility());

        // jump to a step from the overview
        guide.findViewById(R.id.ll_guide_content_jump).performClick();
        Intent jump = shadowOf(guide).getNextStartedActivityForResult().intent;
        ActivityGuideTabloid tabloid = start(jump);
        AdapterView<?> grid = (AdapterView<?>) tabloid.findViewById(R.id.gv_guide_tabloid);
        // The overview grid has three cells. Tapping position 2 and handing back the result puts
        // the pager on page 2.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        shadowOf(guide).receiveResult(jump, shadowOf(tabloid).getResultCode(), shadowOf(tabloid).getResultIntent());
        assertEquals(2, pager.getCurrentItem());

        // tools and materials
        guide.findViewById(R.id.img_activity_guide_content_material).performClick();
        ActivityGuideMaterial material = start(shadowOf(guide).getNextStartedActivity());
        AdapterView<?> tools = (AdapterView<?>) material.findViewById(R.id.list_activity_guide_material_tools_ist);
        AdapterView<?> mats = (AdapterView<?>) material.findViewById(R.id.list_activity_guide_material_material_list);
        // The counts match the two tools and one material that newGuide saves.
        assertEquals(2, tools.getAdapter().getCount());
        assertEquals(1, mats.getAdapter().getCount());
        assertEquals("纸杯", text(mats.getAdapter().getView(0, null, mats), R.id.text_activity_guide_material_name));
    }

    @Test
    public void readsCollectedGuideFromItsSavedCopyOffline() throws Exception {
        String[] ack = register(uniq("au"));
        String subject = uniq("收纳盒");
        String id = newGuide(ack, subject, "", "折盒身", "粘底");
        String me = uniq("me");
        register(me);
        login(me, "123456");
        ActivityGuideContent guide = openFromSearch(subject);
        loaded(guide);
        // Collecting stores the guide's copy, which is read back below after a rename on the
        // server.
        guide.findViewById(R.id.cb_guide_content_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // the author renames it afterwards: the collected copy keeps what was read
        api(ack, "Mobq_handmade", "save", "hand_id", id, "subject", "改过的标题");

        // my home, collected guides tab, tap the guide
        final ActivityPersonal home = Robolectric.buildActivity(ActivityPersonal.class,
                new Intent(guide, ActivityPersonal.class)).setup().get();
        final ListView lv = (ListView) home.findViewById(R.id.lv_personal);
        // The user details must be loaded before the tab switch.
        waitFor(() -> GloableParams.userDetailedInfo != null);
        home.onSpecificContentSelect(1);
        int row = 0; // the guide's row, below the tab row and the list's title
        // The loop has no bound, so the collected guide's row must be in the list.
        while (!(lv.getItemAtPosition(row) instanceof PersonalCollectInfo
                && id.equals(((PersonalCollectInfo) lv.getItemAtPosition(row)).getHand_id()))) row++;
        lv.performItemClick(null, row, row);
        Intent open = shadowOf(home).getNextStartedActivity();
        // There is no active network from here on, so the guide opened next must come from the
        // saved copy.
        ConnectivityManager cm = (ConnectivityManager) guide.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityGuideContent saved = start(open);
        ViewPager pager = loaded(saved);
        // Four pages, not five: this guide has empty tips, so there is no tips page.
        assertEquals(4, pager.getAdapter().getCount());
        // The saved subject is shown, not the later rename.
        assertEquals(subject, text(page(pager, 0), R.id.text_item_activity_guide_content_title));
        // The collect box starts checked for a guide that was collected.
        assertTrue(((CheckBox) saved.findViewById(R.id.cb_guide_content_collect)).isChecked());
    }

    @Test
    public void menuOffersToClearImageCaches() throws Exception {
        String subject = uniq("缓存");
        newGuide(register(uniq("au")), subject, "", "一步");
        ActivityGuideContent guide = openFromSearch(subject);
        loaded(guide);
        RoboMenu menu = new RoboMenu(guide);
        // Both items are looked up after onCreateOptionsMenu fills the menu.
        assertTrue(guide.onCreateOptionsMenu(menu));
        assertEquals("清除内存缓存", menu.findItem(R.id.item_clear_memory_cache).getTitle().toString());
        assertEquals("清除磁盘缓存", menu.findItem(R.id.item_clear_disc_cache).getTitle().toString());
        // Each menu item must report that it was handled.
        assertTrue(guide.onOptionsItemSelected(menu.findItem(R.id.item_clear_memory_cache)));
        assertTrue(guide.onOptionsItemSelected(menu.findItem(R.id.item_clear_disc_cache)));
    }

    @Test
    public void missingGuideUnreachableServerAndOfflineShowMessages() throws Exception {
        // a guide the server doesn't have (deleted, or a draft of someone else): its message, no pages
        String[] ck = register(uniq("au"));
        // A guide that was only added, never saved with release, which the server treats as
        // missing.
        String draft = api(ck, "Mobq_handmade", "add", "subject", "草稿", "summary", "").getString("hand_id");
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityGuideContent.class)
                .putExtra("guideId", draft);
        ActivityGuideContent guide = Robolectric.buildActivity(ActivityGuideContent.class, in).setup().get();
        waitFor(() -> "教程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter());

        // the server can't be reached
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            GloableParams.PROXY_PORT = s.getLocalPort();
        }
        // A new screen on the same intent meets the closed port.
        Robolectric.buildActivity(ActivityGuideContent.class, in).setup();
        waitFor(() -> guide.getString(R.string.net_not_good).equals(ShadowToast.getTextOfLatestToast()));

        // no network and no saved copy: nothing is asked
        ConnectivityManager cm = (ConnectivityManager) guide.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ActivityGuideContent.class, in).setup();
        // Checked without waiting: with no active network, the message is shown during setup,
        // before any request.
        assertEquals(guide.getString(R.string.net_out), ShadowToast.getTextOfLatestToast());
    }
}
