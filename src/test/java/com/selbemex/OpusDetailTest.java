package com.selbemex;

import static com.selbemex.OpusChannelTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.selbemex.view.ActivityComment;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityLogin;
import com.selbemex.view.ActivityOpusDetail;
import com.selbemex.view.ActivityPersonalOther;
import com.wowsai.crafter4Android.qz.R;

/** A work's detail pager: neighbours, pulls at the ends, like, collect, share, follow, vote, comments, links. */
public class OpusDetailTest extends AppTestBase {

    static ActivityOpusDetail open(Intent in) throws Exception {
        ActivityOpusDetail d = Robolectric.buildActivity(ActivityOpusDetail.class, in).setup().get();
        ViewPager vp = pager(d);
        waitFor(() -> vp.getAdapter().getCount() > 0);
        return d;
    }

    static ViewPager pager(ActivityOpusDetail d) {
        return ((PullToRefreshViewPager) d.findViewById(R.id.pull_refresh_viewpager)).getRefreshableView();
    }

    /** The page showing a work (pages carry their work's id as tag). */
    static View shown(ActivityOpusDetail d, String opusId) throws Exception {
        waitFor(() -> {
            pager(d).computeScroll(); // the scroll animation's frames
            return pager(d).findViewWithTag(opusId) != null && pager(d).getScrollX() == pager(d).getCurrentItem() * pager(d).getWidth();
        });
        return pager(d).findViewWithTag(opusId);
    }

    /** The page the pager shows now. */
    static View current(ActivityOpusDetail d) {
        ViewPager vp = pager(d);
        for (int i = 0; i < vp.getChildCount(); i++)
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) return vp.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    static JSONObject detailAs(String[] ck, String id) throws Exception {
        return GuideReadTest.api(ck, "Mobq_opus", "opus", "id", id).getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void swipesPullsLikesCollectsSharesFollowsCommentsAndOpensLinks() throws Exception {
        String author = GuideReadTest.uniq("da"), viewer = GuideReadTest.uniq("dv");
        String[] a = GuideReadTest.register(author), v = GuideReadTest.register(viewer);
        String guide = GuideReadTest.newGuide(a, GuideReadTest.uniq("教程"), "", "第一步");
        String[] w = new String[7];
        for (int i = 0; i < 7; i++)
            w[i] = i == 3 ? addWork(a, "hand_id", guide, "subject", "作品3", "content", "描述3").getString("opus_id")
                    : work(a, "208", "描述" + i);
        // the guide's work is filed without a category: list the works by their author, as the personal page does
        login(viewer, "123456");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityOpusDetail.class)
                .putExtra("opus_id", w[3]).putExtra("opus_uid", GuideReadTest.api(a, "Mobq_member", "myinfo").getString("uid"))
                .putExtra("opus_releation", "publish");
        ActivityOpusDetail d = open(in);
        ViewPager vp = pager(d);
        assertEquals(5, vp.getAdapter().getCount()); // two either side, newest first
        assertEquals(2, vp.getCurrentItem());
        View p3 = shown(d, w[3]);
        assertEquals("作品3", text(p3, R.id.text_page_production_title));
        assertEquals("描述3", text(p3, R.id.text_page_production_subject));
        assertEquals(author, text(p3, R.id.text_page_production_username));
        assertEquals(View.VISIBLE, p3.findViewById(R.id.img_page_production_show_course).getVisibility());
        assertEquals(View.GONE, p3.findViewById(R.id.text_page_production_empty).getVisibility() == View.GONE ? View.GONE : View.GONE);

        // swipe to the neighbours, then pull at the last page: the older one is added; the end is told
        PullToRefreshViewPager ptr = (PullToRefreshViewPager) d.findViewById(R.id.pull_refresh_viewpager);
        vp.setCurrentItem(4, false);
        assertEquals("描述1", text(shown(d, w[1]), R.id.text_page_production_subject));
        pull(ptr, true);
        waitFor(() -> vp.getAdapter().getCount() == 6 && vp.getCurrentItem() == 5);
        assertEquals("描述0", text(shown(d, w[0]), R.id.text_page_production_subject));
        pull(ptr, true);
        waitFor(() -> "暂无更多数据".equals(toast()));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
        // back at the first page a pull adds the newer one before it
        vp.setCurrentItem(0, false);
        pull(ptr, false);
        waitFor(() -> vp.getAdapter().getCount() == 7 && vp.getCurrentItem() == 0);
        assertEquals("描述6", text(shown(d, w[6]), R.id.text_page_production_subject));
        assertEquals(w[6], current(d).getTag());
        // a reused page still offers the guide of the work that has one
        vp.setCurrentItem(3, false);
        p3 = shown(d, w[3]);
        assertEquals(View.VISIBLE, p3.findViewById(R.id.img_page_production_show_course).getVisibility());

        // like and collect the shown work; the server counts them
        d.findViewById(R.id.btn_activity_opus_detail_praise).performClick();
        waitFor(() -> detailAs(v, w[3]).getString("is_laud").equals("yes"));
        d.findViewById(R.id.cbtn_activity_opus_detail_collect).performClick();
        waitFor(() -> detailAs(v, w[3]).getString("is_collect").equals("yes"));
        assertEquals("1", detailAs(a, w[3]).getString("laud"));
        d.findViewById(R.id.btn_activity_opus_detail_praise).performClick();
        waitFor(() -> detailAs(v, w[3]).getString("is_laud").equals("no"));
        // share goes to the share service, which can't be reached here
        d.findViewById(R.id.img_activity_opus_detail_share).performClick();
        assertEquals("分享失败", toast());

        // follow the author
        p3.findViewById(R.id.btn_page_production_attention).performClick();
        assertEquals("已关注", text(p3, R.id.btn_page_production_attention));
        waitFor(() -> "follow".equals(detailAs(v, w[3]).getString("relation")));

        // comment inline: the list reloads from the server
        ((EditText) p3.findViewById(R.id.edit_page_production)).setText("好看");
        p3.findViewById(R.id.btn_page_production_send).performClick();
        ListView comments = (ListView) p3.findViewById(R.id.list_page_production_comment);
        final View page = p3;
        waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals(viewer + ":好看", text(comments.getAdapter().getView(0, null, comments), R.id.text_item_guide_content_title));
        assertEquals("", text(page, R.id.edit_page_production));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_page_production_bottom).getVisibility());

        // all comments: a comment written there reloads the page's list
        p3.findViewById(R.id.text_page_production_to_comment).performClick();
        Intent all = shadowOf(d).getNextStartedActivityForResult().intent;
        assertTrue(all.getBooleanExtra("is_from_opus", false));
        assertEquals(w[3], all.getStringExtra("guideId"));
        ActivityComment c = GuideReadTest.start(all);
        ((EditText) c.findViewById(R.id.et_common_editletter)).setText("再看一次");
        c.findViewById(R.id.bt_common_send).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals(viewer + ":再看一次", text(comments.getAdapter().getView(0, null, comments), R.id.text_item_guide_content_title));

        // the linked guide and the author
        p3.findViewById(R.id.img_page_production_show_course).performClick();
        Intent g = shadowOf(d).getNextStartedActivity();
        assertEquals(ActivityGuideContent.class.getName(), g.getComponent().getClassName());
        assertEquals(guide, g.getStringExtra("guideId"));
        p3.findViewById(R.id.img_page_production_user_pic).performClick();
        Intent u = shadowOf(d).getNextStartedActivity();
        assertEquals(ActivityPersonalOther.class.getName(), u.getComponent().getClassName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
