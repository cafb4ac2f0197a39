/*
 * Tests the guide screen's like, collect and follow buttons, and its share button, for a reader
 * who is logged in and for one who is logged out or whose server session is gone. Each action is
 * checked first by its toast. It is then checked by reading the guide back through the route with
 * that reader's own cookie. A collect is also checked through the collectGuides preferences, keyed
 * by the guide id. After a rejection, the toggles must go back to unchecked and the server must
 * hold no like or collected copy.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityLogin;
import com.wowsai.crafter4Android.qz.R;

/** Like, collect and follow the author from the guide; share through the stand-in. */
public class GuideActionTest extends GuideBaseTest {

    /**
     * This is true only when the next started activity is the login screen. Reading consumes it,
     * so the callers poll with waitFor where the reply comes later.
     */
    private static boolean opensLogin(ActivityGuideContent guide) {
        android.content.Intent next = shadowOf(guide).getNextStartedActivity();
        return next != null && ActivityLogin.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void likesCollectsFollowsAndShares() throws Exception {
        String[] author = register(uniq("au"));
        String subject = uniq("布艺杯垫");
        String id = newGuide(author, subject, "", "裁两片圆布", "缝合一圈");
        String reader = uniq("rdr");
        // The reader's own cookie, so that route reads return this reader's is_laud, is_collect
        // and relation fields.
        String[] rck = register(reader);
        login(reader, "123456");
        // The reader logs in on the app before the guide opens, so the buttons send requests
        // instead of opening login.
        final ActivityGuideContent guide = openFromSearch(subject);
        ViewPager pager = loaded(guide);

        guide.findViewById(R.id.tbt_activity_guide_content_laud).performClick();
        waitFor(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
        guide.findViewById(R.id.cb_guide_content_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The follow button is on the last page of the pager.
        View last = page(pager, pager.getAdapter().getCount() - 1);
        last.findViewById(R.id.btn_item_activity_guide_content_focus).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject seen = api(rck, "Mobq_course", "", "id", id);
        assertEquals("yes", seen.getString("is_laud"));
        assertEquals("yes", seen.getString("is_collect"));
        assertEquals("follow", seen.getString("relation"));
        // One like from this reader takes the like count from 0 to 1.
        assertEquals("1", seen.getString("laud"));
        // the collected guide is kept for reading later
        assertTrue(guide.getSharedPreferences("collectGuides", Context.MODE_PRIVATE).getString(id, "").contains(subject));

        // taking back the follow, then the share answers as a service not reached
        last.findViewById(R.id.btn_item_activity_guide_content_focus).performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("no", api(rck, "Mobq_course", "", "id", id).getString("relation"));
        // The share result is checked without waiting, so its failure toast is shown during the
        // click itself.
        guide.findViewById(R.id.img_activity_guide_content_share).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutOrLostSessionOpensLoginAndKeepsState() throws Exception {
        String[] author = register(uniq("au"));
        String subject = uniq("串珠手链");
        String id = newGuide(author, subject, "", "穿珠子");
        ActivityGuideContent guide = openFromSearch(subject);
        ViewPager pager = loaded(guide);
        ToggleButton laud = (ToggleButton) guide.findViewById(R.id.tbt_activity_guide_content_laud);
        CheckBox collect = (CheckBox) guide.findViewById(R.id.cb_guide_content_collect);

        // not logged in here: like and follow open login at once, nothing is sent
        laud.performClick();
        assertTrue(opensLogin(guide));
        assertFalse(laud.isChecked());
        page(pager, pager.getAdapter().getCount() - 1).findViewById(R.id.btn_item_activity_guide_content_focus).performClick();
        assertTrue(opensLogin(guide));

        // logged in here but the server's session is gone: the reply "未登录" opens login and undoes the toggle
        String reader = uniq("rdr");
        register(reader);
        login(reader, "123456");
        // Clearing the client's cookies leaves the app logged in while the server sees no session.
        HttpClientAdapter.clearCookieStore();
        collect.performClick();
        // Here login opens only once the reply arrives, so it is polled.
        waitFor(() -> opensLogin(guide));
        assertFalse(collect.isChecked());
        laud.performClick();
        waitFor(() -> opensLogin(guide));
        assertFalse(laud.isChecked());
        // This read uses no cookie, and the like count stays 0. The next check shows that no
        // collected copy was stored under the id.
        assertEquals("0", api(null, "Mobq_course", "", "id", id).getString("laud"));
        assertFalse(guide.getSharedPreferences("collectGuides", Context.MODE_PRIVATE).contains(id));
    }
}
