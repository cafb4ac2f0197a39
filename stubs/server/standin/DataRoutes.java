/*
 * Part of the stand-in for the app's HTTP backend (see StandInServer): m=Mobq_data (featured home,
 * category tree, rankings, guide lists, topics), m=Mobq_event, and the reference lists
 * (regions, recommended apps).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.StandInServer.Req;
import standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import static standin.J.o;
import static standin.J.ok;
import static standin.Store.where;

class DataRoutes {
	static final int PAGE = 10;

	static void register(Map<String, Route> r) {
		r.put("Mobq_data/", DataRoutes::home);
		r.put("Mobq_data/cate", q -> ok("list", tree(q.st, "0", 1)));
		r.put("Mobq_data/getgcate", q -> ok("list", q.p("pid").isEmpty() ? classify(q.st) : children(q.st, q.p("pid"))));
		r.put("Mobq_data/top", DataRoutes::top);
		r.put("Mobq_data/tophot", DataRoutes::topCourses);
		r.put("Mobq_data/topren", DataRoutes::topPeople);
		r.put("Mobq_data/comment", DataRoutes::topPeople);
		r.put("Mobq_data/course_list", DataRoutes::courseList);
		r.put("Mobq_data/topic", DataRoutes::topics);
		r.put("Mobq_event/", q -> q.p("c_id").isEmpty() ? events(q) : eventBrief(q));
		r.put("Mobq_member/otherApp", q -> ok("list", q.st.apps));
		r.put("Mobq_member/region", q -> ok("list", q.st.regions));
	}

	/** Featured page: slides, up to two ads, hot guides, experts, categories; all from the stored data. */
	static Object home(Req q) {
		Store st = q.st;
		List<JSONObject> pub = st.published(), slide = new ArrayList<>(), hot = new ArrayList<>(), daren = new ArrayList<>();
		List<JSONObject> byLikes = new ArrayList<>(pub);
		byLikes.sort(Comparator.comparingInt((JSONObject g) -> -st.count("laud", "course", g.getString("hand_id"))
				- st.count("collect", "course", g.getString("hand_id"))));
		for (JSONObject g : byLikes.subList(0, Math.min(5, byLikes.size()))) slide.add(slim(st.guideRow(g)));
		List<JSONObject> byView = new ArrayList<>(pub);
		byView.sort(Comparator.comparingInt((JSONObject g) -> -g.getIntValue("view")));
		for (JSONObject g : byView.subList(0, Math.min(6, byView.size()))) hot.add(slim(st.guideRow(g)));
		List<JSONObject> experts = where(st.users, u -> "1".equals(u.getString("hand_daren")));
		experts.sort(Comparator.comparingInt((JSONObject u) -> -st.fans(u.getString("uid")).size()));
		for (JSONObject u : experts.subList(0, Math.min(6, experts.size())))
			daren.add(o("user_id", u.getString("uid"), "face_pic", u.getString("face_pic"), "user_name", u.getString("username")));
		List<JSONObject> gcate = new ArrayList<>();
		for (JSONObject c : where(st.cates, c -> "0".equals(c.getString("pid")))) {
			Set<String> ids = subtree(st, c.getString("id"));
			JSONArray pic = new JSONArray();
			for (JSONObject g : pub) if (pic.size() < 4 && inCates(g, ids)) pic.add(g.getString("host_pic"));
			if (pic.isEmpty()) continue;
			while (pic.size() < 4) pic.add(c.getString("ico"));
			gcate.add(o("cate_id", c.getString("id"), "cate_name", c.getString("name"), "pic", pic));
		}
		List<JSONObject> adv = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (JSONObject e : st.events) {
			adv.add(o("type", 15, "id", e.getString("c_id"), "subject", e.getString("c_name"), "action", "",
					"ad_img", e.getString("m_logo"), "c_status", eventStatus(e, now),
					"width", e.getIntValue("width"), "height", e.getIntValue("height")));
			break;
		}
		for (JSONObject t : st.topics) {
			int[] d = st.dim(t.getString("pic"));
			adv.add(o("type", 17, "id", t.getString("id"), "subject", t.getString("subject"), "action", "",
					"ad_img", t.getString("pic"), "c_status", 1, "width", d[0], "height", d[1]));
			break;
		}
		for (JSONObject g : pub) {
			if (adv.size() >= 2) break;
			int[] d = st.dim(g.getString("host_pic"));
			adv.add(o("type", 11, "id", g.getString("hand_id"), "subject", g.getString("subject"), "action", "",
					"ad_img", g.getString("host_pic"), "c_status", 1, "width", d[0], "height", d[1]));
		}
		return ok("adv", adv, "slide", slide, "hot", hot,
				"daren", daren, "gcate", gcate);
	}

	static JSONObject slim(JSONObject row) {
		return o("hand_id", row.get("hand_id"), "host_pic", row.get("host_pic"), "subject", row.get("subject"),
				"user_name", row.get("user_name"), "hand_daren", row.get("hand_daren"));
	}

	static JSONArray tree(Store st, String pid, int level) {
		JSONArray a = new JSONArray();
		for (JSONObject c : where(st.cates, c -> pid.equals(c.getString("pid")))) {
			JSONObject n = o("id", c.getString("id"), "name", c.getString("name"), "ico", c.getString("ico"));
			if (level < 3) n.put("child", tree(st, c.getString("id"), level + 1));
			a.add(n);
		}
		return a;
	}

	/** The categories a guide or a work is filed under: the leaves of the tree, then the works-only ones. */
	static List<JSONObject> classify(Store st) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : st.cates)
			if (Store.find(st.cates, "pid", c.getString("id")) == null)
				l.add(o("cate_id", c.getString("id"), "cate_name", c.getString("name"), "ico", c.getString("ico")));
		for (JSONObject c : st.opusCates)
			l.add(o("cate_id", c.getString("id"), "cate_name", c.getString("name"), "ico", c.getString("ico")));
		return l;
	}

	/** The categories right under pid in the tree ("0": the level-1 ones), for the guide category picker. */
	static List<JSONObject> children(Store st, String pid) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : where(st.cates, c -> pid.equals(c.getString("pid"))))
			l.add(o("cate_id", c.getString("id"), "cate_name", c.getString("name"), "ico", c.getString("ico")));
		return l;
	}

	static Set<String> subtree(Store st, String id) {
		Set<String> s = new HashSet<>();
		s.add(id);
		for (boolean grew = true; grew; ) {
			grew = false;
			for (JSONObject c : st.cates) if (s.contains(c.getString("pid")) && s.add(c.getString("id"))) grew = true;
		}
		return s;
	}

	static boolean inCates(JSONObject g, Set<String> ids) {
		JSONArray gc = g.getJSONArray("gcate");
		if (gc != null) for (Object c : gc) if (ids.contains(String.valueOf(c))) return true;
		return false;
	}

	static final String[][] TOP = {{"tophot", "new", "最新教程"}, {"topren", "w", "人气达人周榜"},
			{"tophot", "w", "教程周榜"}, {"tophot", "a", "教程总榜"}, {"topren", "sw", "成长周榜"},
			{"topren", "sa", "成长总榜"}, {"comment", "w", "评论周榜"}, {"comment", "a", "评论总榜"}};

	static Object top(Req q) {
		JSONArray all = new JSONArray();
		for (int i = 0; i < TOP.length; i += 2) {
			JSONArray row = new JSONArray();
			for (int j = i; j < i + 2; j++) row.add(o("action", TOP[j][0], "id", TOP[j][1], "title", TOP[j][2]));
			all.add(row);
		}
		return all;
	}

	static long since(String id) {
		long now = System.currentTimeMillis();
		return id.startsWith("a") || id.equals("new") ? 0 : id.equals("m") ? now - 30 * Store.DAY : now - 7 * Store.DAY;
	}

	static Object topCourses(Req q) {
		String id = q.p("id");
		long since = since(id);
		List<JSONObject> l = where(q.st.published(), g -> g.getLongValue("add_time") >= since);
		if (!"new".equals(id)) l.sort(Comparator.comparingInt((JSONObject g) -> -g.getIntValue("view")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : J.page(l, q.pi("page", 1), PAGE)) rows.add(q.st.guideRow(g));
		return ok("list", rows);
	}

	/** People rankings; the metric goes in "view": new fans (w), scores (sw/sa) or comments written. */
	static Object topPeople(Req q) {
		Store st = q.st;
		String id = q.p("id");
		long since = since(id.length() > 1 ? id.substring(1) : id);
		boolean comments = "comment".equals(q.p("a"));
		ToIntFunction<String> metric = comments
				? uid -> where(st.comments, c -> c.getString("user_id").equals(uid) && c.getLongValue("time") >= since).size()
				: id.startsWith("s") ? uid -> st.scores(uid, since)
				: uid -> (int) st.follows.entrySet().stream().filter(e -> e.getKey().endsWith(">" + uid) && e.getValue() >= since).count();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject u : st.users) {
			String uid = u.getString("uid");
			int m = metric.applyAsInt(uid);
			if (m > 0) rows.add(o("user_id", uid, "face_pic", u.getString("face_pic"), "user_name", u.getString("username"),
					"view", "" + m, "hand_daren", u.getString("hand_daren"), "level", "" + Store.level(st.scores(uid, 0))));
		}
		rows.sort(Comparator.comparingInt((JSONObject o) -> -o.getIntValue("view")));
		return ok("list", J.page(rows, q.pi("page", 1), PAGE));
	}

	/** Guides of a category (pid=cate or a level-1 id), of the sale list (pid=shopping) or of a topic (pid=topic). */
	static Object courseList(Req q) {
		Store st = q.st;
		String pid = q.p("pid"), id = q.p("id"), type = q.p("type");
		List<JSONObject> l = st.published();
		if ("topic".equals(pid)) {
			JSONObject t = Store.find(st.topics, "id", id);
			JSONArray ids = t == null ? new JSONArray() : t.getJSONArray("guides");
			l = where(l, g -> ids.contains(g.getString("hand_id")));
		} else if (!id.isEmpty() && Store.find(st.cates, "id", id) != null) {
			Set<String> ids = subtree(st, id);
			l = where(l, g -> inCates(g, ids));
		}
		if ("shopping".equals(pid))
			l = where(l, g -> "1".equals(g.getString("is_sale_material")) || "1".equals(g.getString("is_sale_pro")));
		if ("material".equals(type)) l = where(l, g -> "1".equals(g.getString("is_sale_material")));
		if ("goods".equals(type)) l = where(l, g -> "1".equals(g.getString("is_sale_pro")));
		if ("hot".equals(type)) l.sort(Comparator.comparingInt((JSONObject g) -> -g.getIntValue("view")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : J.page(l, q.pi("page", 1), PAGE)) rows.add(st.guideRow(g));
		return ok("count", l.size(), "list", rows);
	}

	static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	static Object topics(Req q) {
		Store st = q.st;
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : J.page(Store.sorted(st.topics, "time"), q.pi("page", 1), PAGE)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t.getLongValue("time"));
			JSONArray pic = new JSONArray();
			pic.add(t.getString("pic"));
			for (Object h : t.getJSONArray("guides")) {
				JSONObject g = st.guide(String.valueOf(h));
				if (g != null && pic.size() < 5) pic.add(g.getString("host_pic"));
			}
			while (pic.size() < 5) pic.add(t.getString("pic"));
			rows.add(o("id", t.getString("id"), "subject", t.getString("subject"), "d", "" + c.get(Calendar.DAY_OF_MONTH),
					"w", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1], "ym", J.fmt("yyyy.MM", c.getTimeInMillis()), "pic", pic));
		}
		return ok("list", rows);
	}

	/** -1 coming, 0 ended, 1 running. */
	static int eventStatus(JSONObject e, long now) {
		return now < e.getLongValue("start") ? -1 : now > e.getLongValue("end") ? 0 : 1;
	}

	static Object events(Req q) {
		long now = System.currentTimeMillis();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject e : J.after(Store.sorted(q.st.events, "start"), "c_id", q.p("id"), q.pi("n", 4)))
			rows.add(o("id", e.getString("c_id"), "c_id", e.getString("c_id"), "c_name", e.getString("c_name"),
					"c_time", J.fmt("yyyy.MM.dd", e.getLongValue("start")) + "-" + J.fmt("yyyy.MM.dd", e.getLongValue("end")),
					"c_status", eventStatus(e, now), "m_logo", e.getString("m_logo"),
					"width", e.getIntValue("width"), "height", e.getIntValue("height")));
		return ok("list", rows);
	}

	/** An event's pictures and, once ended, its three most voted entries as awards. */
	static Object eventBrief(Req q) {
		Store st = q.st;
		JSONObject e = Store.find(st.events, "c_id", q.p("c_id"));
		if (e == null) return J.fail("活动不存在");
		int status = eventStatus(e, System.currentTimeMillis());
		JSONArray imgs = new JSONArray();
		for (Object u : e.getJSONArray("imgs")) {
			int[] d = st.dim(String.valueOf(u));
			imgs.add(o("url", u, "width", "" + d[0], "height", "" + d[1]));
		}
		List<JSONObject> awards = new ArrayList<>();
		if (status == 0) {
			List<JSONObject> entries = where(st.opus, w -> e.getString("c_id").equals(w.getString("c_id")));
			entries.sort(Comparator.comparingInt((JSONObject w) -> -st.count("vote", "opus", w.getString("opus_id"))));
			String[] prize = {"一等奖", "二等奖", "三等奖"};
			for (int i = 0; i < Math.min(3, entries.size()); i++)
				awards.add(o("opus_id", entries.get(i).getString("opus_id"), "host_pic", entries.get(i).getString("host_pic"),
						"win_name", prize[i]));
		}
		return ok("c_name", e.getString("c_name"), "c_status", "" + status, "imgs", imgs, "opus", awards);
	}
}
