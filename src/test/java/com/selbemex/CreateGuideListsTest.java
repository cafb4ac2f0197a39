/*
 * Checks the personal page's guide lists against the server the base class points the app at.
 * Static helpers find the title row's more link by building each adapter row with getView, count
 * data rows without headers and footers, and collect the visible titles of two-column rows. Other
 * helpers open the personal page and drive a RefreshListView's pull-up gesture. The tests page
 * through and remove a user's collected guides, page published guides through the footer, and page
 * another user's collected guides while logged out.
 */
package com.selbemex;

import static com.selbemex.CreateGuideWizardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.*;
import com.selbemex.view.ui.RefreshListView;
import com.wowsai.crafter4Android.qz.R;

/** The user's published and collected guides, paged; another user's collected guides. */
public class CreateGuideListsTest extends AppTestBase {

    /** Pulls the list up past its end, as a finger does, to load the next page. */
    static void pullUp(RefreshListView l) throws Exception {
        final ListView lv = l.getRefreshableView();
        // Scrolls half a screen per wait round until the last adapter position is visible, so the
        // pull starts at the list's end.
        waitFor(() -> {
            lv.scrollListBy(lv.getHeight() / 2);
            return lv.getLastVisiblePosition() == lv.getCount() - 1;
        });
        long t = SystemClock.uptimeMillis();
        float x = l.getWidth() / 2f, y = l.getHeight() - 10;
        // Sends twelve events 20 ms apart: DOWN at i=0, MOVE for i=1..10 rising 40 px each, then
        // UP at i=11 at the last move's spot, for a 400 px upward drag.
        for (int i = 0; i <= 11; i++)
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y - Math.min(i, 10) * 40, 0));
    }

    /** The title row's "more" link of the personal page's list (null while there is none). */
    static View more(ListView pl) {
        for (int i = 0; i < pl.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view and is never attached; null rows are
            // skipped.
            View v = pl.getAdapter().getView(i, null, pl);
            if (v != null && v.findViewById(R.id.tv_personal_title_more) != null) return v.findViewById(R.id.tv_personal_title_more);
        }
        return null;
    }

    /** Opens the personal page and waits for its title row with the "more" link. */
    static ActivityPersonal mine() throws Exception {
        final ActivityPersonal me = start(ActivityPersonal.class, null);
        // The more link appears only after the list data arrives, so finding it means the page is
        // ready.
        waitFor(() -> more((ListView) me.findViewById(R.id.lv_personal)) != null);
        return me;
    }

    static int rows(ListView lv) {
        // A ListView with headers or footers returns a wrapping adapter whose count includes them,
        // so they are subtracted.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static void opensGuide(Activity a) {
        assertEquals(ActivityGuideContent.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void collectedGuidesPageOpenAndRemoveSeveral() throws Exception {
        register("ca");
        String[] ids = publish("收藏教程", 13);
        // Clearing cookies drops ca's session, so cb registers as a second user and collects ca's
        // guides.
        HttpClientAdapter.clearCookieStore();
        register("cb");
        for (String id : ids) post("m=Mobq_course&a=collect", "hand_id", id, "act", "1");
        ActivityPersonal me = start(ActivityPersonal.class, null);
        waitFor(() -> rows((ListView) me.findViewById(R.id.lv_personal)) > 0); // the tabs come with the data
        me.findViewById(R.id.rl_menu_navi).findViewById(R.id.ll_me_navi_likes).performClick();
        more((ListView) me.findViewById(R.id.lv_personal)).performClick();
        Activity list = start(ActivityCollectGuidesList.class, next(me));
        RefreshListView slv = (RefreshListView) list.findViewById(R.id.lv_me_collected_guides);
        final ListView lv = slv.getRefreshableView();
        // Pages hold 10 rows: the first load shows 10, and the pull-up brings the other 3 of 13.
        waitFor(() -> rows(lv) == 10);
        pullUp(slv);
        waitFor(() -> rows(lv) == 13);
        lv.performItemClick(null, 2, 2);
        opensGuide(list);
        // edit mode: tick two (one of page 2), delete; the list starts again from page 1
        TextView edit = (TextView) list.findViewById(R.id.tv_me_collected_guides_edit);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        for (int i : new int[]{1, 12}) lv.getAdapter().getView(i, null, lv).findViewById(R.id.cb_me_collects_sele).performClick();
        // Once something is ticked, the edit button shows 删除 instead of 完成.
        assertEquals("删除", edit.getText().toString());
        edit.performClick();
        // The server's collect count must fall from 13 to 11, confirming both removals.
        waitFor(() -> JSON.parseObject(get("m=Mobq_User&a=collect")).getIntValue("count") == 11);
        // The reloaded first page must no longer show 收藏教程13 at position 1, the row ticked there
        // before.
        waitFor(() -> rows(lv) == 10 && !"收藏教程13".equals(text(lv.getAdapter().getView(1, null, lv), R.id.tv_me_collect_guide_name)));
    }

    @Test
    public void publishedGuidesPageAndOpen() throws Exception {
        register("cp");
        publish("已发布", 12);
        ActivityPersonal me = mine();
        more((ListView) me.findViewById(R.id.lv_personal)).performClick();
        Intent moreIntent = next(me);
        assertEquals(0, moreIntent.getIntExtra("personal_more_type", -1));
        Activity list = start(ActivityPersonalViewMoreList.class, moreIntent);
        final ListView lv = (ListView) list.findViewById(android.R.id.list);
        waitFor(() -> rows(lv) == 10);
        // The last adapter position is the footer, and its first child loads the second page,
        // taking rows from 10 to 12.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        ((ViewGroup) footer).getChildAt(0).performClick();
        waitFor(() -> rows(lv) == 12);
        lv.performItemClick(null, 12, 12);
        opensGuide(list);
    }

    @Test
    public void anotherUsersCollectedGuides() throws Exception {
        register("cq");
        // The uid is kept before logging out because the other user's page is opened by id without
        // a session.
        String uid = GloableParams.userSimpleInfo.getUid();
        for (String id : publish("他的收藏", 8)) post("m=Mobq_course&a=collect", "hand_id", id, "act", "1");
        GloableParams.logOutUser();
        HttpClientAdapter.clearCookieStore();
        Activity other = start(ActivityPersonalOther.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalOther.class).putExtra("userId", uid));
        final ListView pl = (ListView) other.findViewById(R.id.lv_personal);
        waitFor(() -> pl.getAdapter().getCount() > 2);
        other.findViewById(R.id.rl_menu_navi).findViewById(R.id.ll_me_navi_likes).performClick();
        // Each paired row shows two titles: six arrive first, and the load-more item at the last
        // position brings the other two of eight.
        waitFor(() -> tiles(pl).size() == 6);
        int loadMore = pl.getAdapter().getCount() - 1;
        pl.performItemClick(null, loadMore, loadMore);
        waitFor(() -> tiles(pl).size() == 8);
        assertTrue(tiles(pl).contains("他的收藏8"));
        // Clicking row 2's left tile must start the guide screen.
        pl.getAdapter().getView(2, null, pl).findViewById(R.id.siv_personal_otherlike_left).performClick();
        opensGuide(other);
    }

    /** The guide titles in the paired rows of a personal page. */
    static List<String> tiles(ListView pl) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < pl.getAdapter().getCount(); i++) {
            View v = pl.getAdapter().getView(i, null, pl);
            for (int id : new int[]{R.id.tv_personal_otherlike_coursetitle_left, R.id.tv_personal_otherlike_coursetitle_right}) {
                View t = v == null ? null : v.findViewById(id);
                // A title counts only when its parent tile is visible, so the hidden half of an
                // odd last row is not listed.
                if (t != null && ((View) t.getParent()).getVisibility() == View.VISIBLE) l.add(((TextView) t).getText().toString());
            }
        }
        return l;
    }
}
