/*
 * Tests a guide's comments: the preview on the guide's last page, the full list with paging and
 * sub-replies, and posting comments and replies. It also covers the empty, logged-out,
 * lost-session and unreachable-server cases. Comments are first made on the server by other users
 * through the route. The app, logged in as a third user, then posts through its own screen.
 * Results are checked both on screen and in the server's comment list. The rows helper rebuilds
 * each row from the adapter, so each read reflects the adapter's current data.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.ActivityComment;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityLogin;
import com.wowsai.crafter4Android.qz.R;

/** Comments on a guide: the list with paging and sub-replies, posting and replying. */
public class GuideCommentTest extends GuideBaseTest {

    /** The comment rows the list shows (header and footer left out). */
    private static List<View> rows(ListView lv) {
        // Position 0 and the last position are skipped as header and footer, so a count of 2 or
        // less yields no rows.
        List<View> r = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // getView with no view to reuse inflates a new view, so a list taken before an action does
        // not change with later data.
        for (int i = 1; i < a.getCount() - 1; i++) r.add(a.getView(i, null, lv));
        return r;
    }

    private static String line(View row) {
        return ((TextView) row.findViewById(R.id.tv_guide_common)).getText().toString();
    }

    /** Taps the list's "查看更多" footer. */
    private static void loadMore(ListView lv) {
        // The footer is the adapter's last item, and its first child is the button that is tapped.
        ListAdapter a = lv.getAdapter();
        ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    /**
     * This read uses no cookie. The list is newest first: index 0 is the latest top-level comment,
     * and index 2 matches screen row 2 further down.
     */
    private static JSONArray serverComments(String id) throws Exception {
        return api(null, "Mobq_course", "comment_list", "id", id).getJSONArray("comment_list");
    }

    @Test
    public void pagesPostsAndRepliesToComments() throws Exception {
        String author = uniq("au");
        String[] ack = register(author);
        String subject = uniq("毛毡胸针");
        String id = newGuide(ack, subject, "", "剪出形状", "戳实");
        String other = uniq("cm");
        String[] ock = register(other);
        // Eleven comments are one more than the ten rows of the first page, so the second page
        // holds exactly one row.
        for (int i = 1; i <= 11; i++) {
            api(ock, "Mobq_course", "add_comment", "hand_id", id, "comment", "评论" + i, "comment_id", "");
            Thread.sleep(2);
        }
        // The _id of the newest comment, comment 11, which becomes the parent of the author's
        // reply.
        String parent = serverComments(id).getJSONObject(0).getString("_id");
        api(ack, "Mobq_course", "add_comment", "hand_id", id, "comment", "谢谢支持", "comment_id", parent,
                "touid", "", "note", "");
        String me = uniq("me");
        register(me);
        login(me, "123456");

        ActivityGuideContent guide = openFromSearch(subject);
        ViewPager pager = loaded(guide);
        View last = page(pager, pager.getAdapter().getCount() - 1);
        // The button counts the 11 top-level comments; the author's sub-reply is not included.
        assertEquals("发表/查看更多评论(11)", ((TextView) last.findViewById(R.id.btn_item_activity_guide_content_getmore)).getText());
        assertEquals(3, ((ListView) last.findViewById(R.id.list_item_activity_guide_content_comment)).getAdapter().getCount());
        last.findViewById(R.id.btn_item_activity_guide_content_getmore).performClick();
        ActivityComment comments = start(shadowOf(guide).getNextStartedActivity());
        final ListView lv = (ListView) comments.findViewById(R.id.lv_common);
        // The first page holds ten rows, from comment 11 down to comment 2.
        waitFor(() -> rows(lv).size() == 10);
        // the newest comment carries the author's reply, under it, with the author's mark
        View top = rows(lv).get(0);
        assertEquals(1, sons(top).getChildCount());
        assertEquals(author + ":回复" + other + ":谢谢支持", line(sons(top).getChildAt(0)));
        assertEquals(View.VISIBLE, sons(top).getChildAt(0).findViewById(R.id.iv_guide_common_authormark).getVisibility());

        // the second page, then the end of the list
        loadMore(lv);
        waitFor(() -> rows(lv).size() == 11);
        // The one row of the second page is comment 1, the oldest.
        assertEquals(other + ":评论1", line(rows(lv).get(10)));
        loadMore(lv);
        // A further tap at the end is checked without waiting; the toast saying everything is
        // shown comes with the click.
        assertEquals("已显示全部评论", ShadowToast.getTextOfLatestToast());

        // a new comment: the list reloads from its first page and shows it on top
        EditText box = (EditText) comments.findViewById(R.id.et_common_editletter);
        box.setText("学会了");
        comments.findViewById(R.id.bt_common_send).performClick();
        // Sending reloads the first page. The check waits both for the new comment on top and for
        // ten rows, so the old eleven-row list can't pass it.
        waitFor(() -> line(rows(lv).get(0)).equals(me + ":学会了") && rows(lv).size() == 10);
        // The server now has 12 top-level comments: the 11 above plus this one.
        assertEquals(12, api(null, "Mobq_course", "", "id", id).getIntValue("comment_count"));

        // a reply to another's comment: prefilled, sent under that comment, shown as its sub-reply
        rows(lv).get(2).findViewById(R.id.ib_guide_publish_common).performClick();
        assertEquals("回复" + other + ":", box.getText().toString());
        box.append("多谢");
        comments.findViewById(R.id.bt_common_send).performClick();
        waitFor(() -> sons(rows(lv).get(2)).getChildCount() == 1);
        assertEquals(me + ":回复" + other + ":多谢", line(sons(rows(lv).get(2)).getChildAt(0)));
        assertNotEquals(View.VISIBLE, sons(rows(lv).get(2)).getChildAt(0).findViewById(R.id.iv_guide_common_authormark).getVisibility());
        // Server index 2 is the same comment as row 2, and the reply is stored in its son array.
        assertEquals("多谢", serverComments(id).getJSONObject(2).getJSONArray("son").getJSONObject(0).getString("comment"));

        // a reply to a sub-reply goes under the same comment, addressed to the sub-reply's writer
        sons(rows(lv).get(1)).getChildAt(0).findViewById(R.id.ib_guide_publish_common).performClick();
        assertEquals("回复" + author + ":", box.getText().toString());
        box.append("好的");
        comments.findViewById(R.id.bt_common_send).performClick();
        // The new reply is added after the author's, so it becomes child 1.
        waitFor(() -> sons(rows(lv).get(1)).getChildCount() == 2);
        assertEquals(me + ":回复" + author + ":好的", line(sons(rows(lv).get(1)).getChildAt(1)));
    }

    /**
     * The container that holds a row's sub-reply views.
     */
    private static ViewGroup sons(View row) {
        return (ViewGroup) row.findViewById(R.id.ll_son_comments_container);
    }

    @Test
    public void emptyListServerErrorAndLoginRules() throws Exception {
        String[] ack = register(uniq("au"));
        String id = newGuide(ack, uniq("空评论"), "", "一步");
        // The screen is opened straight from an intent carrying the guide id, with no guide screen
        // before it.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityComment.class)
                .putExtra("guideId", id).putExtra("userId", "0");

        // no comment yet: an empty list and a notice
        ActivityComment empty = Robolectric.buildActivity(ActivityComment.class, in).setup().get();
        // The empty-data toast comes after the load returns, so it is polled.
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows((ListView) empty.findViewById(R.id.lv_common)).size());
        // not logged in here: sending opens login and posts nothing
        ((EditText) empty.findViewById(R.id.et_common_editletter)).setText("你好");
        empty.findViewById(R.id.bt_common_send).performClick();
        // Checked at once: with no login on the app, the click opens login before any request.
        assertEquals(ActivityLogin.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        // logged in here, session lost on the server: "未登录" opens login
        String me = uniq("me");
        register(me);
        login(me, "123456");
        // The app keeps its login, but the server no longer sees a session.
        HttpClientAdapter.clearCookieStore();
        empty.findViewById(R.id.bt_common_send).performClick();
        waitFor(() -> {
            Intent next = shadowOf(empty).getNextStartedActivity();
            return next != null && ActivityLogin.class.getName().equals(next.getComponent().getClassName());
        });
        // The rejected send left the server's list empty.
        assertEquals(0, serverComments(id).size());

        // the server can't be reached: the list says the refresh failed
        try (ServerSocket s = new ServerSocket(0)) {
            GloableParams.PROXY_PORT = s.getLocalPort();
        }
        // A second screen on the same intent, whose load now fails.
        Robolectric.buildActivity(ActivityComment.class, in).setup();
        waitFor(() -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
