package com.selbemex;

import static com.selbemex.CreateGuideWizardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.ActivityCollectGuidesList;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityPersonal;
import com.selbemex.view.ui.RefreshListView;
import com.wowsai.crafter4Android.qz.R;

/** The user's published and collected guides, paged; another user's collected guides. */
public class CreateGuideListsTest extends AppTestBase {

    /** Pulls the list up past its end, as a finger does, to load the next page. */
    static void pullUp(RefreshListView l) throws Exception {
        ListView lv = l.getRefreshableView();
        waitFor(() -> {
            lv.scrollListBy(lv.getHeight() / 2);
            return lv.getLastVisiblePosition() == lv.getCount() - 1;
        });
        long t = android.os.SystemClock.uptimeMillis();
        float x = l.getWidth() / 2f, y = l.getHeight() - 10;
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    static int countOf(String json) {
        return com.alibaba.fastjson.JSON.parseObject(json).getIntValue("count");
    }

    @Test
    public void collectedGuidesPageOpenAndRemoveSeveral() throws Exception {
        register("ca");
        String[] ids = publish("收藏教程", 13);
        HttpClientAdapter.clearCookieStore();
        register("cb");
        for (String id : ids) post("m=Mobq_course&a=collect", "hand_id", id, "act", "1");
        final ActivityPersonal me = Robolectric.buildActivity(ActivityPersonal.class).setup().get();
        waitFor(() -> me.findViewById(R.id.rl_menu_navi) != null && me.findViewById(R.id.ll_me_navi_likes) != null);
        me.findViewById(R.id.rl_menu_navi).findViewById(R.id.ll_me_navi_likes).performClick();
        ListView pl = (ListView) me.findViewById(R.id.lv_personal);
        ListAdapter pa = pl.getAdapter();
        View more = null;
        for (int i = 0; i < pa.getCount() && more == null; i++) {
            View v = pa.getView(i, null, pl);
            if (v != null && v.findViewById(R.id.tv_personal_title_more) != null) more = v.findViewById(R.id.tv_personal_title_more);
        }
        more.performClick();
        final Activity list = Robolectric.buildActivity(ActivityCollectGuidesList.class, shadowOf(me).getNextStartedActivity())
                .setup().get();
        final RefreshListView slv = (RefreshListView) list.findViewById(R.id.lv_me_collected_guides);
        final ListView lv = slv.getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() >= 10);
        pullUp(slv);
        waitFor(() -> rows(lv) == 13);
        // open one
        lv.performItemClick(null, 2, 2);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityGuideContent.class.getName(), open.getComponent().getClassName());
        // edit mode: tick two, delete
        TextView edit = (TextView) list.findViewById(R.id.tv_me_collected_guides_edit);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        for (int i : new int[]{0, 11}) lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.cb_me_collects_sele).performClick();
        assertEquals("删除", edit.getText().toString());
        edit.performClick();
        waitFor(() -> countOf(get("m=Mobq_User&a=collect")) == 11);
        waitFor(() -> rows(lv) == 10 && !"收藏教程13".equals(title(lv, 0)));
    }

    static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static String title(ListView lv, int row) {
        return ((TextView) lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv)
                .findViewById(R.id.tv_me_collect_guide_name)).getText().toString();
    }
}
