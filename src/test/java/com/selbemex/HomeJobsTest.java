/*
 * Drives the home-screen flows end to end under Robolectric against a server seeded through
 * HomeSeed. Each test seeds users, guides, topics or events, builds the main FragmentsController,
 * reaches a home pager page or a side-menu module, waits for its lists to load, then taps, pulls
 * and pages through them while checking the intents that get started. The static helpers do the
 * view plumbing: finding pager pages, starting the next activity, turning data-row indexes into
 * list positions past the header rows, and synthesizing pull gestures. HomeRulesTest uses the same
 * helpers through a static import. Some tests reset GloableParams fields first so they start from
 * a known value.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.view.ActivityEvent;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityPersonalOther;
import com.selbemex.view.ActivityTopicDetail;
import com.selbemex.view.mainmodule.FragmentDefaultHome;
import com.selbemex.view.mainmodule.FragmentActivityList;
import com.selbemex.view.mainmodule.FragmentAppShare;
import com.selbemex.view.mainmodule.FragmentGuideHome;
import com.selbemex.view.mainmodule.FragmentTopic;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.page.PageDefault;
import com.selbemex.view.page.PageRanking;
import com.wowsai.crafter4Android.qz.R;

import standin.HomeSeed;

/** The home jobs from the main screen against the stand-in server. */
public class HomeJobsTest extends AppTestBase {

    /** The main screen as the launcher starts it. */
    static FragmentsController main() {
        // setup() takes the activity through create, start and resume to a visible state, so its
        // fragments and views exist when get() returns it.
        return Robolectric.buildActivity(FragmentsController.class).setup().get();
    }

    /** The page of the home pager of the given class. */
    static <T extends View> T page(FragmentsController main, Class<T> cls) throws Exception {
        // Casts mContent to the home fragment, so this only works while the home is the content,
        // not a side-menu module. Children are matched by class rather than index, so the first
        // page of that type is returned wherever it sits, and an AssertionError names the class
        // when there is none.
        ViewGroup pager = ((FragmentDefaultHome) main.mContent).mViewPager;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (cls.isInstance(pager.getChildAt(i))) return cls.cast(pager.getChildAt(i));
        throw new AssertionError("no page " + cls);
    }

    /** Builds and starts the activity the given one started last. */
    static Activity next(Activity from) throws Exception {
        // The shadow's queue of started intents gives up its oldest entry on each call, so each
        // intent can be read once. The activity is then built from the intent's component class
        // with that same intent, so it sees the extras the caller set.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** A finger pull on a pull-to-refresh view: down from the top, or up from the bottom. */
    static void pull(PullToRefreshBase<?> v, boolean down) throws Exception {
        // The start point is taken from the view's height, so layout must have happened first, and
        // no refresh may still be running.
        waitFor(() -> v.getHeight() > 0 && !v.isRefreshing());
        // Pulling up on a view 800 high starts at y 795 and moves 15 per step, so after 40 moves
        // it ends at 195. Pulling down starts at 5 and ends at 605.
        float x = v.getWidth() / 2f, y = down ? 5 : v.getHeight() - 5, d = down ? 15 : -15;
        long t = SystemClock.uptimeMillis();
        // The moves come 10 ms apart and the finger lifts at 500 ms, all stamped from one down
        // time so they form a single gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * d, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 40 * d, 0));
    }


    /** The list inside a pull-to-refresh list. */
    static ListView list(View refreshList) {
        // The cast is unchecked, so a view whose refreshable view is not a ListView fails only
        // where the result is used as one.
        return ((PullToRefreshBase<ListView>) refreshList).getRefreshableView();
    }

    /** Number of data rows (without the pull header and footer). */
    static int rows(ListView lv) {
        // With 12 adapter items, one header and one footer this gives 10. A null adapter counts as
        // 0, so a wait condition can be checked before the list has any data.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A data row as the list's adapter builds it. */
    static View row(ListView lv, int i) {
        // Builds a fresh view with no view to recycle instead of reading a laid-out child, so rows
        // that are off screen can be checked as well.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /**
     * Casts the found view to TextView, so an id that is missing from v or that names another
     * widget throws instead of returning text.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps data row i of the list (the header is row 0 for the click listener). */
    static void tap(ListView lv, int i) {
        // No view is passed and the id is 0, so the listener gets only the position, shifted by
        // the header count.
        lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
    }

    /** Pulls up at the end of the list for the next page. */
    static void pullMore(View refreshList) throws Exception {
        ListView lv = list(refreshList);
        // With 12 items and one footer the selection is 10. The list then sits at its end, which
        // is where the pull up asks for the next page.
        lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount()); // the last data row
        pull((PullToRefreshBase<?>) refreshList, false);
    }

    /** Opens the side menu from the home's menu button and a module from it. */
    static <T extends Fragment> T module(FragmentsController main, int item, Class<T> cls) throws Exception {
        // The menu button lives in the content fragment's view, but the menu items are found on
        // the activity.
        main.mContent.getView().findViewById(R.id.iv_common_slidingmenu).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.findViewById(item).performClick();
        // The content fragment changes after the click, so this waits until mContent has the
        // requested class and its view has been created.
        waitFor(() -> cls.isInstance(main.mContent) && main.mContent.getView() != null);
        return cls.cast(main.mContent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lays out as on a device (the scroll position depends on it)
    public void featuredPage() throws Exception {
        FragmentsController main = main();
        PageDefault home = page(main, PageDefault.class);
        final AdapterView<?> hot = (AdapterView<?>) home.findViewById(R.id.gd_guide_home_hot_course_gridview);
        // Both the home data and at least one laid-out tile are needed before the grid can be
        // clicked.
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null && hot.getChildCount() > 0);
        ScrollView scroll = ((PullToRefreshBase<ScrollView>) home.getContentView()).getRefreshableView();
        assertEquals("the page shows its top first", 0, scroll.getScrollY());
        // The top caption shows the subject of the first slide in the loaded home data.
        assertEquals(GloableParams.FRAGMENT_HOME_DATA.getSlide().get(0).getSubject(),
                ((TextView) home.findViewById(R.id.txt_guide_home_top_text)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_ad).getVisibility());

        home.findViewById(R.id.iv_ad_left).performClick();
        // Each ad click starts one activity, and each of these reads takes the intent that the
        // click just before it started.
        Intent ev = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEvent.class.getName(), ev.getComponent().getClassName());
        assertEquals("春季手作大赛", ev.getStringExtra("activity_name"));
        assertEquals(1, ev.getIntExtra("activity_status", -9));
        home.findViewById(R.id.iv_ad_right).performClick();
        Intent tp = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTopicDetail.class.getName(), tp.getComponent().getClassName());

        // The position passed to the grid is a plain index, so it matches the first hot entry's
        // hand_id.
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        Intent g = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGuideContent.class.getName(), g.getComponent().getClassName());
        assertEquals(GloableParams.FRAGMENT_HOME_DATA.getHot().get(0).getHand_id(), g.getStringExtra("guideId"));

        // a new guide read most of all comes first among the hot ones after a pull down
        HomeSeed.user(server, "homehot");
        // The guide is seeded in category 208, and the 500 course calls carrying its id raise its
        // read count above the other hot guides.
        String id = HomeSeed.guide(server, "homehot", "人气第一的灯笼", "208");
        for (int i = 0; i < 500; i++) HomeSeed.call(server, null, "Mobq_course", null, "id", id);
        // A pull down on the page's content view reloads the home data, so the grid is rebuilt
        // with the new order.
        pull((PullToRefreshBase<?>) home.getContentView(), true);
        waitFor(() -> "人气第一的灯笼".equals(((TextView) hot.getChildAt(0)
                .findViewById(R.id.txt_item_home_hot_course_grid_subject)).getText().toString()));
    }

    @Test
    public void categoriesToGuideLists() throws Exception {
        HomeSeed.user(server, "homecate");
        // Eleven guides make the category's list longer than one page of ten, so the later pull
        // for more has something to fetch.
        for (int i = 1; i <= 11; i++) HomeSeed.guide(server, "homecate", "花卉折纸第" + i + "课", "206");
        // The server's own count for this category is used, because other tests may have added
        // guides to it as well.
        int total = HomeSeed.call(server, null, "Mobq_data", "course_list", "pid", "2", "id", "206").getIntValue("count");
        FragmentsController main = main();
        FragmentGuideHome module = module(main, R.id.tv_menu_guide, FragmentGuideHome.class);
        final ListView cates = list(module.getView().findViewById(R.id.lv_cate));
        // Four data rows means the level-1 categories alone are shown.
        waitFor(() -> rows(cates) == 4);
        assertEquals("纸艺", text(row(cates, 1), R.id.tv_cateone_name));
        assertEquals("折纸,衍纸", text(row(cates, 1), R.id.tv_cateone_desc));
        tap(cates, 1); // 纸艺 opens its level 2
        // The two extra rows are the opened category's level-2 entries, inserted below it.
        assertEquals(6, rows(cates));
        assertEquals("折纸", text(row(cates, 2), R.id.tv_guide_catetwo));
        tap(cates, 2); // 折纸 shows its level 3 as a grid row
        // One more row: the level-3 entries come in a single GridView row placed under the tapped
        // level-2 row.
        assertEquals(7, rows(cates));
        GridView grid = (GridView) row(cates, 3);
        assertEquals("花卉折纸", text(grid.getAdapter().getView(1, null, grid), R.id.tv_guide_catethree));
        grid.performItemClick(null, 1, 0);
        FragmentActivity theme = (FragmentActivity) next(main);
        // The theme screen gets a url whose pid and id name the chosen category.
        assertTrue(theme.getIntent().getStringExtra("url").endsWith("&pid=2&id=206"));
        assertEquals("花卉折纸", ((TextView) theme.findViewById(R.id.tv_title)).getText().toString());

        ViewGroup pager = (ViewGroup) theme.findViewById(R.id.vp_theme_content);
        final ListView hot = list(pager.getChildAt(0).findViewById(R.id.sl_theme));
        final ListView fresh = list(pager.getChildAt(1).findViewById(R.id.sl_theme));
        // The pager keeps both tabs' lists, so the hot and the newest lists both load their first
        // page of ten.
        waitFor(() -> rows(hot) == 10 && rows(fresh) == 10);
        // The newest tab puts the guide seeded last first.
        assertEquals("花卉折纸第11课", text(row(fresh, 0), R.id.tv_guide_title));
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < 10; i++) { // hot: most read first
            // The number is the part of the interaction text that comes before the popularity
            // marker, and each must be no larger than the one before.
            int view = Integer.parseInt(text(row(hot, i), R.id.tv_guide_interact).split("人气")[0]);
            assertTrue(view <= last);
            last = view;
        }
        theme.findViewById(R.id.rbtn_activity_theme_new).performClick();
        // The newest tab is selected first, then its list is pulled for more. With total at 23
        // this waits for 20 rows, with 15 it waits for 15.
        pullMore(pager.getChildAt(1).findViewById(R.id.sl_theme));
        waitFor(() -> rows(fresh) == Math.min(20, total));
        // The view built by row() has its own click listener, which starts the guide screen
        // without going through the list.
        row(fresh, 0).performClick();
        Intent g = shadowOf(theme).getNextStartedActivity();
        assertEquals(ActivityGuideContent.class.getName(), g.getComponent().getClassName());
    }

    @Test
    public void rankingsToGuideAndUser() throws Exception {
        HomeSeed.user(server, "homerank");
        String g = null;
        // Only the id of the last guide is kept, and that is the guide everyone comments on.
        for (int i = 1; i <= 6; i++) g = HomeSeed.guide(server, "homerank", "排行教程" + i, "203");
        for (int i = 1; i <= 11; i++) { // eleven more people who wrote a comment
            HomeSeed.user(server, "homerank" + i);
            // The eleven comments by separate users give the comment ranking more than ten people,
            // which is a second page.
            HomeSeed.call(server, "homerank" + i, "Mobq_course", "add_comment", "hand_id", g, "comment", "赞" + i, "comment_id", "");
        }
        FragmentsController main = main();
        ((FragmentDefaultHome) main.mContent).mViewPager.setCurrentItem(2);
        final PageRanking ranking = page(main, PageRanking.class);
        waitFor(() -> "教程总榜".equals(text(ranking, R.id.text_page_ranking_course_best)));

        ranking.findViewById(R.id.rl_page_ranking_course_best).performClick();
        Activity courses = next(main);
        // The title is looked up from the content root.
        assertEquals("教程总榜", text(courses.findViewById(android.R.id.content), R.id.tv_common_module_title));
        View coursesList = courses.findViewById(R.id.list_activity_course);
        final ListView cl = list(coursesList);
        waitFor(() -> rows(cl) == 10);
        int total = HomeSeed.published(server);
        pullMore(coursesList);
        // The second page adds at most ten more, so the count is capped by the number of published
        // guides.
        waitFor(() -> rows(cl) == Math.min(20, total));
        // Data row 10 is the first row of the second page, and the guide it opens must carry that
        // row's title.
        tap(cl, 10);
        Intent read = shadowOf(courses).getNextStartedActivity();
        assertEquals(ActivityGuideContent.class.getName(), read.getComponent().getClassName());
        assertEquals(text(row(cl, 10), R.id.text_item_activity_course_detail_title),
                HomeSeed.subject(server, read.getStringExtra("guideId")));

        ranking.findViewById(R.id.rl_page_ranking_comment_best).performClick();
        Activity people = next(main);
        View peopleList = people.findViewById(R.id.list_activity_expert_detail);
        final ListView pl = list(peopleList);
        waitFor(() -> rows(pl) == 10);
        assertTrue(text(row(pl, 0), R.id.text_activity_expert_item_popularity).endsWith("点评数"));
        pullMore(peopleList);
        waitFor(() -> rows(pl) > 10);
        // The last row is the last person loaded, and the user screen it opens must be that
        // person.
        tap(pl, rows(pl) - 1);
        Intent user = shadowOf(people).getNextStartedActivity();
        assertEquals(ActivityPersonalOther.class.getName(), user.getComponent().getClassName());
        assertEquals(text(row(pl, rows(pl) - 1), R.id.text_activity_expert_item_name),
                HomeSeed.name(server, user.getStringExtra("userId")));
    }

    @Test
    public void topicsToTopicDetail() throws Exception {
        // The topic page index is reset to 0.
        GloableParams.TopicPageCurrentIndex = 0;
        HomeSeed.user(server, "hometopic");
        List<String> guides = Arrays.asList(HomeSeed.guide(server, "hometopic", "专题教程甲", "202"),
                HomeSeed.guide(server, "hometopic", "专题教程乙", "202"));
        for (int i = 1; i <= 10; i++) {
            // Sleeping between topics gives them distinct creation times, so the last one made can
            // be expected first.
            Thread.sleep(2);
            HomeSeed.topic(server, "家居专题" + i, guides);
        }
        // The expected total is the first two pages as the server returns them.
        int total = HomeSeed.call(server, null, "Mobq_data", "topic", "page", "1").getJSONArray("list").size()
                + HomeSeed.call(server, null, "Mobq_data", "topic", "page", "2").getJSONArray("list").size();
        FragmentsController main = main();
        FragmentTopic module = module(main, R.id.tv_menu_topic, FragmentTopic.class);
        final View topics = module.getView().findViewById(R.id.list_topic);
        final ListView tl = list(topics);
        waitFor(() -> rows(tl) == 10);
        assertEquals("家居专题10", text(row(tl, 0), R.id.text_topic_item_title));
        // The year field shows the current year and month, in year.month form, for a topic made
        // today.
        assertEquals(new java.text.SimpleDateFormat("yyyy.MM").format(new java.util.Date()),
                text(row(tl, 0), R.id.text_topic_item_year));
        pullMore(topics);
        // One pull for more must bring the list to the two-page total.
        waitFor(() -> rows(tl) == total);
        pullMore(topics); // an empty page ends the paging
        // A DISABLED mode means the list takes no more pulls.
        waitFor(() -> ((PullToRefreshBase<?>) topics).getMode() == PullToRefreshBase.Mode.DISABLED);
        assertEquals(total, rows(tl));

        tap(tl, 0);
        Activity detail = next(main);
        assertEquals("家居专题10", text(detail.findViewById(android.R.id.content), R.id.tv_top_common_title));
        final ListView gl = list(detail.findViewById(R.id.sl_theme));
        // The detail list shows the two guides the topic was seeded with, in the order the
        // assertion below checks.
        waitFor(() -> rows(gl) == 2);
        assertEquals("专题教程乙", text(row(gl, 0), R.id.tv_guide_title));
    }

    @Test
    public void eventsToEvent() throws Exception {
        GloableParams.FRAGMENT_ACTIVITY_DATA = null;
        long now = System.currentTimeMillis();
        // One day is 86400000 ms, so this event started a day ago and ends a day from now, while
        // the next one starts in five days.
        HomeSeed.event(server, "夏日草编展", now - 86400000L, now + 86400000L);
        HomeSeed.event(server, "秋季拼布赛", now + 5 * 86400000L, now + 9 * 86400000L);
        // Asking for n=1000 returns the server's whole event list in one call, which gives the
        // count that paging must reach.
        int total = HomeSeed.call(server, null, "Mobq_event", null, "n", "1000").getJSONArray("list").size();
        FragmentsController main = main();
        FragmentActivityList module = module(main, R.id.tv_menu_event, FragmentActivityList.class);
        final View events = module.getView().findViewById(R.id.list_fragment_activity_list);
        final ListView el = list(events);
        waitFor(() -> rows(el) == 4);
        assertEquals("秋季拼布赛", text(row(el, 0), R.id.text_item_fragment_activity_name));
        // The top row's status icon is checked through the resource its background was built from.
        assertEquals(R.drawable.event_coming, shadowOf(row(el, 0).findViewById(R.id.img_item_fragment_activity_status)
                .getBackground()).getCreatedFromResId());
        // Pulls for more up to five times, stopping as soon as paging is disabled. Each wait ends
        // on growth or on disabling, so a last empty page does not hang the loop.
        for (int i = 0; i < 5 && ((PullToRefreshBase<?>) events).getMode() != PullToRefreshBase.Mode.DISABLED; i++) {
            final int before = rows(el);
            pullMore(events);
            waitFor(() -> rows(el) > before || ((PullToRefreshBase<?>) events).getMode() == PullToRefreshBase.Mode.DISABLED);
        }
        assertEquals(total, rows(el));

        tap(el, 0);
        Intent ev = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEvent.class.getName(), ev.getComponent().getClassName());
        assertEquals("秋季拼布赛", ev.getStringExtra("activity_name"));
        // The intent's status extra for this event is -1, where the running ad event above had 1.
        assertEquals(-1, ev.getIntExtra("activity_status", 9));
    }

    @Test
    public void recommendedAppDownload() throws Exception {
        // The apps info is reset before the module loads.
        GloableParams.appsInfo = null;
        FragmentsController main = main();
        FragmentAppShare module = module(main, R.id.tv_menu_apps, FragmentAppShare.class);
        final ListView al = list(module.getView().findViewById(R.id.slv_app_list));
        waitFor(() -> rows(al) == 2);
        // Here the laid-out child just after the header rows is used, so the button tapped is the
        // one inside the list.
        View app = al.getChildAt(al.getHeaderViewsCount());
        assertEquals("手作日历", text(app, R.id.tv_share_app_name));
        app.findViewById(R.id.ib_share_app_load).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The download button opens a market details link for the app as a view intent.
        assertEquals("market://details?id=example.calendar", open.getDataString());
    }

    @Test
    public void searchGuidesAndCrafters() throws Exception {
        HomeSeed.user(server, "homesearch");
        // Eleven guides match the keyword, one more than a page. Together with the seeded user,
        // the ten users bring the crafter search to eleven matches.
        for (int i = 1; i <= 11; i++) HomeSeed.guide(server, "homesearch", "蓝染方巾" + i, "204");
        for (int i = 1; i <= 10; i++) HomeSeed.user(server, "homesearch" + i);
        FragmentsController main = main();
        main.findViewById(R.id.bt_common_search).performClick();
        Activity search = next(main);
        EditText box = (EditText) search.findViewById(R.id.et_search_content);
        shadowOf(search).setCurrentFocus(box); // the user taps the box to type
        box.setText("蓝染方巾");
        search.findViewById(R.id.rl_search_guides).performClick();
        // Each search button starts a result screen carrying the keyword, and it is built from the
        // search activity's own intent.
        Activity found = next(search);
        View guides = found.findViewById(R.id.sl_guides_list);
        final ListView gl = list(guides);
        waitFor(() -> rows(gl) == 10);
        assertEquals("蓝染方巾11", text(row(gl, 0), R.id.tv_guide_title));
        pullMore(guides);
        waitFor(() -> rows(gl) == 11);
        // Data row 10 is the only row of the second page, which is the guide seeded first.
        tap(gl, 10);
        assertEquals("蓝染方巾1", HomeSeed.subject(server, shadowOf(found).getNextStartedActivity().getStringExtra("guideId")));

        box.setText("没有这样的教程");
        search.findViewById(R.id.rl_search_guides).performClick();
        Activity none = next(search);
        final ListView nl = list(none.findViewById(R.id.sl_guides_list));
        // A search with no match shows a single row whose first child holds the no-result message.
        waitFor(() -> rows(nl) == 1);
        assertEquals("没有找到相关教程，换个关键词试试吧", ((TextView) ((ViewGroup) row(nl, 0)).getChildAt(0)).getText().toString());
        // the keyboard's Enter searches too, once a press
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The first read gets the Enter search's intent, and the null that follows shows only one
        // search was started.
        assertEquals("没有这样的教程", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
        assertNull(shadowOf(search).getNextStartedActivity());

        box.setText("homesearch");
        search.findViewById(R.id.rl_search_crafters).performClick();
        Activity crafters = next(search);
        View people = crafters.findViewById(R.id.lv_me_attentions);
        final ListView pl = list(people);
        waitFor(() -> rows(pl) == 10);
        pullMore(people);
        waitFor(() -> rows(pl) == 11);
        // Row 0 of the crafter results is the seeded user whose name is exactly the keyword.
        tap(pl, 0);
        Intent user = shadowOf(crafters).getNextStartedActivity();
        assertEquals("homesearch", HomeSeed.name(server, user.getStringExtra("userId")));
    }
}
