/*
 * Opens the feed screen from the main menu, after server data is set up, and checks what its three
 * tabs show and where each row leads. Helpers find a tab's list inside the pager, click a view or
 * a span in a row's text, and read a string extra from the activity that the click starts, through
 * Robolectric's shadow. The first test covers the everyone tab: its rows, its next page, a refresh
 * that gets no answer, and login being required for the next tab. The second test covers the
 * friends tab's empty state and its end, and the @me tab clearing its unread count on the app and
 * on the server.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.view.*;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.RefreshListView;
import com.wowsai.crafter4Android.qz.R;

/** The activity feed: everyone's, friends' and @me tabs; rows open their guide, work, user or event. */
public class FeedTest extends OpusBaseTest {

    /**
     * Builds the main screen, taps its feed menu entry and returns the screen that this tap
     * started.
     */
    static ActivityActivity fromMenu() throws Exception {
        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        main.findViewById(R.id.rl_menu_activity).performClick();
        return next(main);
    }

    static RefreshListView tab(ActivityActivity a, int i) throws Exception {
        return (RefreshListView) at((ViewPager) a.findViewById(R.id.vp_activity_activity), i)
                .findViewById(i == 2 ? R.id.slv_fragment_activity_tome : R.id.slv_fragment_activity);
    }

    /** Clicks a view; returns the named extra of the screen it starts. */
    static String opens(ActivityActivity a, View clicked, String extra) {
        // getNextStartedActivity consumes what it returns, so each call reads only the start
        // caused by this click. If the click started nothing, it returns null and the next call
        // throws.
        clicked.performClick();
        return shadowOf(a).getNextStartedActivity().getStringExtra(extra);
    }

    /** Taps a link inside a row's text; returns the named extra of the screen it starts. */
    static String tapLink(ActivityActivity a, View row, int which, String extra) {
        // which indexes the array that getSpans returns; an index past its end throws. On a follow
        // row, index 0 opens the follower, as the first test checks.
        TextView tv = (TextView) row.findViewById(R.id.tv_activity_name);
        ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[which].onClick(tv);
        return shadowOf(a).getNextStartedActivity().getStringExtra(extra);
    }

    /**
     * This is the first picture of a row, the view whose click opens that row's guide or work.
     */
    static View pic(ListView lv, int i) {
        return row(lv, i).findViewById(R.id.siv_activity_pics_one);
    }

    @Test
    public void everyonesFeedRowsOpenTheirGuideWorkUserOrEventAndPage() throws Exception {
        String name = uniq("fd"), ev = event("春季手作大赛");
        String[] f = register(name);
        // The works are posted oldest first. Later items, such as the entry, the guide and the
        // follow, sit above them in the feed.
        String[] w = new String[9];
        for (int i = 0; i < 9; i++) w[i] = work(f, "208", "动态作品" + i);
        String entry = addWork(f, "c_id", ev, "technics_id", "208", "subject", "参赛", "content", "参赛");
        String guide = newGuide(f, uniq("动态教程"), "", "一步");
        String xname = uniq("fx"), x = uid(register(xname));
        // This follow is the newest item, so it becomes row 0.
        api(f, "Mobq_course", "add_guan", "user_id", x, "act", "1");

        ActivityActivity feed = fromMenu();
        assertEquals("全部动态", title(feed, R.id.tv_top_common_title));
        RefreshListView ptr = tab(feed, 0);
        ListView lv = ptr.getRefreshableView();
        waitFor(() -> data(lv).getCount() == 10);
        // newest first: the follow, the guide, the event entry, the works
        View follow = row(lv, 0);
        assertEquals(name + " 关注了 " + xname, text(follow, R.id.tv_activity_name));
        // The first child of the user container is the followed user, while the avatar and the
        // first name link open the follower.
        assertEquals(x, opens(feed, ((ViewGroup) follow.findViewById(R.id.ll_user_container)).getChildAt(0), "userId"));
        assertEquals(uid(f), opens(feed, follow.findViewById(R.id.siv_activity_header), "userId"));
        assertEquals(uid(f), tapLink(feed, follow, 0, "userId"));
        assertEquals(guide, opens(feed, pic(lv, 1), "guideId"));
        assertEquals(entry, opens(feed, pic(lv, 2), "opus_id"));
        // Row 3 is the newest plain work, w[8]. Each row after it is one work older.
        assertEquals(w[8], opens(feed, pic(lv, 3), "opus_id"));

        // older rows after the last one shown; no answer: the rows stay
        pull(ptr, true);
        waitFor(() -> data(lv).getCount() == 20);
        // Tracing from w[8] at row 3 and going one work older per row gives w[1] at row 10 of the
        // two loaded pages.
        assertEquals(w[1], opens(feed, pic(lv, 10), "opus_id"));
        // With the port set to 1, the next refresh gets no answer. The pull view must still return
        // to RESET, and the twenty rows must stay.
        GloableParams.PROXY_PORT = 1;
        pull(ptr, false);
        waitFor(() -> ptr.getState() == PullToRefreshBase.State.RESET);
        assertEquals(20, data(lv).getCount());

        // the other tabs need a login
        ((ViewPager) feed.findViewById(R.id.vp_activity_activity)).setCurrentItem(1);
        assertEquals("好友动态", title(feed, R.id.tv_top_common_title));
        // The friends tab, opened while logged out, starts the login screen.
        assertEquals(ActivityLogin.class.getName(), nextScreen(feed));
    }

    @Test
    public void friendsFeedEndsAndAtMeClearsItsUnreadCount() throws Exception {
        String me = uniq("fv");
        String[] v = register(me), o = register(uniq("fo"));
        String mine = work(v, "208", "我的作品"), theirs = work(o, "208", "别人的作品");
        api(o, "Mobq_opus", "laud", "opus_id", mine, "act", "1"); // @me: a like of my work
        api(o, "Mobq_course", "add_guan", "user_id", uid(v), "act", "1"); // @me: a new fan
        login(me, "123456");
        // Login reads the unread @me count. It is 2, from the like and the follow above.
        assertEquals(2, GloableParams.noReadCountMe);

        ActivityActivity feed = fromMenu();
        RadioButton callMe = (RadioButton) feed.findViewById(R.id.rbtn_activity_call_me);
        // The @me button shows the unread count in brackets.
        assertEquals("@我的(2)", callMe.getText().toString());
        // friends: nobody followed yet, then one; its end
        feed.findViewById(R.id.rbtn_activity_friend).performClick();
        RefreshListView friends = tab(feed, 1);
        ListView fl = friends.getRefreshableView();
        // The empty text is read only after the refresh settles and the empty view is actually
        // shown.
        waitFor(() -> friends.getState() == PullToRefreshBase.State.RESET && fl.getEmptyView() != null && fl.getEmptyView().isShown());
        assertEquals("好友还没有动态", ((TextView) fl.getEmptyView()).getText().toString());
        api(v, "Mobq_course", "add_guan", "user_id", uid(o), "act", "1");
        pull(friends, false);
        waitFor(() -> data(fl).getCount() == 2); // their follow of me and their work
        assertEquals(theirs, opens(feed, pic(fl, 1), "opus_id"));
        // A pull for older rows at the end adds nothing, and the list switches to PULL_FROM_START
        // only.
        pull(friends, true);
        waitFor(() -> friends.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(2, data(fl).getCount());

        // @me: read, its count clears; rows open the fan and the liked work
        callMe.performClick();
        // Opening the @me tab marks it read, so the global count drops to 0 and the bracket leaves
        // the label.
        ListView ml = tab(feed, 2).getRefreshableView();
        waitFor(() -> data(ml).getCount() == 2);
        assertEquals(0, GloableParams.noReadCountMe);
        assertEquals("@我的", callMe.getText().toString());
        assertEquals("关注了你", rowText(ml, 0, R.id.tv_me_message_last));
        // Item positions are one past row indexes: position 1 is row 0, the new fan, and position
        // 2 is row 1, the like of the work.
        ml.performItemClick(null, 1, 0);
        assertEquals(uid(o), shadowOf(feed).getNextStartedActivity().getStringExtra("userId"));
        ml.performItemClick(null, 2, 0);
        assertEquals(mine, shadowOf(feed).getNextStartedActivity().getStringExtra("opus_id"));
        // The server's count is cleared as well, not only the app's global.
        assertEquals(0, api(v, "Mobq_member", "myinfo").getIntValue("new_countme"));
    }
}
