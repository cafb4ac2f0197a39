package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.selbemex.view.*;
import com.wowsai.crafter4Android.qz.R;

/** A work's detail pager: neighbours, pulls at the ends, like, collect, share, follow, vote, comments, links. */
public class OpusDetailTest extends OpusBaseTest {

    static ActivityOpusDetail open(Intent in) throws Exception {
        ActivityOpusDetail d = start(in);
        waitFor(() -> pager(d).getAdapter().getCount() > 0);
        return d;
    }

    static ViewPager pager(ActivityOpusDetail d) {
        return ((PullToRefreshViewPager) d.findViewById(R.id.pull_refresh_viewpager)).getRefreshableView();
    }

    /** The page showing a work (pages carry their work's id as tag), once a swipe has come to rest. */
    static View shown(ActivityOpusDetail d, String opusId) throws Exception {
        ViewPager vp = pager(d);
        waitFor(() -> {
            vp.computeScroll(); // the frames of the scroll animation
            return vp.findViewWithTag(opusId) != null && vp.getScrollX() == vp.getCurrentItem() * vp.getWidth();
        });
        return vp.findViewWithTag(opusId);
    }

    /** Swipes to a position; returns the page shown there. */
    static View swipe(ActivityOpusDetail d, int position) throws Exception {
        pager(d).setCurrentItem(position, false);
        return at(pager(d), position);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void swipesPullsLikesCollectsSharesFollowsCommentsAndOpensLinks() throws Exception {
        String viewer = uniq("dv");
        String[] a = register(uniq("da")), v = register(viewer);
        String guide = newGuide(a, uniq("教程"), "", "第一步");
        String[] w = new String[7];
        for (int i = 0; i < 7; i++)
            w[i] = i == 3 ? addWork(a, "hand_id", guide, "subject", "作品3", "content", "描述3")
                    : i == 5 ? addWork(a, "c_id", event("春季手作大赛"), "technics_id", "208", "subject", "参赛", "content", "描述5")
                    : work(a, "208", "描述" + i);
        login(viewer, "123456");
        // as the author's works on the personal page open it
        ActivityOpusDetail d = open(intent(ActivityOpusDetail.class).putExtra("opus_id", w[3])
                .putExtra("opus_uid", uid(a)).putExtra("opus_releation", "publish"));
        ViewPager vp = pager(d);
        assertEquals(5, vp.getAdapter().getCount()); // two either side, newest first
        assertEquals(2, vp.getCurrentItem());
        View p3 = shown(d, w[3]);
        assertEquals("作品3描述3", text(p3, R.id.text_page_production_title) + text(p3, R.id.text_page_production_subject));

        // at the last page a pull adds the older one; then the end is told; at the first the newer one
        PullToRefreshViewPager ptr = (PullToRefreshViewPager) d.findViewById(R.id.pull_refresh_viewpager);
        swipe(d, 4);
        pull(ptr, true);
        waitFor(() -> vp.getAdapter().getCount() == 6 && vp.getCurrentItem() == 5);
        assertEquals("描述0", text(shown(d, w[0]), R.id.text_page_production_subject));
        pull(ptr, true);
        waitFor(() -> "暂无更多数据".equals(toast()));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
        swipe(d, 0);
        pull(ptr, false);
        waitFor(() -> vp.getAdapter().getCount() == 7 && vp.getCurrentItem() == 0);
        assertEquals(w[6], shown(d, w[6]).getTag());
        // pooled pages show each work's own buttons: the guide only for the one made from it, the vote for the entry
        for (int pos : new int[]{1, 2, 3, 4, 5, 6, 5, 4, 3}) {
            View p = swipe(d, pos);
            assertEquals("page " + pos, w[3].equals(p.getTag()), p.findViewById(R.id.img_page_production_show_course).isShown());
            assertEquals("page " + pos, w[5].equals(p.getTag()), p.findViewById(R.id.btn_page_production_vote).isShown());
        }
        p3 = shown(d, w[3]);

        // like, collect, unlike: the server counts them
        d.findViewById(R.id.btn_activity_opus_detail_praise).performClick();
        waitFor(() -> "赞成功".equals(toast()));
        d.findViewById(R.id.cbtn_activity_opus_detail_collect).performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        assertEquals("yes", detailAs(v, w[3]).getString("is_collect"));
        assertEquals("1", detailAs(a, w[3]).getString("laud"));
        d.findViewById(R.id.btn_activity_opus_detail_praise).performClick();
        waitFor(() -> "已取消赞".equals(toast()));
        assertEquals("no", detailAs(v, w[3]).getString("is_laud"));
        d.findViewById(R.id.img_activity_opus_detail_share).performClick();
        assertEquals("分享失败", toast()); // the share service can't be reached here

        // follow, unfollow; the page rebuilt after swiping away keeps what the server says
        click(p3, R.id.btn_page_production_attention);
        assertEquals("已关注", text(p3, R.id.btn_page_production_attention));
        waitFor(() -> "关注成功".equals(toast()));
        assertEquals("follow", detailAs(v, w[3]).getString("relation"));
        click(p3, R.id.btn_page_production_attention);
        waitFor(() -> "取消关注成功".equals(toast()));
        swipe(d, 6);
        swipe(d, 3);
        p3 = shown(d, w[3]);
        assertEquals(" +关注", text(p3, R.id.btn_page_production_attention));

        // comment inline: the list reloads from the server
        ((EditText) p3.findViewById(R.id.edit_page_production)).setText("好看");
        click(p3, R.id.btn_page_production_send);
        ListView comments = (ListView) p3.findViewById(R.id.list_page_production_comment);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals(viewer + ":好看", text(comments.getAdapter().getView(0, null, comments), R.id.text_item_guide_content_title));
        assertEquals("", text(p3, R.id.edit_page_production));
        // all comments: one written there reloads the page's list
        click(p3, R.id.text_page_production_to_comment);
        Intent all = shadowOf(d).getNextStartedActivityForResult().intent;
        assertTrue(all.getBooleanExtra("is_from_opus", false));
        ActivityComment c = start(all);
        ((EditText) c.findViewById(R.id.et_common_editletter)).setText("再看一次");
        c.findViewById(R.id.bt_common_send).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals(viewer + ":再看一次", text(comments.getAdapter().getView(0, null, comments), R.id.text_item_guide_content_title));

        // the guide it was made from, and its author
        click(p3, R.id.img_page_production_show_course);
        Intent g = shadowOf(d).getNextStartedActivity();
        assertEquals(ActivityGuideContent.class.getName(), g.getComponent().getClassName());
        assertEquals(guide, g.getStringExtra("guideId"));
        click(p3, R.id.img_page_production_user_pic);
        assertEquals(uid(a), shadowOf(d).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void votesOncePerEntryAskLoginWhenLoggedOutAndFailedLoadCloses() throws Exception {
        String ev = event("春季手作大赛"), voter = uniq("ev");
        String[] a = register(uniq("ea")), v = register(voter);
        String[] e = new String[4];
        for (int i = 0; i < 4; i++)
            e[i] = addWork(a, "c_id", ev, "technics_id", "208", "subject", "参赛" + i, "content", "参赛作品" + i);
        assertTrue(api(v, "Mobq_opus", "votes", "opus_id", e[3]).getBooleanValue("status"));
        // as the event's entries open it
        Intent in = intent(ActivityOpusDetail.class).putExtra("opus_id", e[1]).putExtra("c_id", ev);

        // logged out: the buttons that act ask for the login
        ActivityOpusDetail d = open(in);
        View p1 = shown(d, e[1]);
        assertEquals("0票", text(p1, R.id.btn_page_production_vote));
        for (int id : new int[]{R.id.btn_page_production_vote, R.id.btn_page_production_attention, R.id.btn_page_production_send}) {
            click(p1, id);
            assertEquals(ActivityLogin.class.getName(), nextScreen(d));
        }
        d.findViewById(R.id.btn_activity_opus_detail_praise).performClick();
        assertEquals(ActivityLogin.class.getName(), nextScreen(d));

        // logged in: swiping on and back, pooled pages get other entries; only the voted one is off
        login(voter, "123456");
        d = open(in);
        View p = null;
        for (int pos : new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0, 1, 2, 3, 4}) {
            p = swipe(d, pos);
            assertEquals("page " + pos, !e[3].equals(p.getTag()), p.findViewById(R.id.btn_page_production_vote).isEnabled());
            if (e[3].equals(p.getTag())) assertEquals("1票", text(p, R.id.btn_page_production_vote));
        }
        Button vote = (Button) p.findViewById(R.id.btn_page_production_vote);
        String id = (String) p.getTag();
        int before = Integer.parseInt(detailAs(v, id).getString("votes"));
        vote.performClick();
        assertEquals((before + 1) + "票", vote.getText().toString());
        waitFor(() -> !detailAs(v, id).getBooleanValue("is_votes"));
        assertEquals("" + (before + 1), detailAs(v, id).getString("votes"));
        vote.performClick(); // no second vote
        assertEquals((before + 1) + "票", vote.getText().toString());

        // no answer at all: the screen closes
        GloableParams.PROXY_PORT = 1;
        ActivityOpusDetail failed = start(in);
        waitFor(() -> failed.isFinishing());
        assertEquals("服务器繁忙，请稍候重试", toast());
    }
}
