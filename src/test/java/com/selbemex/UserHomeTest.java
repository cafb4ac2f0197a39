/*
 * Drives the own home screen, another user's home screen, the full-list screens and the friend
 * finder under Robolectric. Each test first builds its data through the api, register and newGuide
 * helpers: accounts, guides, drafts, follows and collections. It then logs in, opens the screen
 * and checks labels, typed rows and the screens that clicks start. The static helpers read a
 * TextView, compare the latest toast, pick typed rows out of a ListView past its header views,
 * send a pull-down gesture and find a follow toggle among the visible rows. Anything that loads in
 * the background is checked inside waitFor, and started screens are taken from the shadow queue in
 * launch order.
 */
package com.selbemex;

import static com.selbemex.GuideBaseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.selbemex.pbean.PersonalCourseInfo;
import com.selbemex.pbean.PersonalDoubleCollectInfo;
import com.selbemex.pbean.PersonalDoubleCourseInfo;
import com.selbemex.pbean.PersonalDraftCourseInfo;
import com.selbemex.pbean.PersonalListEmptyIfon;
import com.selbemex.pbean.PersonalLoadMoreInfo;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.view.ActivityAboutUserLevel;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityCrafterSetting;
import com.selbemex.view.ActivityDialog;
import com.selbemex.view.ActivityOpusChannel;
import com.selbemex.view.ActivityOpusClassify;
import com.selbemex.view.ActivityPersonal;
import com.selbemex.view.ActivityPersonalOther;
import com.selbemex.view.ActivityPersonalViewMoreList;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.RefreshListView;
import com.wowsai.crafter4Android.qz.R;

/** The own page, another user's page, the full lists and finding friends. */
public class UserHomeTest extends AppTestBase {

    /**
     * Casts the view to TextView, so the id must name a TextView or a subclass of it.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The expected text is the receiver of equals, so a null latest toast (none shown yet) gives
     * false instead of throwing.
     */
    static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The rows the list shows under its header. */
    static List<Object> rows(ListView lv) {
        // Starts counting at the header count, so header views never appear as rows, and runs to
        // the adapter's full count.
        List<Object> l = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) l.add(lv.getAdapter().getItem(i));
        return l;
    }

    /**
     * The cast is unchecked but only reached after isInstance, so the list holds only instances of
     * type, in adapter order.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(ListView lv, Class<T> type) {
        List<T> l = new ArrayList<>();
        for (Object o : rows(lv)) if (type.isInstance(o)) l.add((T) o);
        return l;
    }

    /** Drags the list down by dy pixels from its top and lets go. */
    static void pull(View v, int dy) {
        // Every event uses the same time for down and event time. The moves run in 20-pixel steps
        // from y = 50, so dy = 400 gives 21 moves at 50, 70 … 450, and the release is also at 450.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 50; y <= 50 + dy; y += 20)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50 + dy, 0));
    }

    /** Clicks the empty-state button of the tab shown and returns the screen it opens. */
    static String emptyButtonOpens(ActivityPersonal me, ListView lv) {
        // The empty-state row must be the adapter's last item, and the assertion checks that
        // before the row is built. getView with a null convertView inflates a fresh row whose
        // button is clicked. The click must start an activity, or reading its component fails.
        int at = lv.getAdapter().getCount() - 1;
        assertTrue(lv.getAdapter().getItem(at) instanceof PersonalListEmptyIfon);
        lv.getAdapter().getView(at, null, lv).findViewById(R.id.btn_personal_empty).performClick();
        return shadowOf(me).getNextStartedActivity().getComponent().getClassName();
    }

    /** A follow toggle of a row on screen: the one tagged with uid, or any not checked (uid null). */
    static ToggleButton toggle(ListView lv, int id, String uid) throws Exception {
        // A one-slot array lets the lambda store its match. Only attached children are scanned,
        // and a later match overwrites an earlier one. An untagged toggle never matches, so with a
        // null uid the tag must still be set. waitFor repeats the scan until something is found.
        ToggleButton[] found = new ToggleButton[1];
        waitFor(() -> {
            for (int i = 0; i < lv.getChildCount(); i++) {
                View tb = lv.getChildAt(i).findViewById(id);
                if (tb != null && tb.getTag() != null && (uid == null ? !((ToggleButton) tb).isChecked() : uid.equals(tb.getTag())))
                    found[0] = (ToggleButton) tb;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Reads the uid from the profile the given cookies belong to.
     */
    static String uidOf(String[] ck) throws Exception {
        return api(ck, "Mobq_member", "myinfo").getString("uid");
    }

    /**
     * Sets up seven guides, one draft and one follower before logging in, so the page has content
     * in its guide tab and is empty in the others.
     */
    @Test
    public void ownPageShowsHeaderTabsPagesRefreshesAndChangesBackground() throws Exception {
        String nick = uniq("hm");
        String[] ck = register(nick);
        for (int i = 1; i <= 7; i++) newGuide(ck, nick + "教程" + i, "", "第一步");
        api(ck, "Mobq_handmade", "add", "subject", "没写完的", "summary", "");
        String uid = uidOf(ck);
        api(register(uniq("fa")), "Mobq_course", "add_guan", "user_id", uid, "act", "1");
        login(nick, "123456");

        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        main.findViewById(R.id.rl_menu_user).performClick();
        final ActivityPersonal me = start(shadowOf(main).getNextStartedActivity());
        final ListView lv = (ListView) me.findViewById(R.id.lv_personal);
        // Only six of the seven guides come with the first page, while the published counter on
        // the navigation bar already shows 7.
        waitFor(() -> rows(lv, PersonalCourseInfo.class).size() == 6);
        assertEquals(nick, text(me, R.id.tv_personalhome_name));
        assertEquals("1粉丝", text(me, R.id.tv_fans));
        assertEquals("0关注", text(me, R.id.tv_folow));
        assertEquals(1, rows(lv, PersonalDraftCourseInfo.class).size());
        View navi = me.findViewById(R.id.rl_menu_navi);
        assertEquals("7", ((TextView) navi.findViewById(R.id.tv_mepublished_count)).getText().toString());
        me.findViewById(R.id.tb_user_lv).performClick();
        assertEquals(ActivityAboutUserLevel.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

        // the pager row loads the 7th guide, then finds no more
        final PersonalLoadMoreInfo more = rows(lv, PersonalLoadMoreInfo.class).get(0);
        // The pager row is the last adapter position. Keeping the same PersonalLoadMoreInfo object
        // lets its status be polled across both clicks, and the row count staying at 7 shows the
        // second click added nothing.
        lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
        waitFor(() -> rows(lv, PersonalCourseInfo.class).size() == 7 && more.getStatus() == 0);
        lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
        waitFor(() -> more.getStatus() == 3);
        assertEquals(7, rows(lv, PersonalCourseInfo.class).size());

        // the other tabs are empty here; their buttons lead on
        navi.findViewById(R.id.ll_me_navi_likes).performClick();
        // Each tab click refills the same list, so emptyButtonOpens finds that tab's empty-state
        // row at the end.
        assertEquals(ActivityCourseRankingDetail.class.getName(), emptyButtonOpens(me, lv));
        navi.findViewById(R.id.ll_me_navi_fans).performClick();
        assertEquals(ActivityOpusClassify.class.getName(), emptyButtonOpens(me, lv));
        navi.findViewById(R.id.ll_me_navi_atttents).performClick();
        assertEquals(ActivityOpusChannel.class.getName(), emptyButtonOpens(me, lv));

        // someone else follows meanwhile: pulling down shows it
        api(register(uniq("fb")), "Mobq_course", "add_guan", "user_id", uid, "act", "1");
        // The list goes back to the guide tab and scrolls to position 0 so the drag starts from
        // the list's top.
        navi.findViewById(R.id.ll_me_navi_guides).performClick();
        lv.setSelection(0);
        waitFor(() -> true);
        pull(lv, 400);
        // The fans label moves from 1 to 2 only after the pull-down has reloaded the header data.
        waitFor(() -> "2粉丝".equals(text(me, R.id.tv_fans)));

        // a new background from the album
        me.findViewById(R.id.path_headimage).performClick();
        // The popup's gallery button starts a picker for a result. The test writes a 720×720 JPEG
        // to the file named by its EXTRA_OUTPUT URI and returns RESULT_OK with null data, so the
        // screen must read the output file itself. The check passes once the stored bg_pic is
        // non-empty and equals the server's value.
        CreateGuideWizardTest.popup().getContentView().findViewById(R.id.bt_cguide_gallery).performClick();
        Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
        Files.copy(Paths.get(CreateGuideWizardTest.jpeg("bg", 720, 720)),
                Paths.get(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(() -> !GloableParams.userSimpleInfo.getBg_pic().isEmpty());
        assertEquals(GloableParams.userSimpleInfo.getBg_pic(), api(ck, "Mobq_member", "myinfo").getString("bg_pic"));
    }

    @Test
    public void otherPageFollowsSendsLetterAndShowsGuidesAndCollections() throws Exception {
        // The owner has one guide and collects the first search hit, so the guide tab and the
        // likes tab each have one entry to show.
        String owner = uniq("ot");
        String[] ock = register(owner);
        newGuide(ock, owner + "的教程", "", "第一步");
        String collected = api(ock, "Mobq_course", "search", "keyword", "折纸千纸鹤").getJSONArray("list").getJSONObject(0).getString("hand_id");
        api(ock, "Mobq_course", "collect", "hand_id", collected, "act", "1");
        String uid = uidOf(ock);
        String me = uniq("vi");
        String[] mck = register(me);
        login(me, "123456");

        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        GoToOtherHome.goToUserHome(main, uid);
        final ActivityPersonalOther other = start(shadowOf(main).getNextStartedActivity());
        final ListView lv = (ListView) other.findViewById(R.id.lv_personal);
        // Rows on this page are PersonalDoubleCourseInfo pairs, and the single guide sits in the
        // first slot.
        waitFor(() -> rows(lv, PersonalDoubleCourseInfo.class).size() == 1);
        assertEquals(owner, text(other, R.id.tv_personalhome_name));
        assertEquals(owner + "的教程", rows(lv, PersonalDoubleCourseInfo.class).get(0).getPersonalCourseInfo1().getSubject());
        other.findViewById(R.id.rl_menu_navi).findViewById(R.id.ll_me_navi_likes).performClick();
        assertEquals("折纸千纸鹤", rows(lv, PersonalDoubleCollectInfo.class).get(0).getPersonalCollectInfo1().getSubject());

        // Follow and unfollow are checked both by their toasts and by the visitor's follow count
        // on the server, 1 and then back to 0.
        ToggleButton follow = (ToggleButton) other.findViewById(R.id.tb_personal_attent);
        assertFalse(follow.isChecked());
        follow.performClick();
        waitFor(() -> toast("关注成功"));
        assertTrue(follow.isChecked());
        assertEquals("1", api(mck, "Mobq_member", "myinfo").getString("follow"));
        follow.performClick();
        waitFor(() -> toast("取消成功"));
        assertEquals("0", api(mck, "Mobq_member", "myinfo").getString("follow"));

        other.findViewById(R.id.tb_user_lv).performClick();
        assertEquals(ActivityAboutUserLevel.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        other.findViewById(R.id.img_personal_msg).performClick();
        // The letter screen receives the owner's uid under the userId extra.
        Intent letter = shadowOf(other).getNextStartedActivity();
        assertEquals(ActivityDialog.class.getName(), letter.getComponent().getClassName());
        assertEquals(uid, letter.getStringExtra("userId"));
    }

    @Test
    public void fullListsPageAndFollowFromARow() throws Exception {
        String owner = uniq("fl");
        String[] ock = register(owner);
        // last and lastUid are overwritten on each pass, so after the loop they hold the nickname
        // and uid of the eleventh fan registered.
        String uid = uidOf(ock), lastUid = null, last = null;
        for (int i = 0; i < 11; i++) {
            String[] f = register(last = uniq("f" + i));
            api(f, "Mobq_course", "add_guan", "user_id", uid, "act", "1");
            lastUid = uidOf(f);
        }
        newGuide(ock, owner + "的教程", "", "第一步");
        api(ock, "Mobq_handmade", "add", "subject", owner + "的草稿", "summary", "");
        login(owner, "123456");
        final ActivityPersonal me = Robolectric.buildActivity(ActivityPersonal.class).setup().get();
        waitFor(() -> "11粉丝".equals(text(me, R.id.tv_fans)));

        // fans: 10 a page, the 11th after "查看更多"; the newest fan is followed back from its row
        me.findViewById(R.id.tv_fans).performClick();
        // The fans screen's list has 12 adapter items for the first page of ten, with the
        // load-more view at the last position, 11. Its click adds one item, making 13, and hides
        // that view.
        final Activity fans = start(shadowOf(me).getNextStartedActivity());
        final ListView fl = (ListView) fans.findViewById(android.R.id.list);
        assertEquals("粉丝", text(fans, R.id.tv_top_common_title));
        waitFor(() -> fl.getAdapter().getCount() == 12);
        View more = ((ViewGroup) fl.getAdapter().getView(11, null, fl)).getChildAt(0);
        more.performClick();
        waitFor(() -> fl.getAdapter().getCount() == 13);
        assertEquals(View.GONE, more.getVisibility());
        // The row tagged with the last fan's uid is followed back, so the owner's follow count
        // becomes 1 and the follows list below has that fan.
        toggle(fl, R.id.tb_personal_user_attent, lastUid).performClick();
        waitFor(() -> toast("关注成功"));
        assertEquals("1", api(ock, "Mobq_member", "myinfo").getString("follow"));

        // follows, drafts and published guides
        String[][] lists = {{"5", "关注", last}, {"6", "草稿箱", owner + "的草稿"}, {"0", "已发布的教程", owner + "的教程"}};
        // Each triple holds the personal_more_type value, the title expected and text expected in
        // position 1. Each list should have three adapter items. Row 1 is serialized with fastjson
        // and searched for the text, so the check does not depend on the row's class.
        for (String[] l : lists) {
            final Activity list = start(new Intent(me, ActivityPersonalViewMoreList.class)
                    .putExtra("personal_more_type", Integer.parseInt(l[0])));
            final ListView ml = (ListView) list.findViewById(android.R.id.list);
            assertEquals(l[1], text(list, R.id.tv_top_common_title));
            waitFor(() -> ml.getAdapter().getCount() == 3);
            assertTrue(JSON.toJSONString(ml.getAdapter().getItem(1)).contains(l[2]));
        }
    }

    @Test
    public void findsFriendsThroughSettings() throws Exception {
        String me = uniq("pf");
        String[] mck = register(me);
        login(me, "123456");
        Activity setting = Robolectric.buildActivity(ActivityCrafterSetting.class).setup().get();
        setting.findViewById(R.id.bt_lookfor_friends).performClick();
        // The intent is kept so that the same screen can be started again below with an extra
        // added.
        Intent in = shadowOf(setting).getNextStartedActivity();
        final Activity friends = start(in);
        // The refreshing widget wraps a ListView, and getRefreshableView gives the ListView that
        // holds the adapter.
        final ListView lv = ((RefreshListView) friends.findViewById(R.id.lv_me_friends)).getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() > 3);
        // Any unchecked toggle will do. Its tag holds the uid, which must appear as a "uid" entry
        // in the server's follow list after the click.
        ToggleButton tb = toggle(lv, R.id.tb_me_friend_attent, null);
        tb.performClick();
        waitFor(() -> toast("关注成功"));
        assertTrue(api(mck, "Mobq_User", "follow").getJSONArray("list").toString().contains("\"uid\":\"" + tb.getTag() + "\""));

        // a Sina account: the platform's friends can't be fetched from the stand-in
        start(new Intent(in).putExtra("loginType", 100));
        // The copy of the intent differs only in loginType, which takes the screen down its
        // platform-friends path, and that path ends in the failure toast.
        waitFor(() -> toast("获取好友失败，请您授权"));
    }
}
