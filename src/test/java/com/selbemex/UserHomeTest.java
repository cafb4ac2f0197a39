package com.selbemex;

import static com.selbemex.GuideReadTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.selbemex.pbean.PersonalCourseInfo;
import com.selbemex.pbean.PersonalDraftCourseInfo;
import com.selbemex.pbean.PersonalListEmptyIfon;
import com.selbemex.pbean.PersonalLoadMoreInfo;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityOpusChannel;
import com.selbemex.view.ActivityOpusClassify;
import com.selbemex.view.ActivityPersonal;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

/** The own page, another user's page, the full lists and finding friends. */
public class UserHomeTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows the list shows under its header. */
    static List<Object> rows(ListView lv) {
        List<Object> l = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) l.add(lv.getAdapter().getItem(i));
        return l;
    }

    static long count(ListView lv, Class<?> type) {
        return rows(lv).stream().filter(type::isInstance).count();
    }

    /** Drags the list down by dy pixels from its top and lets go. */
    static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 50; y <= 50 + dy; y += 20)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50 + dy, 0));
    }

    /** Clicks the empty-state button of the tab shown and returns the screen it opens. */
    static String emptyButtonOpens(ActivityPersonal me, ListView lv) {
        int at = lv.getHeaderViewsCount() + rows(lv).size() - 1;
        assertTrue(lv.getAdapter().getItem(at) instanceof PersonalListEmptyIfon);
        lv.getAdapter().getView(at, null, lv).findViewById(R.id.btn_personal_empty).performClick();
        return shadowOf(me).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void ownPageShowsHeaderTabsPagesRefreshesAndChangesBackground() throws Exception {
        String nick = uniq("hm");
        String[] ck = register(nick);
        for (int i = 1; i <= 7; i++) newGuide(ck, nick + "教程" + i, "", "第一步");
        api(ck, "Mobq_handmade", "add", "subject", "没写完的", "summary", "");
        String[] fan = register(uniq("fa"));
        String uid = api(ck, "Mobq_member", "myinfo").getString("uid");
        api(fan, "Mobq_course", "add_guan", "user_id", uid, "act", "1");
        login(nick, "123456");

        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        main.findViewById(R.id.rl_menu_user).performClick();
        final ActivityPersonal me = start(shadowOf(main).getNextStartedActivity());
        final ListView lv = (ListView) me.findViewById(R.id.lv_personal);
        waitFor(() -> count(lv, PersonalCourseInfo.class) == 6);
        assertEquals(nick, text(me, R.id.tv_personalhome_name));
        assertEquals("1粉丝", text(me, R.id.tv_fans));
        assertEquals("0关注", text(me, R.id.tv_folow));
        assertEquals(View.VISIBLE, me.findViewById(R.id.tb_user_lv).getVisibility());
        assertEquals(1, count(lv, PersonalDraftCourseInfo.class));
        assertEquals("7", ((TextView) me.findViewById(R.id.rl_menu_navi).findViewById(R.id.tv_mepublished_count)).getText().toString());

        // the pager row loads the 7th guide, then finds no more
        final PersonalLoadMoreInfo more = (PersonalLoadMoreInfo) rows(lv).get(rows(lv).size() - 1);
        lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
        waitFor(() -> count(lv, PersonalCourseInfo.class) == 7 && more.getStatus() == 0);
        lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
        waitFor(() -> more.getStatus() == 3);
        assertEquals(7, count(lv, PersonalCourseInfo.class));

        // the other tabs are empty here; their buttons lead on
        View navi = me.findViewById(R.id.rl_menu_navi);
        navi.findViewById(R.id.ll_me_navi_likes).performClick();
        assertEquals(ActivityCourseRankingDetail.class.getName(), emptyButtonOpens(me, lv));
        navi.findViewById(R.id.ll_me_navi_fans).performClick();
        assertEquals(ActivityOpusClassify.class.getName(), emptyButtonOpens(me, lv));
        navi.findViewById(R.id.ll_me_navi_atttents).performClick();
        assertEquals(ActivityOpusChannel.class.getName(), emptyButtonOpens(me, lv));

        // someone else follows meanwhile: pulling down shows it
        api(register(uniq("fb")), "Mobq_course", "add_guan", "user_id", uid, "act", "1");
        navi.findViewById(R.id.ll_me_navi_guides).performClick();
        lv.setSelection(0);
        waitFor(() -> true);
        pull(lv, 400);
        waitFor(() -> "2粉丝".equals(text(me, R.id.tv_fans)));

        // a new background from the album
        me.findViewById(R.id.path_headimage).performClick();
        CreateGuideWizardTest.popup().getContentView().findViewById(R.id.bt_cguide_gallery).performClick();
        Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
        File out = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(Paths.get(CreateGuideWizardTest.jpeg("bg", 720, 720)), out.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(() -> !GloableParams.userSimpleInfo.getBg_pic().isEmpty());
        assertEquals(GloableParams.userSimpleInfo.getBg_pic(), api(ck, "Mobq_member", "myinfo").getString("bg_pic"));
    }

    /** The toggle of the list row (on screen) whose toggle carries this tag. */
    static android.widget.ToggleButton toggle(ListView lv, int id, String tag) throws Exception {
        waitFor(() -> lv.findViewWithTag(tag) != null);
        android.widget.ToggleButton tb = (android.widget.ToggleButton) lv.findViewWithTag(tag);
        assertEquals(id, tb.getId());
        return tb;
    }

    @Test
    public void otherPageFollowsSendsLetterAndShowsGuidesAndCollections() throws Exception {
        String owner = uniq("ot");
        String[] ock = register(owner);
        newGuide(ock, owner + "的教程", "", "第一步");
        String collected = api(ock, "Mobq_course", "search", "keyword", "折纸千纸鹤").getJSONArray("list").getJSONObject(0).getString("hand_id");
        api(ock, "Mobq_course", "collect", "hand_id", collected, "act", "1");
        String uid = api(ock, "Mobq_member", "myinfo").getString("uid");
        String me = uniq("vi");
        String[] mck = register(me);
        login(me, "123456");

        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        com.selbemex.util.GoToOtherHome.goToUserHome(main, uid);
        final com.selbemex.view.ActivityPersonalOther other = start(shadowOf(main).getNextStartedActivity());
        final ListView lv = (ListView) other.findViewById(R.id.lv_personal);
        waitFor(() -> count(lv, com.selbemex.pbean.PersonalDoubleCourseInfo.class) == 1);
        assertEquals(owner, text(other, R.id.tv_personalhome_name));
        com.selbemex.pbean.PersonalDoubleCourseInfo row = (com.selbemex.pbean.PersonalDoubleCourseInfo) rows(lv).stream()
                .filter(com.selbemex.pbean.PersonalDoubleCourseInfo.class::isInstance).findFirst().get();
        assertEquals(owner + "的教程", row.getPersonalCourseInfo1().getSubject());
        other.findViewById(R.id.rl_menu_navi).findViewById(R.id.ll_me_navi_likes).performClick();
        com.selbemex.pbean.PersonalDoubleCollectInfo liked = (com.selbemex.pbean.PersonalDoubleCollectInfo) rows(lv).stream()
                .filter(com.selbemex.pbean.PersonalDoubleCollectInfo.class::isInstance).findFirst().get();
        assertEquals("折纸千纸鹤", liked.getPersonalCollectInfo1().getSubject());

        android.widget.ToggleButton follow = (android.widget.ToggleButton) other.findViewById(R.id.tb_personal_attent);
        assertFalse(follow.isChecked());
        follow.performClick();
        waitFor(() -> "关注成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(follow.isChecked());
        assertEquals("1", api(mck, "Mobq_member", "myinfo").getString("follow"));
        follow.performClick();
        waitFor(() -> "取消成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("0", api(mck, "Mobq_member", "myinfo").getString("follow"));

        other.findViewById(R.id.img_personal_msg).performClick();
        Intent letter = shadowOf(other).getNextStartedActivity();
        assertEquals(com.selbemex.view.ActivityDialog.class.getName(), letter.getComponent().getClassName());
        assertEquals(uid, letter.getStringExtra("userId"));
    }

    @Test
    public void fullListsPageAndFollowFromARow() throws Exception {
        String owner = uniq("fl");
        String[] ock = register(owner);
        String uid = api(ock, "Mobq_member", "myinfo").getString("uid");
        String last = null;
        for (int i = 0; i < 11; i++) {
            String[] f = register(last = uniq("f" + i));
            api(f, "Mobq_course", "add_guan", "user_id", uid, "act", "1");
        }
        String lastUid = api(null, "Mobq_User", "search", "keyword", last).getJSONArray("list").getJSONObject(0).getString("uid");
        newGuide(ock, owner + "的教程", "", "第一步");
        api(ock, "Mobq_handmade", "add", "subject", owner + "的草稿", "summary", "");
        login(owner, "123456");
        final ActivityPersonal me = Robolectric.buildActivity(ActivityPersonal.class).setup().get();
        waitFor(() -> "11粉丝".equals(text(me, R.id.tv_fans)));

        // fans: 10 a page, the 11th after "查看更多"; the newest fan is followed back from its row
        me.findViewById(R.id.tv_fans).performClick();
        final Activity fans = start(shadowOf(me).getNextStartedActivity());
        final ListView fl = (ListView) fans.findViewById(android.R.id.list);
        assertEquals("粉丝", text(fans, R.id.tv_top_common_title));
        waitFor(() -> fl.getAdapter().getCount() == 12);
        View foot = fl.getAdapter().getView(11, null, fl);
        ((android.view.ViewGroup) foot).getChildAt(0).performClick();
        waitFor(() -> fl.getAdapter().getCount() == 13);
        assertEquals(View.GONE, ((android.view.ViewGroup) foot).getChildAt(0).getVisibility());
        android.widget.ToggleButton back = toggle(fl, R.id.tb_personal_user_attent, lastUid);
        back.performClick();
        waitFor(() -> "关注成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("1", api(ock, "Mobq_member", "myinfo").getString("follow"));

        // follows, drafts and published guides
        String[][] lists = {{"关注", last}, {"草稿箱", owner + "的草稿"}, {"已发布的教程", owner + "的教程"}};
        Intent[] opens = {new Intent(me, com.selbemex.view.ActivityPersonalViewMoreList.class).putExtra("personal_more_type", 5),
                new Intent(me, com.selbemex.view.ActivityPersonalViewMoreList.class).putExtra("personal_more_type", 6),
                new Intent(me, com.selbemex.view.ActivityPersonalViewMoreList.class).putExtra("personal_more_type", 0)};
        for (int i = 0; i < 3; i++) {
            final Activity more = start(opens[i]);
            final ListView ml = (ListView) more.findViewById(android.R.id.list);
            assertEquals(lists[i][0], text(more, R.id.tv_top_common_title));
            waitFor(() -> ml.getAdapter().getCount() == 3);
            assertTrue(String.valueOf(ml.getAdapter().getItem(1)), JSONish(ml.getAdapter().getItem(1)).contains(lists[i][1]));
        }
    }

    static String JSONish(Object bean) {
        return com.alibaba.fastjson.JSON.toJSONString(bean);
    }

    @Test
    public void findsFriendsThroughSettings() throws Exception {
        String me = uniq("pf");
        String[] mck = register(me);
        login(me, "123456");
        Activity setting = Robolectric.buildActivity(com.selbemex.view.ActivityCrafterSetting.class).setup().get();
        setting.findViewById(R.id.bt_lookfor_friends).performClick();
        Intent in = shadowOf(setting).getNextStartedActivity();
        final Activity friends = start(in);
        final ListView lv = ((com.selbemex.view.ui.RefreshListView) friends.findViewById(R.id.lv_me_friends)).getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() > 3);
        // most followed first: qiaoshou leads the sample
        String qiaoshou = api(null, "Mobq_User", "search", "keyword", "qiaoshou").getJSONArray("list").getJSONObject(0).getString("uid");
        android.widget.ToggleButton tb = toggle(lv, R.id.tb_me_friend_attent, qiaoshou);
        tb.performClick();
        waitFor(() -> "关注成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("1", api(mck, "Mobq_member", "myinfo").getString("follow"));

        // a Sina account: the platform's friends can't be fetched from the stand-in
        final Activity sina = start(new Intent(in).putExtra("loginType", 100));
        waitFor(() -> "获取好友失败，请您授权".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
