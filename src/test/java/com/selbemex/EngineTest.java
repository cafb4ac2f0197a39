/*
 * Checks that each engine from BeanFactory reports whether a body came back, and that none of its
 * getters throws or returns data, when the reply is markup, an empty body or an error status. The
 * first two URLs come from uploads: each is the filepath field read with fastjson from the
 * upload's JSON reply. The third URL is a route that answers with an error status. Each pass
 * builds fresh engines, compares their ten request results with one expected value, and then calls
 * sixteen getters.
 */
package com.selbemex;

import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.selbemex.engine.*;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.*;
import com.selbemex.util.BeanFactory;

/** Each engine, made by BeanFactory, when the server gives no body or a body that isn't JSON. */
public class EngineTest extends AppTestBase {

    static final String URL = "http://www.handcraft.example/index.php?";

    /** No body (an error status, an empty reply) or a body that isn't JSON: the requests say so and no getter throws. */
    @Test
    public void noBodyOrBadJsonGivesNull() throws Exception {
        login("demo", "123456"); // the uploads below need a session
        // These markup bytes are uploaded so that the file at the returned path answers with a
        // body that is not JSON.
        byte[] junk = "<html>busy</html>".getBytes("UTF-8");
        String bad = com.alibaba.fastjson.JSON.parseObject(HttpClientAdapter.getInstanceClient().uploadImage(junk, "a.jpg",
                URL + "m=Mobq_handmade&a=batch", null, null)).getString("filepath");
        // A zero-length upload gives a path whose reply has an empty body.
        String empty = com.alibaba.fastjson.JSON.parseObject(HttpClientAdapter.getInstanceClient().uploadImage(new byte[0],
                "b.jpg", URL + "m=Mobq_handmade&a=batch", null, null)).getString("filepath");
        for (String url : new String[]{bad, empty, URL + "m=Mobq_none"}) {
            // The engines are rebuilt on every pass, so the getters see only what this URL's
            // request stored.
            ActivityCourserDetailEngine a = BeanFactory.getImpl(ActivityCourserDetailEngine.class);
            ActivityEngine b = BeanFactory.getImpl(ActivityEngine.class);
            AppListEngine c = BeanFactory.getImpl(AppListEngine.class);
            CommentEngine d = BeanFactory.getImpl(CommentEngine.class);
            CreateGuideEngine e = BeanFactory.getImpl(CreateGuideEngine.class);
            GuideCateEngine f = BeanFactory.getImpl(GuideCateEngine.class);
            GuideContentEngine g = BeanFactory.getImpl(GuideContentEngine.class);
            HomeFragmentEngine h = BeanFactory.getImpl(HomeFragmentEngine.class);
            NotificationEngine i = BeanFactory.getImpl(NotificationEngine.class);
            SearchEngine j = BeanFactory.getImpl(SearchEngine.class);
            boolean got = !url.contains("Mobq_none"); // an error status gives no body at all
            // By operator precedence, the != null applies only to the last call; the other nine
            // results go into the list as they are. All ten must equal got, which is true for the
            // two uploaded paths and false for the error route.
            assertEquals(Collections.nCopies(10, got), Arrays.asList(a.connectUrl(url), b.requestActivityInfo(url),
                    c.requestAppsInfo(url), d.getCommentsStr(url), e.upRecentInfo(url, new HashMap<>()), f.getGuideCateInfo(url),
                    g.interactGuide(url, new HashMap<>()), h.connectUrl(url), i.requestNotifications(url), j.guideGuidesInfo(url) != null));
            // There are sixteen getters from ten engines, some engines giving two. The URL is the
            // assertion message, so a failure names the case.
            for (Callable<?> getter : Arrays.<Callable<?>>asList(a::getRankingDetailData, b::getActivityToAllInfo,
                    b::getActivityToMeInfo, c::getAppsInfo, d::getComments, e::getUpInfoRep, e::getGuideInfo,
                    f::getGuideCateCateInfo, g::getGuideContentInfo, g::supportGuide, h::getHomeData, h::getTopicData,
                    i::getCommonData, i::getPersonalLetterData, j::getGuideListInfo, j::getSearchGuidesInfo)) {
                assertNull(url, getter.call());
            }
        }
    }
}
