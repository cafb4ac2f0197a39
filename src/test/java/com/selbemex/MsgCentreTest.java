/*
 * Builds message traffic with a second HTTP client, logs the app user in and opens
 * ActivityNotificaiton from the main menu. It then checks the three tabs: the unread counts in
 * their labels, ten rows per page, and the next page loading on a pull up. It also checks that
 * opening the comment and reply pages zeroes the unread counts both in the app and on the server.
 * The helpers reach the activity's private pages array and the pull-to-refresh widget's private
 * listener by reflection, and MsgDialogTest reuses them.
 */
package com.selbemex;

import static com.selbemex.MsgPushTest.call;
import static com.selbemex.MsgPushTest.register;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.view.ActivityNotificaiton;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.page.BasePage;
import com.selbemex.view.ui.RefreshListView;
import com.wowsai.crafter4Android.qz.R;

/** The message centre: letters, comments and replies, paged; reading them clears the unread counts. */
public class MsgCentreTest extends AppTestBase {

    /**
     * Reads a private field declared on c, which may be a superclass of o's class, as with
     * PullToRefreshBase below.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Rows of the list's own adapter (without the pull-to-refresh header/footer). */
    static int rows(ListView lv) {
        // Once headers or footers are added, ListView wraps its adapter in a HeaderViewListAdapter
        // whose count includes them, so the wrapped adapter is counted instead.
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    static RefreshListView list(ActivityNotificaiton centre, int page) throws Exception {
        // Indexes 0, 1 and 2 are the letters, comments and replies pages, the same order the tests
        // use.
        return (RefreshListView) ((BasePage[]) field(centre, ActivityNotificaiton.class, "pages"))[page].getContentView();
    }

    /** The user pulls the list up past its end (what the widget then calls). */
    @SuppressWarnings("unchecked")
    static void pullUp(RefreshListView lv) throws Exception {
        ((PullToRefreshBase.OnRefreshListener2<ListView>) field(lv, PullToRefreshBase.class, "mOnRefreshListener2"))
                .onPullUpToRefresh(lv);
    }

    /** Logs in and opens the message centre from the main screen's menu. */
    static ActivityNotificaiton openCentre(String name) throws Exception {
        // Must come before the main activity is built, so that the menu entry opens the message
        // centre rather than the log-in screen.
        login(name, "123456");
        Activity main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        main.findViewById(R.id.rl_menu_notification).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityNotificaiton.class.getName(), i.getComponent().getClassName());
        // The intent the menu started is used to build the activity, so its extras reach the
        // centre.
        return Robolectric.buildActivity(ActivityNotificaiton.class, i).setup().get();
    }

    @Test
    public void centreListsPageAndReadingClearsUnreadCounts() throws Exception {
        // 11 users each write a letter and reply to x's comment on x's guide (a comment and a reply notice)
        JSONObject x = register("mcx");
        // x adds a guide and then comments on it; that comment's _id is what the replies below
        // answer.
        String hand = call(x.getString("sid"), "Mobq_handmade", "add", "subject", "小篮子", "summary", "s").getString("hand_id");
        String mine = call(x.getString("sid"), "Mobq_course", "add_comment", "hand_id", hand, "comment", "欢迎提问",
                "comment_id", "", "touid", "", "note", "").getString("_id");
        // Each of 11 new users sends x one letter and one reply, so x gets 11 comment notices, 11
        // reply notices and 11 letters on top of the welcome letter.
        for (int i = 0; i < 11; i++) {
            String sid = register("mcs").getString("sid");
            call(sid, "Mobq_User", "setmsg", "uid", x.getString("uid"), "message", "信" + i);
            call(sid, "Mobq_course", "add_comment", "hand_id", hand, "comment", "回复" + i, "comment_id", mine,
                    "touid", x.getString("uid"), "note", "");
        }
        ActivityNotificaiton centre = openCentre(x.getString("username"));
        TextView letters = centre.findViewById(R.id.rbtn_notification_letter),
                comments = centre.findViewById(R.id.rbtn_notification_comment),
                replies = centre.findViewById(R.id.rbtn_notification_reply);
        assertEquals("私信(12)", letters.getText().toString()); // 11 + the welcome letter
        assertEquals("评论(11)", comments.getText().toString());
        assertEquals("回复(11)", replies.getText().toString());
        // letters: one row per correspondent, 10 a page
        RefreshListView lv = list(centre, 0);
        // The first page holds 10 of the 12 correspondents, and pulling up loads the remaining 2.
        waitFor(() -> rows(lv.getRefreshableView()) == 10);
        pullUp(lv);
        waitFor(() -> rows(lv.getRefreshableView()) == 12);
        // comments and replies: opening the page reads them
        for (TextView tab : new TextView[]{comments, replies}) {
            tab.performClick();
            RefreshListView l = list(centre, tab == comments ? 1 : 2);
            waitFor(() -> rows(l.getRefreshableView()) == 10);
            // Once the page has read its items, the tab label loses its count.
            assertEquals(tab == comments ? "评论" : "回复", tab.getText().toString());
            // With 11 items the first page of 10 is full, so pulling up is still enabled.
            assertEquals(PullToRefreshBase.Mode.BOTH, l.getMode());
            pullUp(l);
            waitFor(() -> rows(l.getRefreshableView()) == 11);
            assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, l.getMode()); // a short page ends paging
        }
        // The app's counters and the server's counts must both drop to 0 once both pages have been
        // opened.
        assertEquals(0, GloableParams.noReadCountCom + GloableParams.noReadCountReply);
        JSONObject info = call(x.getString("sid"), "Mobq_member", "myinfo");
        assertEquals("0", info.getString("new_countcomment"));
        assertEquals("0", info.getString("new_countreply"));
    }

    @Test
    public void emptyListsShowTheirEmptyText() throws Exception {
        ActivityNotificaiton centre = openCentre(register("mce").getString("username"));
        RefreshListView letters = list(centre, 0);
        waitFor(() -> rows(letters.getRefreshableView()) == 1); // only the welcome letter
        for (int page = 1; page <= 2; page++) {
            centre.findViewById(page == 1 ? R.id.rbtn_notification_comment : R.id.rbtn_notification_reply).performClick();
            RefreshListView l = list(centre, page);
            // Waits for loading to end, since an empty page never reaches a row count to wait for.
            waitFor(() -> !l.isRefreshing());
            assertEquals(0, rows(l.getRefreshableView()));
            // The empty view shows each page's own empty-list string.
            TextView empty = (TextView) l.getRefreshableView().getEmptyView();
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(centre.getString(page == 1 ? R.string.notification_comment_empty_text
                    : R.string.notification_answer_empty_text), empty.getText().toString());
        }
    }
}
