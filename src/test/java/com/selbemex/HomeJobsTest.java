package com.selbemex;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.view.ActivityEvent;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityTopicDetail;
import com.selbemex.view.mainmodule.FragmentDefaultHome;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.page.PageDefault;
import com.wowsai.crafter4Android.qz.R;

import standin.HomeSeed;

/** The home jobs from the main screen against the stand-in server. */
public class HomeJobsTest extends AppTestBase {

    /** The main screen as the launcher starts it. */
    static FragmentsController main() {
        return Robolectric.buildActivity(FragmentsController.class).setup().get();
    }

    /** The page of the home pager of the given class. */
    static <T extends View> T page(FragmentsController main, Class<T> cls) throws Exception {
        ViewGroup pager = ((FragmentDefaultHome) main.mContent).mViewPager;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (cls.isInstance(pager.getChildAt(i))) return cls.cast(pager.getChildAt(i));
        throw new AssertionError("no page " + cls);
    }

    /** Builds and starts the activity the given one started last. */
    static Activity next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** A finger pull on a pull-to-refresh view: down from the top, or up from the bottom. */
    static void pull(PullToRefreshBase<?> v, boolean down) throws Exception {
        waitFor(() -> v.getHeight() > 0 && !v.isRefreshing());
        float x = v.getWidth() / 2f, y = down ? 5 : v.getHeight() - 5, d = down ? 15 : -15;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * d, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 40 * d, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lays out as on a device (the scroll position depends on it)
    public void featuredPage() throws Exception {
        FragmentsController main = main();
        PageDefault home = page(main, PageDefault.class);
        final AdapterView<?> hot = (AdapterView<?>) home.findViewById(R.id.gd_guide_home_hot_course_gridview);
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null && hot.getChildCount() > 0);
        ScrollView scroll = ((PullToRefreshBase<ScrollView>) home.getContentView()).getRefreshableView();
        assertEquals("the page shows its top first", 0, scroll.getScrollY());
        assertEquals(GloableParams.FRAGMENT_HOME_DATA.getSlide().get(0).getSubject(),
                ((TextView) home.findViewById(R.id.txt_guide_home_top_text)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_ad).getVisibility());

        home.findViewById(R.id.iv_ad_left).performClick();
        Intent ev = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEvent.class.getName(), ev.getComponent().getClassName());
        assertEquals("春季手作大赛", ev.getStringExtra("activity_name"));
        assertEquals(1, ev.getIntExtra("activity_status", -9));
        home.findViewById(R.id.iv_ad_right).performClick();
        Intent tp = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTopicDetail.class.getName(), tp.getComponent().getClassName());

        hot.performItemClick(hot.getChildAt(0), 0, 0);
        Intent g = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGuideContent.class.getName(), g.getComponent().getClassName());
        assertEquals(GloableParams.FRAGMENT_HOME_DATA.getHot().get(0).getHand_id(), g.getStringExtra("guideId"));

        // a new guide read most of all comes first among the hot ones after a pull down
        HomeSeed.user(server, "homehot");
        String id = HomeSeed.guide(server, "homehot", "人气第一的灯笼", "206");
        for (int i = 0; i < 500; i++) HomeSeed.call(server, null, "Mobq_course", null, "id", id);
        pull((PullToRefreshBase<?>) home.getContentView(), true);
        waitFor(() -> "人气第一的灯笼".equals(((TextView) hot.getChildAt(0)
                .findViewById(R.id.txt_item_home_hot_course_grid_subject)).getText().toString()));
    }
}
