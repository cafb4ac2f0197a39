/*
 * Robolectric tests of the event screen against a server seeded with users, works, votes and
 * events. Each test opens the screen through open with the extras the events list passes, then
 * reads page 0 of its pager (the brief and the join button) and page 1 (the entries) through tab.
 * The first test builds an ended event with eleven voted entries, the second a running event that
 * is joined by uploading a work, and the third an event with no entries. That third test ends by
 * setting GloableParams.PROXY_PORT to 1, after which the screen's brief request fails.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.selbemex.view.*;
import com.selbemex.view.ui.multicolumnlistview.MultiColumnListView;
import com.wowsai.crafter4Android.qz.R;

import standin.HomeSeed;
import standin.OpusSeed;

/** An event: its brief with the awarded works, its entries with paging, and joining it. */
public class OpusEventTest extends OpusBaseTest {
    /**
     * One day in milliseconds (86,400,000), used to place a new event's window from a day before
     * now to a day after.
     */
    static final long DAY = 24L * 3600 * 1000;

    /** As the events list's row opens it. */
    static ActivityEvent open(String id, String name) throws Exception {
        // activity_status is always 1 here, and name may be null when a test only needs the id.
        return start(intent(ActivityEvent.class).putExtra("activity_id", id).putExtra("activity_status", 1)
                .putExtra("activity_name", name));
    }

    /**
     * Page i of the screen's pager: 0 holds the brief and join button, 1 holds the entries.
     */
    static View tab(ActivityEvent ev, int i) throws Exception {
        return at((ViewPager) ev.findViewById(R.id.vp_opus), i);
    }

    /**
     * Seeds an event that runs from a day ago until a day from now, so it is open for joining when
     * the test starts.
     */
    static String newEvent(String name) {
        long now = System.currentTimeMillis();
        return HomeSeed.event(server, uniq(name), now - DAY, now + DAY);
    }

    @Test
    public void endedEventShowsAwardsAndItsEntriesPage() throws Exception {
        // The returned array identifies the author to addWork and api.
        String[] a = register(uniq("aw"));
        String ev = newEvent("毛线节");
        String[] e = new String[11];
        // Eleven entries, one more than the first page of ten, so a second page holds the
        // eleventh.
        for (int i = 0; i < 11; i++) e[i] = addWork(a, "c_id", ev, "technics_id", "208", "subject", "参赛" + i, "content", "毛线" + i);
        int[] voted = {7, 2, 5}; // e5 gets three votes, e2 two, e7 one
        // Round v uses a fresh voter who votes for voted[v..2]: round 0 votes e7, e2 and e5, round
        // 1 votes e2 and e5, round 2 votes e5 only.
        for (int v = 0; v < 3; v++) {
            String[] voter = register(uniq("vt"));
            for (int k = v; k < 3; k++) assertTrue(api(voter, "Mobq_opus", "votes", "opus_id", e[voted[k]]).getBooleanValue("status"));
        }
        // The event is ended only after the votes, so its brief shows the awards.
        OpusSeed.endEvent(server, ev);

        ActivityEvent event = open(ev, null);
        ListView brief = (ListView) tab(event, 0).findViewById(R.id.lv_event_breif);
        waitFor(() -> brief.getAdapter() != null && brief.getAdapter().getCount() == 3); // the awards' title and two rows
        assertTrue(title(event, R.id.tv_title).startsWith("毛线节"));
        // Row 0 is the awards' title and each later row holds two awards, so three awards fill row
        // 1 and the left half of row 2.
        View first = row(brief, 1), second = row(brief, 2);
        assertEquals("一等奖", text(first, R.id.tv_event_award_level_left));
        assertEquals("二等奖", text(first, R.id.tv_event_award_level_right));
        assertEquals("三等奖", text(second, R.id.tv_event_award_level_left));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.rl_event_awardopus_right).getVisibility());
        first.findViewById(R.id.siv_event_awardopus_left).performClick();
        // The work with the most votes is the first prize, and tapping it opens that work.
        assertEquals(e[5], shadowOf(event).getNextStartedActivity().getStringExtra("opus_id"));
        assertFalse(tab(event, 0).findViewById(R.id.iv_opus_up).isEnabled()); // over: no joining

        // the entries: a page of ten, then the rest at the bottom
        event.findViewById(R.id.rbt_fragment_event_opus_list).performClick();
        MultiColumnListView entries = (MultiColumnListView) tab(event, 1).findViewById(R.id.mulv_event_opus_list);
        // Children are awaited as well as the count, because the scroll below needs laid-out rows.
        waitFor(() -> entries.getCount() == 10 && entries.getChildCount() > 0);
        scrollToLoad(entries);
        waitFor(() -> entries.getCount() == 11);
        // An entry opened from the event carries the event's id as c_id.
        assertEquals(ev, tapFirst(event, entries).getStringExtra("c_id"));
    }

    @Test
    public void runningEventShowsPicturesAndJoinAddsAnEntry() throws Exception {
        String ev = event("春季手作大赛");
        ActivityEvent event = open(ev, "春季手作大赛");
        ListView brief = (ListView) tab(event, 0).findViewById(R.id.lv_event_breif);
        waitFor(() -> brief.getAdapter() != null && brief.getAdapter().getCount() == 2); // its two pictures, no awards yet
        View join = tab(event, 0).findViewById(R.id.iv_opus_up);
        // While the event runs, the join button is enabled.
        assertTrue(join.isEnabled());
        join.performClick();
        // With no one logged in, joining leads to the login screen.
        assertEquals(ActivityLogin.class.getName(), nextScreen(event));

        String me = uniq("jn");
        register(me);
        login(me, "123456");
        join.performClick();
        Intent cls = shadowOf(event).getNextStartedActivity();
        // Once logged in, joining goes to the category picker first.
        assertEquals(ActivityOpusClassify.class.getName(), cls.getComponent().getClassName());
        // the category picker passes its intent on with the category
        ActivityOpusUpload up = start(new Intent(cls).setClass(RuntimeEnvironment.getApplication(), ActivityOpusUpload.class)
                .putExtra("classify_id", "207"));
        OpusUploadTest.pick(up, false);
        OpusUploadTest.fill(up, "参赛杯垫", "为比赛做的");
        OpusUploadTest.done(up, true);
        // The server's entry list for the event has the newest entry first, so index 0 is the work
        // just uploaded.
        String mine = api(null, "Mobq_opus", "", "c_id", ev).getJSONArray("list").getJSONObject(0).getString("opus_id");
        assertEquals("参赛杯垫", detailAs(null, mine).getString("subject"));

        // the entries heard of it: the new one comes first
        event.findViewById(R.id.rbt_fragment_event_opus_list).performClick();
        MultiColumnListView entries = (MultiColumnListView) tab(event, 1).findViewById(R.id.mulv_event_opus_list);
        // tapFirst is repeated inside waitFor until the list has reloaded and its first row is the
        // new work.
        waitFor(() -> entries.getChildCount() > 0 && mine.equals(tapFirst(event, entries).getStringExtra("opus_id")));
    }

    @Test
    public void eventWithoutEntriesOffersJoiningAndAFailedBriefStopsLoading() throws Exception {
        String ev = newEvent("空活动");
        ActivityEvent event = open(ev, null);
        // With no entries, page 1 shows its empty view, and that view has its own join button.
        View empty = tab(event, 1).findViewById(R.id.rl_event_opus_list_empty);
        waitFor(() -> empty.isShown());
        View join = empty.findViewById(R.id.iv_event_opus_empty_up);
        assertTrue(join.isEnabled());
        join.performClick();
        assertEquals(ActivityLogin.class.getName(), nextScreen(event));

        GloableParams.PROXY_PORT = 1;
        ActivityEvent failed = open(ev, "空活动");
        View loading = tab(failed, 0).findViewById(R.id.rl_loading);
        // The failed brief still hides its loading view, and the page never gets a join button.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertNull(tab(failed, 0).findViewById(R.id.iv_opus_up));
    }
}
