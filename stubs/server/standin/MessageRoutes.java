/*
 * Part of the stand-in for the app's HTTP backend (see StandInServer): private letters,
 * system messages, comment/reply/@me notices and the activity feed (m=Mobq_notice,
 * Mobq_User&a=setmsg). Reading a list marks what it shows as read.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import standin.StandInServer.Req;
import standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.J.o;
import static standin.J.ok;

class MessageRoutes {
	static final int PAGE = 10;

	static void register(Map<String, Route> r) {
		r.put("Mobq_notice/message", MessageRoutes::dialog);
		r.put("Mobq_notice/systems", MessageRoutes::dialog);
		r.put("Mobq_User/setmsg", q -> {
			String me = q.me().getString("uid"), to = q.p("uid");
			if (q.st.user(to) == null || to.equals(me)) return J.fail("找不到此用户");
			if (q.p("message").isEmpty()) return J.fail("内容不能为空");
			String id = letter(q.st, me, to, q.p("message"));
			return ok("msg", "发送成功", "_id", id);
		});
		r.put("Mobq_notice/note", MessageRoutes::conversations);
		r.put("Mobq_notice/comment", q -> notices(q, "comment"));
		r.put("Mobq_notice/reply", q -> notices(q, "reply"));
		r.put("Mobq_notice/tome", q -> notices(q, "me"));
		r.put("Mobq_notice/dynamic", q -> feed(q, false));
		r.put("Mobq_notice/friends", q -> feed(q, true));
	}

	static String letter(Store st, String from, String to, String text) {
		String id = st.id();
		st.letters.add(o("id", id, "from", from, "to", to, "text", text, "time", System.currentTimeMillis(), "read", false));
		return id;
	}

	static int num(JSONObject o, String k) {
		return o.getIntValue(k);
	}

	/** One conversation (uid 0 = system messages), oldest first; lt = older than id, gt = newer than id. */
	static Object dialog(Req q) {
		Store st = q.st;
		String me = q.me().getString("uid"), other = "systems".equals(q.p("a")) ? "0" : q.p("uid");
		int id = q.pi("id", 0);
		String act = q.p("act");
		List<JSONObject> l = Store.where(st.letters, m -> m.getString("from").equals(me) && m.getString("to").equals(other)
				|| m.getString("from").equals(other) && m.getString("to").equals(me));
		if ("lt".equals(act)) l = Store.where(l, m -> num(m, "id") < id);
		if ("gt".equals(act)) l = Store.where(l, m -> num(m, "id") > id);
		else l = l.subList(Math.max(0, l.size() - PAGE), l.size());
		List<JSONObject> rows = new ArrayList<>();
		int fresh = 0; // this conversation's letters read now (the app takes them off its unread count)
		for (JSONObject m : l) {
			JSONObject u = st.user(m.getString("from"));
			if (m.getString("to").equals(me) && !m.getBooleanValue("read")) {
				m.put("read", true);
				fresh++;
			}
			rows.add(o("id", m.getString("id"), "site", m.getString("from").equals(me) ? "1" : "0",
					"user_id", m.getString("from"), "face_pic", u == null ? "" : u.getString("face_pic"),
					"hand_daren", u == null ? "0" : u.getString("hand_daren"), "timeline", J.time(m.getLongValue("time")),
					"event", m.getString("text")));
		}
		return ok("noreadcount", "" + fresh, "list", rows);
	}

	/** One row per correspondent: the latest letter and how many of theirs are unread. */
	static Object conversations(Req q) {
		Store st = q.st;
		String me = q.me().getString("uid");
		Map<String, JSONObject> last = new LinkedHashMap<>();
		Map<String, Integer> unread = new LinkedHashMap<>();
		for (JSONObject m : st.letters) {
			String from = m.getString("from"), to = m.getString("to");
			if (!from.equals(me) && !to.equals(me)) continue;
			String other = from.equals(me) ? to : from;
			last.remove(other);
			last.put(other, m);
			if (to.equals(me) && !m.getBooleanValue("read")) unread.merge(other, 1, Integer::sum);
		}
		List<String> others = new ArrayList<>(last.keySet());
		Collections.reverse(others);
		int id = q.pi("id", Integer.MAX_VALUE);
		List<JSONObject> rows = new ArrayList<>();
		for (String other : others) {
			JSONObject m = last.get(other), u = st.user(other);
			if ("lt".equals(q.p("act")) && num(m, "id") >= id || rows.size() >= PAGE) continue;
			rows.add(o("id", m.getString("id"), "user_id", other, "user_name", u == null ? "系统消息" : u.getString("username"),
					"face_pic", u == null ? "" : u.getString("face_pic"), "hand_daren", u == null ? "0" : u.getString("hand_daren"),
					"timeline", J.time(m.getLongValue("time")), "event", m.getString("text"),
					"news", "" + unread.getOrDefault(other, 0)));
		}
		return ok("list", rows);
	}

	/** comment / reply / @me notices, newest first, pages of 10 (lt&id = older than id). */
	static Object notices(Req q, String kind) {
		Store st = q.st;
		String me = q.me().getString("uid");
		int id = q.pi("id", Integer.MAX_VALUE);
		List<JSONObject> l = Store.where(st.notices, n -> n.getString("to").equals(me) && n.getString("kind").equals(kind)
				&& (!"lt".equals(q.p("act")) || num(n, "id") < id));
		Collections.reverse(l);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject n : l.subList(0, Math.min(PAGE, l.size()))) {
			JSONObject u = st.user(n.getString("from"));
			String type = n.getString("type"), z = n.getString("zhutiid");
			boolean visible = "course".equals(type) ? st.guide(z) != null : "opus".equals(type) ? st.opusById(z) != null
					: st.user(z) != null;
			rows.add(o("id", n.getString("id"), "type", type, "zhutiid", z, "visible", visible,
					"reason", visible ? "" : "内容已被删除", "user_id", u.getString("uid"), "user_name", u.getString("username"),
					"face_pic", u.getString("face_pic"), "hand_daren", u.getString("hand_daren"),
					"timeline", J.time(n.getLongValue("time")), "event", n.getString("event"),
					"news", n.getBooleanValue("read") ? "0" : "1"));
			n.put("read", true);
		}
		return ok("list", rows);
	}

	/** Everyone's (dynamic) or followed users' (friends) actions; gt = latest page, lt&id = older than id. */
	static Object feed(Req q, boolean friends) {
		Store st = q.st;
		List<String> follow = friends ? st.following(q.me().getString("uid")) : null;
		int id = q.pi("id", Integer.MAX_VALUE);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : st.feed) {
			if (follow != null && !follow.contains(f.getString("user_id"))) continue;
			if ("lt".equals(q.p("act")) && num(f, "pmid") >= id || rows.size() >= PAGE) continue;
			JSONObject u = st.user(f.getString("user_id"));
			if (u == null) continue;
			String type = f.getString("type"), t = f.getString("target");
			List<JSONObject> fl = new ArrayList<>(), cl = new ArrayList<>(), ol = new ArrayList<>();
			if ("follow".equals(type)) {
				JSONObject v = st.user(t);
				fl.add(o("user_id", t, "user_name", st.name(t), "head_pic", v == null ? "" : v.getString("face_pic"),
						"course_count", "" + st.guidesOf(t, true).size(), "hand_daren", v == null ? "0" : v.getString("hand_daren"),
						"visible", v != null));
			} else if ("course".equals(type)) {
				JSONObject g = st.guide(t);
				cl.add(o("hand_id", t, "host_pic", g == null ? "" : g.getString("host_pic"), "visible", g != null));
			} else if ("opus".equals(type)) {
				JSONObject w = st.opusById(t);
				ol.add(o("opus_id", t, "host_pic", w == null ? "" : w.getString("host_pic"), "visible", w != null,
						"visible_reason", w == null ? "作品已被删除" : ""));
			}
			rows.add(o("pmid", f.getString("pmid"), "user_id", u.getString("uid"), "head_pic", u.getString("face_pic"),
					"hand_daren", u.getString("hand_daren"), "timeline", J.time(f.getLongValue("time")),
					"event", f.getString("event"), "type", type, "user_comment", false, "follow", fl, "course", cl, "opus", ol));
		}
		return ok("list", rows);
	}
}
