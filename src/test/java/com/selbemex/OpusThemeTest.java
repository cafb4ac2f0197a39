/*
 * Robolectric tests that a theme screen's two guide lists match what the server serves, and that a
 * topic opened from the main screen's topics module lists its guides. The test seeds a user, three
 * guides and a topic over them, then compares the titles of each tab's rows with the first page
 * the server returns for the same list type. It then builds the main controller, opens the topics
 * menu, finds the seeded topic's row by its subject in GloableParams.FRAGMENT_TOPIC_DATA and
 * checks the detail screen's guides.
 */
package com.selbemex;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.selbemex.view.*;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.RefreshListView;
import com.wowsai.crafter4Android.qz.R;

import standin.HomeSeed;

/** A theme's two guide lists (hot, new), and a topic's guides reached from the topics module. */
public class OpusThemeTest extends OpusBaseTest {

    /**
     * Reads the title of every data row that data(lv) reports, in order.
     */
    static List<String> titles(ListView lv) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < data(lv).getCount(); i++) s.add(rowText(lv, i, R.id.tv_guide_title));
        return s;
    }

    /**
     * The theme and topic screens wrap their list in a RefreshListView, and this helper returns
     * the inner ListView.
     */
    static ListView list(android.view.View root) {
        return ((RefreshListView) root.findViewById(R.id.sl_theme)).getRefreshableView();
    }

    /** The titles of the first page the server gives for the theme's list of that type. */
    static List<String> served(String type) throws Exception {
        // The query matches the url extra the theme screen is opened with (pid cate, id 1), with
        // the list type added. Each element of the fastjson array is a JSONObject.
        List<String> s = new ArrayList<>();
        for (Object g : api(null, "Mobq_data", "course_list", "pid", "cate", "id", "1", "type", type).getJSONArray("list"))
            s.add(((com.alibaba.fastjson.JSONObject) g).getString("subject"));
        return s;
    }

    @Test
    public void themeTabsAndTopicListTheirGuides() throws Exception {
        // own guides: one in 玩偶 (under 布艺), newest of all, and a topic over them, newest of all
        String u = uniq("th");
        HomeSeed.user(server, u);
        String mine = uniq("布艺新作");
        // Three guides under different category ids share the name mine, and the third is created
        // last.
        List<String> ids = Arrays.asList(HomeSeed.guide(server, u, "纸艺" + mine, "21"),
                HomeSeed.guide(server, u, "编织" + mine, "31"), HomeSeed.guide(server, u, mine, "201"));
        String subject = uniq("专题");
        HomeSeed.topic(server, subject, ids);

        ActivityTheme theme = start(intent(ActivityTheme.class).putExtra("theme", "布艺")
                .putExtra("url", "http://www.crafts.example/index.php?m=Mobq_data&a=course_list&pid=cate&id=1"));
        assertEquals("布艺", title(theme, R.id.tv_title));
        ViewPager vp = (ViewPager) theme.findViewById(R.id.vp_theme_content);
        // Page 0 is the hot list and page 1 the new list, as the next assertions show.
        ListView a = list(at(vp, 0)), b = list(at(vp, 1));
        waitFor(() -> data(a).getCount() > 0 && data(b).getCount() > 0);
        assertEquals(served("hot"), titles(a));
        assertEquals(served("new"), titles(b));
        // The last guide seeded is the newest, so it heads the new list.
        assertEquals(mine, titles(b).get(0));
        theme.findViewById(R.id.rbtn_activity_theme_new).performClick();
        assertEquals(1, vp.getCurrentItem());
        theme.findViewById(R.id.ib_search).performClick();
        assertEquals(ActivitySearch.class.getName(), nextScreen(theme));

        // a topic from the topics module
        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        main.findViewById(R.id.tv_menu_topic).performClick();
        waitFor(() -> main.findViewById(R.id.list_topic) != null);
        ListView topics = ((RefreshListView) main.findViewById(R.id.list_topic)).getRefreshableView();
        // The static topic data is awaited too, because the row is found through it and not
        // through the views.
        waitFor(() -> GloableParams.FRAGMENT_TOPIC_DATA != null && data(topics).getCount() > 0);
        // row stays -1 when no subject matches, and when several match, the last match wins.
        int row = -1;
        for (int i = 0; i < GloableParams.FRAGMENT_TOPIC_DATA.getList().size(); i++)
            if (subject.equals(GloableParams.FRAGMENT_TOPIC_DATA.getList().get(i).getSubject())) row = i;
        // The list's positions run one ahead of the data's indices, and the +1 accounts for that.
        topics.performItemClick(null, row + 1, 0);
        ActivityTopicDetail topic = next(main);
        assertEquals(subject, title(topic, R.id.tv_top_common_title));
        ListView guides = list(topic.getWindow().getDecorView());
        // Exactly the three guides of the topic appear.
        waitFor(() -> data(guides).getCount() == 3);
        // The titles are compared as sets, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("纸艺" + mine, "编织" + mine, mine)), new HashSet<>(titles(guides)));
    }
}
