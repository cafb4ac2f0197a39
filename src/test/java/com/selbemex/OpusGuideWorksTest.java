package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import com.selbemex.view.*;
import com.selbemex.view.ui.multicolumnlistview.MultiColumnListView;
import com.wowsai.crafter4Android.qz.R;

/** The works made from one guide: a two-column waterfall with pull to refresh, paging and upload. */
public class OpusGuideWorksTest extends OpusBaseTest {

    /** Opens the guide's last page and taps its works button. */
    static ActivityOpuslist fromGuide(String guideId) throws Exception {
        ActivityGuideContent guide = start(intent(ActivityGuideContent.class).putExtra("guideId", guideId));
        ViewPager pager = loaded(guide);
        page(pager, pager.getAdapter().getCount() - 1).findViewById(R.id.img_activity_guide_content_opus).performClick();
        Intent open = shadowOf(guide).getNextStartedActivity();
        assertEquals(guideId, open.getStringExtra("hand_id"));
        return start(open);
    }

    @Test
    public void waterfallRefreshesPagesToItsEndAndOpensAWork() throws Exception {
        String[] a = register(uniq("gw"));
        String guide = newGuide(a, uniq("杯垫"), "", "编");
        for (int i = 0; i < 10; i++) addWork(a, "hand_id", guide, "subject", "杯垫" + i, "content", "做了" + i);
        ActivityOpuslist list = fromGuide(guide);
        MultiColumnListView mul = (MultiColumnListView) list.findViewById(R.id.mulv_opus_list);
        waitFor(() -> mul.getCount() == 10 && mul.getChildCount() > 0);
        // made since: a pull at the top shows it first; it opens with its guide
        String last = addWork(a, "hand_id", guide, "subject", "杯垫10", "content", "做了10");
        drag(list.findViewById(R.id.srl_opus_list), 50, 250);
        waitFor(() -> last.equals(tapFirst(list, mul).getStringExtra("opus_id")));
        assertEquals(guide, tapFirst(list, mul).getStringExtra("hand_id"));
        // on at the bottom the next page comes; 11 is not a whole page: the end, nothing more is asked for
        scrollToLoad(mul);
        waitFor(() -> mul.getCount() == 11);
        assertEquals("正在加载更多...", toast());
        scrollToLoad(mul);
        assertEquals(11, mul.getCount());
    }

    @Test
    public void emptyListOffersUploadWhichNeedsLoginAndThenFillsIt() throws Exception {
        String me = uniq("ge");
        String guide = newGuide(register(me), uniq("空教程"), "", "一步");
        ActivityOpuslist list = fromGuide(guide);
        View empty = list.findViewById(R.id.rl_opus_list_empty);
        waitFor(() -> empty.isShown());
        list.findViewById(R.id.iv_opus_empty_up).performClick();
        assertEquals(ActivityLogin.class.getName(), nextScreen(list));

        login(me, "123456");
        list.findViewById(R.id.iv_opus_empty_up).performClick();
        ActivityOpusUpload up = next(list);
        assertEquals("上传作品", title(up, R.id.tv_top_common_title));
        OpusUploadTest.pick(up, false);
        OpusUploadTest.fill(up, "第一个", "照着做的");
        OpusUploadTest.done(up, true);
        // the list heard of it: the work shows instead of the empty view
        MultiColumnListView mul = (MultiColumnListView) list.findViewById(R.id.mulv_opus_list);
        waitFor(() -> mul.getCount() == 1 && !empty.isShown() && mul.isShown());
        assertEquals(guide, api(null, "Mobq_opus", "", "hand_id", guide).getJSONArray("list").getJSONObject(0).getString("hand_id"));

        // no answer: the list stays and the user is told
        GloableParams.PROXY_PORT = 1;
        drag(list.findViewById(R.id.srl_opus_list), 50, 250);
        waitFor(() -> "网络不给力，请稍后再试".equals(toast()));
        assertEquals(1, mul.getCount());
    }
}
