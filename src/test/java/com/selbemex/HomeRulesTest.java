/*
 * Checks the rules the home flows rest on, using HomeJobsTest's helpers: where each featured-page
 * tap leads and with which extras, how the category list expands and collapses, how a sale guide's
 * two tabs fill, how ranking levels and paging ends behave, and how the home page copes with an
 * empty server or none at all. started() takes the next started intent and checks its target
 * class, so each tap is paired with exactly one read. Two tests point GloableParams.PROXY_PORT
 * elsewhere before building the main screen, which makes the app load from a fresh server or from
 * a port with no listener.
 */
package com.selbemex;

import static com.selbemex.HomeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityExpertRankingDetail;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityPersonalOther;
import com.selbemex.view.ActivityTheme;
import com.selbemex.view.mainmodule.FragmentDefaultHome;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.page.PageCategory;
import com.selbemex.view.page.PageDefault;
import com.selbemex.view.page.PageRanking;
import com.wowsai.crafter4Android.qz.R;

import standin.HomeSeed;
import standin.StandInServer;

/** The rules the home jobs rest on: where each tap leads, the category tree, sale lists, paging ends, no server. */
public class HomeRulesTest extends AppTestBase {

    /**
     * Takes the oldest unread started intent and checks its class. If nothing was started the
     * intent is null and reading its component throws.
     */
    static Intent started(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void featuredLinks() throws Exception {
        FragmentsController main = main();
        PageDefault home = page(main, PageDefault.class);
        final AdapterView<?> experts = (AdapterView<?>) home.findViewById(R.id.gd_guide_home_diy_gridview);
        final AdapterView<?> cates = (AdapterView<?>) home.findViewById(R.id.list_guide_home_hot_gategory);
        // Waits until the home data has loaded and all four hot categories are laid out.
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null && cates.getChildCount() == 4);
        // The expert grid has one entry per expert in the loaded home data.
        assertEquals(GloableParams.FRAGMENT_HOME_DATA.getDaren().size(), experts.getCount());

        View slides = home.findViewById(R.id.vp_guide_home_top_viewpager);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the slide pager, which
        // opens the first slide's guide.
        slides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(GloableParams.FRAGMENT_HOME_DATA.getSlide().get(0).getHand_id(),
                started(main, ActivityGuideContent.class).getStringExtra("guideId"));

        // The second expert opens that expert's profile, with their user_id as the extra.
        experts.performItemClick(experts.getChildAt(1), 1, 0);
        assertEquals(GloableParams.FRAGMENT_HOME_DATA.getDaren().get(1).getUser_id(),
                started(main, ActivityPersonalOther.class).getStringExtra("userId"));

        cates.performItemClick(cates.getChildAt(2), 2, 0);
        Intent theme = started(main, ActivityTheme.class);
        assertEquals(GloableParams.FRAGMENT_HOME_DATA.getGcate().get(2).getCate_name(), theme.getStringExtra("theme"));
        // A home-page category opens the theme screen with pid=cate and that category's id, where
        // the category page uses numeric pids.
        assertTrue(theme.getStringExtra("url").endsWith("&pid=cate&id=" + GloableParams.FRAGMENT_HOME_DATA.getGcate().get(2).getCate_id()));

        home.findViewById(R.id.text_guide_home_hot_course_get_more_bottom).performClick();
        Intent hot = started(main, ActivityCourseRankingDetail.class);
        // The ranking screens read their address and type from extras keyed by these full action
        // strings.
        assertTrue(hot.getStringExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL").endsWith("a=tophot&id=w"));
        home.findViewById(R.id.text_guide_home_expert_get_more).performClick();
        Intent ren = started(main, ActivityExpertRankingDetail.class);
        assertTrue(ren.getStringExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL").endsWith("a=topren&id=w"));
        assertEquals(1, ren.getIntExtra("com.selbemex.IntentAction.ACTION_CURSOR_TYPE", -1));

        home.findViewById(R.id.text_guide_home_hot_category_get_more).performClick();
        // The more-categories link opens no activity. It moves the home pager to page 1, the
        // category page.
        assertEquals(1, ((FragmentDefaultHome) main.mContent).mViewPager.getCurrentItem());
    }

    @Test
    public void categoryTreeBranches() throws Exception {
        FragmentsController main = main();
        ((FragmentDefaultHome) main.mContent).mViewPager.setCurrentItem(1);
        final ListView lv = list(page(main, PageCategory.class).findViewById(R.id.lv_cate));
        waitFor(() -> rows(lv) == 4);
        tap(lv, 2); // 编织 → 毛线, 绳编
        assertEquals(6, rows(lv));
        tap(lv, 3); // 毛线 → grid of 围巾, 帽子
        assertEquals(7, rows(lv));
        // The grid row under the opened level-2 row holds that entry's two level-3 items.
        assertEquals(2, ((AdapterView<?>) row(lv, 4)).getCount());
        tap(lv, 5); // 绳编 has no level 3: it opens its guides
        Intent theme = started(main, ActivityTheme.class);
        assertEquals("绳编", theme.getStringExtra("theme"));
        // A level-2 entry without level 3 starts the theme screen at once, with pid and id taken
        // from the tree.
        assertTrue(theme.getStringExtra("url").endsWith("&pid=3&id=32"));
        tap(lv, 3); // 毛线 again closes its grid
        assertEquals(6, rows(lv));
        tap(lv, 1); // another level 1 closes 编织 and opens 纸艺
        assertEquals(6, rows(lv));
        assertEquals("折纸", text(row(lv, 2), R.id.tv_guide_catetwo));
        // Opening the other level-1 entry closes the first one, so its two level-2 rows come in
        // between and the first one moves to row 4.
        assertEquals("编织", text(row(lv, 4), R.id.tv_cateone_name));
        tap(lv, 1); // the open one again collapses the tree
        assertEquals(4, rows(lv));
        // The only activity started in all these taps is the one already read above.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void saleGuideTabs() throws Exception {
        // as the featured page's sale ad (type 10) opens it
        Intent sale = new Intent(RuntimeEnvironment.getApplication(), ActivityTheme.class);
        // The intent is built by hand with the sale flag set, the same way the sale ad starts the
        // screen.
        sale.putExtra("url", "http://www.crafts-app.example/index.php?m=Mobq_data&a=course_list&pid=shopping&id=1");
        sale.putExtra("theme", "布艺");
        sale.putExtra("isSaleGuide", true);
        Activity theme = Robolectric.buildActivity(ActivityTheme.class, sale).setup().get();
        // With the sale flag the screen shows a fixed title in place of the theme, and the first
        // tab gets a new label.
        assertEquals("在售教程", text(theme.findViewById(android.R.id.content), R.id.tv_title));
        assertEquals("材料包", text(theme.findViewById(android.R.id.content), R.id.rbtn_activity_theme_hot));
        ViewGroup pager = (ViewGroup) theme.findViewById(R.id.vp_theme_content);
        final ListView material = list(pager.getChildAt(0).findViewById(R.id.sl_theme));
        final ListView goods = list(pager.getChildAt(1).findViewById(R.id.sl_theme));
        // Waits until each tab has at least the rows the seeded sale data is expected to give.
        waitFor(() -> rows(material) >= 2 && rows(goods) >= 1);
        boolean purse = false;
        for (int i = 0; i < rows(material); i++) {
            View r = row(material, i);
            assertEquals(View.VISIBLE, r.findViewById(R.id.ll_guide_material_frame).getVisibility());
            // Every material row shows its material frame, and the named guide must turn up among
            // them.
            purse |= "简易零钱包".equals(text(r, R.id.tv_guide_title));
        }
        assertTrue(purse);
        for (int i = 0; i < rows(goods); i++) {
            View r = row(goods, i);
            assertEquals(View.VISIBLE, r.findViewById(R.id.ll_guide_goods_frame).getVisibility());
            // Goods rows show their goods frame and never include that material guide, and the
            // named goods item shows its price with two decimals.
            assertNotEquals("简易零钱包", text(r, R.id.tv_guide_title));
            if ("布艺小熊玩偶".equals(text(r, R.id.tv_guide_title))) assertEquals("￥88.00", text(r, R.id.tv_guide_goods));
        }
    }

    @Test
    public void rankingLevelsAndPagingEnd() throws Exception {
        FragmentsController main = main();
        ((FragmentDefaultHome) main.mContent).mViewPager.setCurrentItem(2);
        final PageRanking ranking = page(main, PageRanking.class);
        // The label text appears once the ranking data has loaded.
        waitFor(() -> "成长总榜".equals(text(ranking, R.id.text_page_ranking_grow_best)));
        ranking.findViewById(R.id.rl_page_ranking_grow_best).performClick();
        Activity grow = next(main);
        final ListView gl = list(grow.findViewById(R.id.list_activity_expert_detail));
        waitFor(() -> rows(gl) > 0);
        for (int i = 0; i < rows(gl); i++) { // the level icon follows the scores shown
            View r = row(gl, i);
            int scores = Integer.parseInt(text(r, R.id.text_activity_expert_item_popularity).replace("成长值", ""));
            // The level is 1 plus one per 50 points, capped at 10. A score of 120 gives 1+2=3, so
            // the lv3 icon, and 600 gives 13, capped to lv10.
            int level = Math.min(10, 1 + scores / 50);
            // The expected drawable id is read by reflection from the R.drawable field with that
            // level's name.
            assertEquals(R.drawable.class.getField("lv" + level).getInt(null),
                    shadowOf(r.findViewById(R.id.img_activity_expert_item_level).getBackground()).getCreatedFromResId());
        }

        ranking.findViewById(R.id.rl_page_ranking_top_new).performClick();
        Activity fresh = next(main);
        final View list = fresh.findViewById(R.id.list_activity_course);
        final ListView cl = list(list);
        waitFor(() -> rows(cl) > 0);
        int total = HomeSeed.published(server);
        // Pulls for more up to 40 times, stopping once paging is disabled. Each pull waits for its
        // refresh to end before the next.
        for (int i = 0; i < 40 && ((PullToRefreshBase<?>) list).getMode() != PullToRefreshBase.Mode.DISABLED; i++) {
            pullMore(list);
            waitFor(() -> !((PullToRefreshBase<?>) list).isRefreshing());
        }
        assertEquals(total, rows(cl));
        // The last toast is the end-of-list message that comes with the empty last page.
        assertEquals("已没有更多！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeOfANewSiteWithNoSlidesThenOneAd() throws Exception {
        StandInServer site = StandInServer.start(0);
        try {
            // From here on the app loads from the new server, which starts with no content.
            GloableParams.PROXY_PORT = site.port();
            PageDefault home = page(main(), PageDefault.class);
            waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null);
            assertTrue(GloableParams.FRAGMENT_HOME_DATA.getSlide().isEmpty());
            // With no slides the ad row is hidden.
            assertEquals(View.GONE, home.findViewById(R.id.ll_ad).getVisibility());

            HomeSeed.user(site, "newsite");
            HomeSeed.guide(site, "newsite", "第一个教程", "208");
            // The home cache is cleared, then a second main screen is built.
            GloableParams.clearHomeCache();
            final PageDefault next = page(main(), PageDefault.class);
            waitFor(() -> next.findViewById(R.id.ll_ad).getVisibility() == View.VISIBLE);
            assertEquals(1, GloableParams.FRAGMENT_HOME_DATA.getAdv().size());
            // With one ad the ad row is visible but its right half stays hidden, and the only
            // guide becomes the top caption.
            assertEquals(View.GONE, next.findViewById(R.id.iv_ad_right).getVisibility());
            assertEquals("第一个教程", ((TextView) next.findViewById(R.id.txt_guide_home_top_text)).getText().toString());
        } finally {
            // The new server is stopped in finally, so it stops even when an assertion fails.
            site.stop();
        }
    }

    @Test
    public void noServer() throws Exception {
        // Binding to port 0 gets a free port, and the try block closes the socket, so the port has
        // no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            GloableParams.PROXY_PORT = s.getLocalPort(); // nobody answers there once closed
        }
        FragmentsController main = main();
        PageDefault home = page(main, PageDefault.class);
        final PullToRefreshBase<ScrollView> scroll = (PullToRefreshBase<ScrollView>) home.getContentView();
        long until = SystemClock.uptimeMillis() + 2000; // the load starts after 550 ms and fails at once
        waitFor(() -> SystemClock.uptimeMillis() > until && !scroll.isRefreshing());
        assertNull(GloableParams.FRAGMENT_HOME_DATA);
        assertEquals(View.GONE, home.findViewById(R.id.ll_ad).getVisibility());
        // Even without server data the hot grid reports six items.
        assertEquals(6, ((AdapterView<?>) home.findViewById(R.id.gd_guide_home_hot_course_gridview)).getCount());

        ((FragmentDefaultHome) main.mContent).mViewPager.setCurrentItem(2);
        PageRanking ranking = page(main, PageRanking.class);
        // The ranking page's load failure shows this toast.
        waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        ranking.findViewById(R.id.rl_page_ranking_course_week).performClick();
        Activity detail = next(main); // no ranking data yet: no address to load
        // The detail screen finishes itself at once and shows the busy toast.
        assertTrue(detail.isFinishing());
        assertEquals("服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());

        GloableParams.PROXY_PORT = server.port(); // the server is back: a pull down loads the page
        // The pull down retries the home load on the screen that failed.
        pull(scroll, true);
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_ad).getVisibility());
    }
}
