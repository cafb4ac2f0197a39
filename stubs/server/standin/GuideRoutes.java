/*
 * Part of the stand-in for the app's HTTP backend (see StandInServer): guides (m=Mobq_course:
 * reading, likes, collects, comments, search) and writing them (m=Mobq_handmade: create, save,
 * publish, cover and step pictures, edit, delete).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.StandInServer.Req;
import standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.J.o;
import static standin.J.ok;

class GuideRoutes {
	static final int PAGE = 10;

	static void register(Map<String, Route> r) {
		r.put("Mobq_course/", GuideRoutes::content);
		r.put("Mobq_course/laud", q -> mark(q, "laud", "course"));
		r.put("Mobq_course/collect", q -> mark(q, "collect", "course"));
		r.put("Mobq_course/CancelCollect", q -> {
			String uid = q.me().getString("uid");
			for (String id : q.p("id").split("_")) q.st.marks.remove("collect/course/" + id + "/" + uid);
			return ok("msg", "已取消收藏");
		});
		r.put("Mobq_course/comment_list", q -> comments(q, "course"));
		r.put("Mobq_course/add_comment", q -> addComment(q, "course"));
		r.put("Mobq_opus/comment_list", q -> comments(q, "opus"));
		r.put("Mobq_opus/add_comment", q -> addComment(q, "opus"));
		r.put("Mobq_course/search", q -> {
			String k = q.p("keyword").toLowerCase();
			List<JSONObject> l = Store.where(q.st.published(), g -> !k.isEmpty()
					&& (g.getString("subject") + " " + g.getString("summary")).toLowerCase().contains(k));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : J.page(l, q.pi("page", 1), PAGE)) rows.add(q.st.guideRow(g));
			return ok("count", l.size(), "list", rows);
		});
		r.put("Mobq_handmade/add", q -> {
			JSONObject u = q.me();
			String id = q.st.id();
			JSONObject g = o("hand_id", id, "user_id", u.getString("uid"), "subject", "", "summary", "", "host_pic", "",
					"material", new JSONArray(), "tools", new JSONArray(), "step", new JSONArray(), "gcate", new JSONArray(),
					"difficulty", "", "made_time", "", "tips", "", "release", "no", "is_sale_material", "0",
					"is_sale_pro", "0", "price_material", "0.00", "price_pro", "0.00", "view", 0,
					"add_time", System.currentTimeMillis());
			q.st.guides.add(g);
			Object res = save(q, g);
			return res != null ? res : ok("msg", "教程已创建", "hand_id", id, "business", u.getString("business"));
		});
		r.put("Mobq_handmade/save", q -> {
			JSONObject g = own(q, q.p("hand_id"));
			if (g == null) return J.fail("教程不存在");
			Object res = save(q, g);
			return res != null ? res : ok("msg", Store.isReleased(g) ? "发布成功" : "保存成功", "hand_id", g.getString("hand_id"),
					"business", q.me().getString("business"));
		});
		r.put("Mobq_handmade/upload", q -> {
			q.me();
			if (q.file == null) return J.fail("没有图片");
			String url = q.st.img(q.file);
			JSONObject g = own(q, q.p("hand_id"));
			if (g != null) g.put("host_pic", url);
			return ok("msg", "上传成功", "filepath", url, "small_url", url);
		});
		r.put("Mobq_handmade/batch", q -> {
			q.me();
			if (q.file == null) return J.fail("没有图片");
			String url = q.st.img(q.file);
			return ok("msg", "上传成功", "filepath", url, "small_url", url);
		});
		r.put("Mobq_handmade/edit", q -> {
			JSONObject g = own(q, q.p("id"));
			if (g == null) return J.fail("教程不存在");
			JSONArray cates = new JSONArray();
			for (Object c : g.getJSONArray("gcate")) {
				JSONObject cate = Store.find(q.st.cates, "id", String.valueOf(c));
				if (cate == null) cate = Store.find(q.st.opusCates, "id", String.valueOf(c));
				if (cate != null) cates.add(o("cate_id", cate.getString("id"), "cate_name", cate.getString("name")));
			}
			if (cates.size() == 1) cates.add(o("cate_id", "", "cate_name", ""));
			JSONObject r2 = ok("business", q.me().getString("business"), "gcate_2", cates);
			for (String k : new String[]{"hand_id", "subject", "summary", "material", "tools", "step", "host_pic",
					"difficulty", "made_time", "tips", "is_sale_material", "is_sale_pro", "price_material", "price_pro"})
				r2.put(k, g.get(k));
			return r2;
		});
		r.put("Mobq_handmade/delete", q -> {
			JSONObject g = own(q, q.p("id"));
			if (g == null) return J.fail("教程不存在");
			String id = g.getString("hand_id");
			q.st.guides.remove(g);
			q.st.marks.keySet().removeIf(k -> k.contains("/course/" + id + "/"));
			q.st.comments.removeIf(c -> "course".equals(c.getString("kind")) && id.equals(c.getString("tid")));
			String uid = g.getString("user_id");
			JSONObject f = MemberRoutes.frame(MemberRoutes.items(q.st, "0".equals(q.p("state")) ? "draft" : "course", uid, uid),
					q.p("lid"), 1);
			f.put("msg", "删除成功");
			return f;
		});
	}

	/** The guide if the session user owns it (no session: 未登录). */
	static JSONObject own(Req q, String id) {
		JSONObject g = q.st.guide(id);
		return g != null && g.getString("user_id").equals(q.me().getString("uid")) ? g : null;
	}

	/** Applies the page's fields; on release=yes publishes. Returns a failure or null. */
	static Object save(Req q, JSONObject g) {
		for (String k : new String[]{"subject", "summary", "difficulty", "made_time", "tips"})
			if (q.p.containsKey(k)) g.put(k, q.p(k));
		try {
			for (String k : new String[]{"material", "tools", "step"})
				if (q.p.containsKey(k)) g.put(k, JSON.parseArray(q.p(k)));
			if (q.p.containsKey("gcate_3")) g.put("gcate", JSON.parseArray(q.p("gcate_3")));
		} catch (Exception e) {
			return J.fail("数据格式错误");
		}
		if ("1".equals(q.me().getString("business")))
			for (String k : new String[]{"is_sale_material", "is_sale_pro", "price_material", "price_pro"})
				if (q.p.containsKey(k)) g.put(k, q.p(k));
		if ("yes".equals(q.p("release")) && !Store.isReleased(g)) {
			if (g.getString("subject").isEmpty() || g.getJSONArray("step").isEmpty())
				return J.fail("请填写标题并至少添加一个步骤");
			g.put("release", "yes");
			g.put("add_time", System.currentTimeMillis());
			String uid = g.getString("user_id");
			q.st.feed(uid, "course", g.getString("hand_id"), q.st.link(uid) + " 发布了教程 <font>" + g.getString("subject") + "</font>");
		}
		return null;
	}

	/** A guide page: author, counts, my like/collect/follow state, steps and the three latest comments. */
	static Object content(Req q) {
		Store st = q.st;
		JSONObject g = st.guide(q.p("id"));
		String viewer = q.uid();
		if (g == null || !Store.isReleased(g) && !g.getString("user_id").equals(viewer)) return J.fail("教程不存在");
		g.put("view", g.getIntValue("view") + 1);
		String id = g.getString("hand_id");
		JSONObject r = ok();
		r.putAll(st.guideRow(g));
		List<JSONObject> latest = new ArrayList<>();
		for (JSONObject c : J.page(st.commentsOf("course", id), 1, 3)) latest.add(st.commentRow(c));
		for (String k : new String[]{"summary", "tips", "material", "tools", "step", "difficulty", "made_time"})
			r.put(k, g.get(k));
		r.put("url", st.base.replace("img/", "") + "index.php?m=Mobq_course&id=" + id);
		r.put("comment_count", r.getString("comment"));
		r.put("is_laud", st.has("laud", "course", id, viewer) ? "yes" : "no");
		r.put("is_collect", st.has("collect", "course", id, viewer) ? "yes" : "no");
		r.put("relation", st.follows(viewer, g.getString("user_id")) ? "follow" : "no");
		r.put("comment_list", latest);
		return r;
	}

	/** laud / collect / vote on a guide or a work: act=1 sets, act=-1 takes back. */
	static Object mark(Req q, String kind, String what) {
		Store st = q.st;
		String uid = q.me().getString("uid"), id = "course".equals(what) ? q.p("hand_id") : q.p("opus_id");
		JSONObject t = "course".equals(what) ? st.guide(id) : st.opusById(id);
		if (t == null) return J.fail("内容不存在");
		String key = kind + "/" + what + "/" + id + "/" + uid;
		String word = "laud".equals(kind) ? "赞" : "收藏";
		if ("-1".equals(q.p("act"))) {
			st.marks.remove(key);
			return ok("msg", "已取消" + word);
		}
		if (st.marks.putIfAbsent(key, System.currentTimeMillis()) == null)
			st.notice(t.getString("course".equals(what) ? "user_id" : "uid"), uid, "me", what, id,
					word + "了你的" + ("course".equals(what) ? "教程" : "作品") + "<color>" + t.getString("subject") + "</color>");
		return ok("msg", word + "成功");
	}

	static Object comments(Req q, String kind) {
		Store st = q.st;
		String id = q.p("id");
		List<JSONObject> all = st.commentsOf(kind, id), rows = new ArrayList<>();
		for (JSONObject c : J.page(all, q.pi("page", 1), PAGE)) {
			JSONObject row = st.commentRow(c);
			List<JSONObject> sons = new ArrayList<>();
			for (JSONObject s : st.comments) if (c.getString("_id").equals(s.getString("comment_id"))) sons.add(st.commentRow(s));
			row.put("son", sons);
			rows.add(row);
		}
		return ok("count", all.size(), "comment_list", rows);
	}

	static Object addComment(Req q, String kind) {
		Store st = q.st;
		String uid = q.me().getString("uid"), id = "course".equals(kind) ? q.p("hand_id") : q.p("opus_id");
		JSONObject t = "course".equals(kind) ? st.guide(id) : st.opusById(id);
		if (t == null) return J.fail("内容不存在");
		if (q.p("comment").isEmpty()) return J.fail("评论内容不能为空");
		String parent = q.p("comment_id");
		JSONObject p = parent.isEmpty() ? null : Store.find(st.comments, "_id", parent);
		if (p != null && !p.getString("comment_id").isEmpty()) parent = p.getString("comment_id");
		String cid = st.id();
		st.comments.add(o("_id", cid, "kind", kind, "tid", id, "user_id", uid, "comment", q.p("comment"),
				"time", System.currentTimeMillis(), "comment_id", p == null ? "" : parent, "touid", q.p("touid"), "note", q.p("note")));
		String what = ("course".equals(kind) ? "教程" : "作品") + "<color>" + t.getString("subject") + "</color>";
		st.notice(t.getString("course".equals(kind) ? "user_id" : "uid"), uid, "comment", kind, id, "评论了你的" + what + "：" + q.p("comment"));
		if (p != null) {
			String to = q.p("touid").isEmpty() ? p.getString("user_id") : q.p("touid");
			st.notice(to, uid, "reply", kind, id, "在" + what + "中回复了你：" + q.p("comment"));
		}
		return ok("msg", "评论成功", "_id", cid);
	}
}
