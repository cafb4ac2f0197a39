package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.selbemex.app.CrafterApp;
import com.selbemex.view.ActivityAppBreif;
import com.selbemex.view.mainmodule.*;
import com.wowsai.crafter4Android.qz.R;

/** The app starts from its manifest to the main screen: home tabs, first-run intro, menu modules, restart, exit. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startsToMainScreenAndMenuSwitchesModules() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrafterApp);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit(); // a new install
        FragmentsController first = Robolectric.buildActivity(FragmentsController.class).setup().get();

        // first run: the intro comes instead of the main screen, its last page opens the one main screen
        assertTrue(first.isFinishing());
        Intent introIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(ActivityAppBreif.class.getName(), introIntent.getComponent().getClassName());
        ActivityAppBreif intro = Robolectric.buildActivity(ActivityAppBreif.class, introIntent).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_appbreif);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        intro.findViewById(R.id.bt_appbreif_end).performClick();
        Intent mainIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(FragmentsController.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        final FragmentsController main = Robolectric.buildActivity(FragmentsController.class, mainIntent).setup().get();
        assertFalse("the intro shows once", main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the home's three tabs fill from the server
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null && GloableParams.guideCatesInfo != null);
        main.findViewById(R.id.rbtn_fragment_home_ranking).performClick();
        waitFor(() -> ((TextView) main.findViewById(R.id.text_page_ranking_top_new)).length() > 0);

        // each module's title bar opens the menu, whose entries switch the content
        int[] entries = {R.id.tv_menu_guide, R.id.tv_menu_topic, R.id.tv_menu_event, R.id.tv_menu_apps, R.id.tv_menu_home};
        int[] menuButtons = {R.id.iv_common_slidingmenu, R.id.iv_common_slidingmenu, R.id.top_image_left,
                R.id.top_image_left, R.id.iv_common_slidingmenu};
        Class<?>[] modules = {FragmentGuideHome.class, FragmentTopic.class, FragmentActivityList.class,
                FragmentAppShare.class, FragmentDefaultHome.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(menuButtons[i]).performClick();
            assertTrue(main.getSlidingMenu().isMenuShowing());
            main.findViewById(entries[i]).performClick();
            waitFor(() -> !main.getSlidingMenu().isMenuShowing());
            assertTrue(modules[i].isInstance(main.mContent));
            assertEquals(i == 4 ? 1 : i + 2, main.currentModule);
            waitFor(() -> filledList(main.mContent.getView()));
        }
    }

    @Test
    public void startsAgainLoggedInAndBackTwiceOnOpenMenuExits() throws Exception {
        login("demo", "123456");
        ActivityController<FragmentsController> first = Robolectric.buildActivity(FragmentsController.class).setup();
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null);
        first.pause().stop().destroy();

        // a new process: the statics are gone; the cookie store and the preferences stay
        GloableParams.logOutUser();
        GloableParams.clearHomeCache();
        ((CrafterApp) RuntimeEnvironment.getApplication()).onCreate();
        final FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        // the cached user at once, then myinfo through the kept session cookie (it brings the level)
        waitFor(() -> GloableParams.isOnLine() && GloableParams.userSimpleInfo.getLevel() != null);
        assertEquals("demo", ((TextView) main.findViewById(R.id.tv_menu_username)).getText().toString());
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null);

        // back opens the menu, back again asks, a third back exits and drops the home caches
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
        assertNull(GloableParams.FRAGMENT_HOME_DATA);
        // started again in the same process, still logged in, the home loads anew
        final FragmentsController next = Robolectric.buildActivity(FragmentsController.class).setup().get();
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null);
        assertEquals("demo", ((TextView) next.findViewById(R.id.tv_menu_username)).getText().toString());
    }

    /** A list or grid in the view that shows at least one row of data. */
    static boolean filledList(View v) {
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() > 0;
        }
        boolean filled = v instanceof AdapterView && ((AdapterView<?>) v).getCount() > 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            filled |= filledList(((ViewGroup) v).getChildAt(i));
        }
        return filled;
    }
}
