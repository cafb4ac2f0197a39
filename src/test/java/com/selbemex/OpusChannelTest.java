/*
 * Drives ActivityOpusChannel under Robolectric against works created through the server's routes.
 * The tests cover both pager tabs, the category popup, paging with pull-up and pull-down, and a
 * row click. They also cover reaching the channel by swiping past the home pager's last page and
 * from an ad intent, plus the empty-category, failed-load and logged-out states.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selbemex.view.*;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

/** The works channel: new and hot tabs, paging, the category filter, and the ways it is reached. */
public class OpusChannelTest extends OpusBaseTest {

    /**
     * The list for tab `i` sits inside the pager page at position `i`.
     */
    static PullToRefreshListView tab(ActivityOpusChannel ch, int i) throws Exception {
        return (PullToRefreshListView) at((ViewPager) ch.findViewById(R.id.vp_theme_content), i)
                .findViewById(R.id.list_record_fragment_list);
    }

    /** Picks a category in the channel's popup (cell 0 is "全部"). */
    static void filter(ActivityOpusChannel ch, String cateId) {
        ch.findViewById(R.id.ll_opus_classify).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) pop.getContentView().findViewById(R.id.gv_opus_classify);
        // Cell `i` matches entry `i - 1` of `GloableParams.opusClassifyWithAll`. With no match,
        // including a null `cateId` (equals(null) is false), the pick stays on cell 0. If "209" is
        // entry 4, cell 5 is clicked.
        int cell = 0;
        for (int i = 1; i < grid.getAdapter().getCount(); i++)
            if (GloableParams.opusClassifyWithAll.get(i - 1).getCate_id().equals(cateId)) cell = i;
        grid.performItemClick(null, cell, cell);
        // Picking a cell must also close the popup.
        assertFalse(pop.isShowing());
    }

    @Test
    public void homeButtonOpensNewAndHotTabsThatFilterByCategoryAndPage() throws Exception {
        String[] ck = register(uniq("ch"));
        String quiet = work(ck, "209", "冷门作品");
        // Ten works made after the first one are newer, so "分页作品9" heads the newest tab.
        for (int i = 0; i < 10; i++) work(ck, "209", "分页作品" + i);
        for (int i = 0; i < 3; i++) api(null, "Mobq_opus", "opus", "id", quiet); // viewed: the hottest of its category

        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        main.findViewById(R.id.btn_fragment_home_topic).performClick();
        ActivityOpusChannel ch = next(main);
        assertEquals("记录", title(ch, R.id.tv_top_common_title));
        assertEquals("最新", title(ch, R.id.rbtn_activity_theme_hot)); // the first tab lists the newest
        ListView newest = tab(ch, 0).getRefreshableView(), hot = tab(ch, 1).getRefreshableView();
        // Eleven works exist in this category, yet each tab starts with ten rows, so one page
        // holds ten.
        waitFor(() -> data(newest).getCount() == 10 && data(hot).getCount() == 10);
        assertEquals("分页作品9", rowText(newest, 0, R.id.tv_guide_title));

        filter(ch, "209");
        // After filtering, the title gains the category name in parentheses.
        assertTrue(title(ch, R.id.tv_top_common_title).startsWith("记录("));
        waitFor(() -> "分页作品9".equals(rowText(newest, 0, R.id.tv_guide_title)) && "冷门作品".equals(rowText(hot, 0, R.id.tv_guide_title)));

        // the next page after the last row, then the end: pull-up turns off; a pull-down starts over
        PullToRefreshListView ptr = tab(ch, 0);
        pull(ptr, true);
        // The first pull-up fetches the next page, which holds only the oldest work.
        waitFor(() -> data(newest).getCount() == 11);
        assertEquals("冷门作品", rowText(newest, 10, R.id.tv_guide_title));
        // A second pull-up finds nothing more: the mode drops to pull-from-start only and the
        // count stays at 11.
        pull(ptr, true);
        waitFor(() -> ptr.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(11, data(newest).getCount());
        pull(ptr, false);
        // A pull-down reloads just the first page of ten and restores both pull directions.
        waitFor(() -> data(newest).getCount() == 10 && ptr.getMode() == PullToRefreshBase.Mode.BOTH);

        // a row opens its work with the list's type and category
        row(newest, 0).performClick();
        Intent in = shadowOf(ch).getNextStartedActivity();
        assertEquals(ActivityOpusDetail.class.getName(), in.getComponent().getClassName());
        // The detail screen receives the tab's list type and the chosen category, so it can page
        // through the same list.
        assertEquals("new", in.getStringExtra("opus_type"));
        assertEquals("209", in.getStringExtra("opus_cate"));
    }

    @Test
    public void reachedFromPagerEdgeAndAd() throws Exception {
        // sliding on past the home pager's last page
        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        ViewPager home = (ViewPager) main.findViewById(R.id.vp_default_home_viewpager);
        // Position 2 is the home pager's last page; the wait holds until it has scrolled fully
        // there.
        home.setCurrentItem(2, false);
        waitFor(() -> home.getWidth() > 0 && home.getScrollX() == 2 * home.getWidth());
        long t = SystemClock.uptimeMillis();
        // A 30-pixel leftward drag (x 300 to 270) at the last page is enough to start the channel.
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 270, 200, 0));
        assertEquals(ActivityOpusChannel.class.getName(), nextScreen(main));

        // a works-category ad (home ad type 14): the channel opens filtered
        ActivityOpusChannel ch = start(intent(ActivityOpusChannel.class).putExtra("is_from_ad", true)
                .putExtra("opus_cate_id", "121").putExtra("opus_cate_id_name", "好心情"));
        assertEquals("记录(好心情)", title(ch, R.id.tv_top_common_title));
        ListView lv = tab(ch, 0).getRefreshableView();
        // The expected row count is the server's own answer for category 121; `n > 0` keeps the
        // check from passing on an empty list.
        int n = api(null, "Mobq_opus", "", "cate_id", "121").getJSONArray("list").size();
        waitFor(() -> data(lv).getCount() == n && n > 0);
    }

    @Test
    public void emptyCategoryFailedLoadAndUploadNeedsLogin() throws Exception {
        ActivityOpusChannel ch = Robolectric.buildActivity(ActivityOpusChannel.class).setup().get();
        ListView lv = tab(ch, 0).getRefreshableView();
        // The default list must load before filtering, so that the later empty state comes from
        // the filter.
        waitFor(() -> data(lv).getCount() > 0);
        // a category nobody posted in: the empty view with its own words
        filter(ch, "122");
        assertEquals("记录(问答)", title(ch, R.id.tv_top_common_title));
        View page = at((ViewPager) ch.findViewById(R.id.vp_theme_content), 0);
        // RESET marks the refresh as finished, so the checks that follow see its outcome.
        waitFor(() -> tab(ch, 0).getState() == PullToRefreshBase.State.RESET);
        assertEquals(0, data(lv).getCount());
        assertTrue(page.findViewById(R.id.record_empty).isShown());
        assertEquals("还没有人提问，快来问一个吧", text(page, R.id.tv_empty));
        // With no rows there is no next page, so pull-up is off.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, tab(ch, 0).getMode());
        // all again; then no answer: the rows stay and the user is told
        filter(ch, null);
        assertEquals("记录(全部)", title(ch, R.id.tv_top_common_title));
        waitFor(() -> data(lv).getCount() > 0);
        int rows = data(lv).getCount();
        // With the port unusable, a pull-down must keep the rows already shown and report the
        // failure by toast.
        GloableParams.PROXY_PORT = 1;
        pull(tab(ch, 0), false);
        waitFor(() -> "网络不给力，请稍后再试".equals(toast()));
        assertEquals(rows, data(lv).getCount());
        // No login happens in this test, so the upload button leads to the login screen.
        page.findViewById(R.id.iv_opus_up).performClick();
        assertEquals(ActivityLogin.class.getName(), nextScreen(ch));
    }
}
