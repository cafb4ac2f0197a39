package com.selbemex;

import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.selbemex.engine.*;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.*;
import com.selbemex.util.BeanFactory;

/** Each engine, made by BeanFactory, reads what the test stored through the stand-in server's routes. */
public class EngineTest extends AppTestBase {

    static final String URL = "http://www.handcraft.example/index.php?";

    static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Registers (or logs in) a user; the adapter's session is then theirs. Returns the uid. */
    static String session(String a, String nick) {
        UserEngine users = BeanFactory.getImpl(UserEngine.class);
        assertTrue(users.requestUser(URL + "m=Mobq_member&a=" + a,
                map("email", nick + "@mail.example", "nick_name", nick, "password", "123456")));
        return users.getLoginUser().getUid();
    }

    /** Writes and publishes a guide with one step through CreateGuideEngine; returns its id. */
    static String publish(String subject, String cate) {
        CreateGuideEngine create = BeanFactory.getImpl(CreateGuideEngine.class);
        assertTrue(create.upRecentInfo(URL + "m=Mobq_handmade&a=add", map("subject", subject, "summary", "简介")));
        String id = create.getUpInfoRep().getHand_id();
        assertTrue(create.upRecentInfo(URL + "m=Mobq_handmade&a=save", map("hand_id", id, "gcate_3", "[" + cate + "]",
                "step", "[{\"pic\":\"\",\"content\":\"第一步\"}]", "material", "[{\"name\":\"布\",\"num\":\"1块\"}]", "release", "yes")));
        assertEquals("发布成功", create.getUpInfoRep().getMsg());
        assertTrue(create.upRecentInfo(URL + "m=Mobq_handmade&a=edit&id=" + id));
        assertEquals(subject, create.getGuideInfo().getSubject());
        assertEquals("布", create.getGuideInfo().getMaterial().get(0).getName());
        return id;
    }

    static String leafCate() {
        GuideCateEngine cates = BeanFactory.getImpl(GuideCateEngine.class);
        assertTrue(cates.getGuideCateInfo(URL + "m=Mobq_data&a=cate"));
        List<GuideCate> top = cates.getGuideCateCateInfo().getList();
        assertTrue(top.stream().anyMatch(c -> "纸艺".equals(c.getName())));
        return top.get(0).getChild().get(0).getId();
    }

    @Test
    public void guideWrittenThenLikedCommentedSearchedAndNotified() {
        String n = "eg" + System.nanoTime() % 1000000, subject = "引擎教程" + n;
        String writer = session("register", n);
        String hand = publish(subject, leafCate());
        String reader = session("register", n + "r");

        GuideContentEngine guide = BeanFactory.getImpl(GuideContentEngine.class);
        assertTrue(guide.interactGuide(URL + "m=Mobq_course&a=laud", map("hand_id", hand, "act", "1")));
        assertEquals("赞成功", guide.supportGuide().getMsg());
        assertTrue(guide.interactGuide(URL + "m=Mobq_course&a=add_guan", map("user_id", writer, "act", "1")));
        assertEquals("关注成功", guide.attentGuide().getMsg());
        assertTrue(guide.interactGuide(URL + "m=Mobq_course&a=add_comment",
                map("hand_id", hand, "comment", "好教程", "comment_id", "", "touid", writer, "note", "")));
        String commentId = guide.commentGuide().get_id();
        assertTrue(guide.getGuideContentInfo(URL + "m=Mobq_course&id=" + hand));
        GuideContent g = guide.getGuideContentInfo();
        assertEquals(Arrays.asList(subject, n, "yes", "follow", "1", "1", "第一步"), Arrays.asList(g.getSubject(),
                g.getUser_name(), g.getIs_laud(), g.getRelation(), g.getLaud(), g.getComment_count(), g.getStep().get(0).getContent()));

        CommentEngine comments = BeanFactory.getImpl(CommentEngine.class);
        assertTrue(comments.getCommentsStr(URL + "m=Mobq_course&a=comment_list&id=" + hand));
        Comments c = comments.getComments();
        assertEquals(1, c.getCount());
        assertEquals(Arrays.asList(commentId, "好教程", n + "r"), Arrays.asList(c.getComment_list().get(0).get_id(),
                c.getComment_list().get(0).getComment(), c.getComment_list().get(0).getUser_name()));

        SearchEngine search = BeanFactory.getImpl(SearchEngine.class);
        assertNotNull(search.guideGuidesInfo(URL + "m=Mobq_course&a=search", map("keyword", subject)));
        assertEquals(hand, search.getSearchGuidesInfo().getList().get(0).getHand_id());

        ActivityEngine feed = BeanFactory.getImpl(ActivityEngine.class);
        assertTrue(feed.requestActivityInfo(URL + "m=Mobq_notice&a=friends"));
        assertEquals(hand, feed.getActivityToAllInfo().getList().get(0).getCourse().get(0).getHand_id());
        assertTrue(BeanFactory.getImpl(UserEngine.class).requestUser(URL + "m=Mobq_User&a=setmsg",
                map("uid", writer, "message", "你好")));

        session("login", n);
        assertTrue(feed.requestActivityInfo(URL + "m=Mobq_notice&a=tome"));
        assertEquals(reader, feed.getActivityToMeInfo().getList().get(0).getUser_id());
        NotificationEngine notes = BeanFactory.getImpl(NotificationEngine.class);
        assertTrue(notes.requestNotifications(URL + "m=Mobq_notice&a=comment"));
        assertEquals(Arrays.asList(n + "r", hand, "1"), Arrays.asList(notes.getCommonData().getList().get(0).getUser_name(),
                notes.getCommonData().getList().get(0).getZhutiid(), notes.getCommonData().getList().get(0).getNews()));
        assertTrue(notes.requestNotifications(URL + "m=Mobq_notice&a=note"));
        assertEquals(Arrays.asList(n + "r", "你好", "1"), Arrays.asList(notes.getPersonalLetterData().getList().get(0).getUser_name(),
                notes.getPersonalLetterData().getList().get(0).getEvent(), notes.getPersonalLetterData().getList().get(0).getNews()));
    }

    @Test
    public void homeRankingsListsAndAppsComeFromStore() {
        String n = "eh" + System.nanoTime() % 1000000, cate = leafCate();
        session("register", n);
        String hand = publish("热门教程" + n, cate);
        GuideContentEngine guide = BeanFactory.getImpl(GuideContentEngine.class);
        for (int i = 0; i < 40; i++) { // the most viewed guide
            assertTrue(guide.getGuideContentInfo(URL + "m=Mobq_course&id=" + hand));
        }
        HomeFragmentEngine home = BeanFactory.getImpl(HomeFragmentEngine.class);
        assertTrue(home.connectUrl(URL + "m=Mobq_data&id=5"));
        assertEquals(hand, home.getHomeData().getHot().get(0).getHand_id());
        assertFalse(home.getHomeData().getGcate().isEmpty());
        assertTrue(home.connectUrl(URL + "m=Mobq_data&a=topic"));
        assertEquals(5, home.getTopicData().getList().get(0).getPic().size());

        ActivityCourserDetailEngine top = BeanFactory.getImpl(ActivityCourserDetailEngine.class);
        assertTrue(top.connectUrl(URL + "m=Mobq_data&a=tophot&id=w"));
        RankingDetailBean first = top.getRankingDetailData().getList().get(0);
        assertEquals(Arrays.asList(hand, n, "40"), Arrays.asList(first.getHand_id(), first.getUser_name(), first.getView()));

        SearchEngine list = BeanFactory.getImpl(SearchEngine.class);
        assertNotNull(list.guideGuidesInfo(URL + "m=Mobq_data&a=course_list&pid=cate&type=hot&id=" + cate));
        assertEquals("热门教程" + n, list.getGuideListInfo().getList().get(0).getSubject());

        AppListEngine apps = BeanFactory.getImpl(AppListEngine.class);
        assertTrue(apps.requestAppsInfo(URL + "m=Mobq_member&a=otherApp"));
        assertEquals(2, apps.getAppsInfo().getList().size());
        assertFalse(apps.getAppsInfo().getList().get(0).getApp_name().isEmpty());
    }

    /** No body (an error status, an empty reply) or a body that isn't JSON: the requests say so and no getter throws. */
    @Test
    public void noBodyOrBadJsonGivesNull() throws Exception {
        session("register", "ee" + System.nanoTime() % 1000000);
        byte[] junk = "<html>busy</html>".getBytes("UTF-8");
        String bad = com.alibaba.fastjson.JSON.parseObject(HttpClientAdapter.getInstanceClient().uploadImage(junk, "a.jpg",
                URL + "m=Mobq_handmade&a=batch", null, null)).getString("filepath");
        String empty = com.alibaba.fastjson.JSON.parseObject(HttpClientAdapter.getInstanceClient().uploadImage(new byte[0],
                "b.jpg", URL + "m=Mobq_handmade&a=batch", null, null)).getString("filepath");
        for (String url : new String[]{bad, empty, URL + "m=Mobq_none"}) {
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
            assertEquals(Collections.nCopies(10, got), Arrays.asList(a.connectUrl(url), b.requestActivityInfo(url),
                    c.requestAppsInfo(url), d.getCommentsStr(url), e.upRecentInfo(url, map()), f.getGuideCateInfo(url),
                    g.interactGuide(url, map()), h.connectUrl(url), i.requestNotifications(url), j.guideGuidesInfo(url) != null));
            for (Callable<?> getter : Arrays.<Callable<?>>asList(a::getRankingDetailData, b::getActivityToAllInfo,
                    b::getActivityToMeInfo, c::getAppsInfo, d::getComments, e::getUpInfoRep, e::getGuideInfo,
                    f::getGuideCateCateInfo, g::getGuideContentInfo, g::supportGuide, h::getHomeData, h::getTopicData,
                    i::getCommonData, i::getPersonalLetterData, j::getGuideListInfo, j::getSearchGuidesInfo)) {
                assertNull(url, getter.call());
            }
        }
    }
}
