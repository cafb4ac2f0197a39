/*
 * Part of the stand-in for the app's HTTP backend (see StandInServer): accounts and sessions
 * (m=Mobq_member), personal pages, follow/fans and user lists (m=Mobq_User), following (add_guan).
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import standin.StandInServer.Req;
import standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.J.o;
import static standin.J.ok;

class MemberRoutes {
	static final int PAGE = 10, HOME = 6;

	static void register(Map<String, Route> r) {
		r.put("Mobq_member/register", MemberRoutes::registerUser);
		r.put("Mobq_member/login", MemberRoutes::login);
		r.put("Mobq_member/myinfo", q -> info(q.st, q.me()));
		r.put("Mobq_member/loginOut", q -> {
			if (q.sid != null) q.st.sessions.remove(q.sid);
			return ok("msg", "退出成功");
		});
		r.put("Mobq_member/passport", MemberRoutes::passport);
		r.put("Mobq_member/changepass", q -> {
			JSONObject u = q.me();
			if (!u.getString("password").equals(q.p("oldpass"))) return J.fail("原密码错误");
			if (q.p("newpass").length() < 6) return J.fail("新密码至少6位");
			u.put("password", q.p("newpass"));
			return ok("msg", "密码修改成功");
		});
		r.put("Mobq_member/upload", q -> {
			JSONObject u = q.me();
			if (q.file == null) return J.fail("没有图片");
			// the face URL stays the user's (the app evicts that URL from its image cache): only the picture changes
			q.st.images.put("face" + u.getString("uid") + ".jpg", q.file);
			return ok("msg", "头像上传成功", "face_pic", u.getString("face_pic"), "filepath", u.getString("face_pic"));
		});
		r.put("Mobq_member/bg", q -> {
			JSONObject u = q.me();
			if (q.file == null) return J.fail("没有图片");
			u.put("bg_pic", q.st.img(q.file));
			return ok("msg", "背景更换成功", "bg_pic", u.getString("bg_pic"));
		});
		r.put("Mobq_member/saveregion", q -> {
			JSONObject u = q.me();
			u.put("region_id", q.p("region_id"));
			u.put("region_name", q.p("region_name"));
			return ok("msg", "地区已保存");
		});
		r.put("Mobq_member/bindAndroid", q -> {
			JSONObject u = q.user();
			if (u != null) u.put("token", q.p("token"));
			return ok("msg", "绑定成功");
		});
		r.put("Mobq_member/adf", MemberRoutes::friends);
		r.put("Mobq_course/add_guan", MemberRoutes::follow);
		r.put("Mobq_User/", MemberRoutes::home);
		r.put("Mobq_User/getmore", q -> {
			String uid = q.p("id").isEmpty() ? q.me().getString("uid") : q.p("id");
			return frame(items(q.st, q.p("type"), uid, q.uid()), q.p("lid"), PAGE);
		});
		for (String t : new String[]{"draft", "course", "collect"})
			r.put("Mobq_User/" + t, q -> {
				String uid = q.p("id").isEmpty() || "draft".equals(t) ? q.me().getString("uid") : q.p("id");
				List<JSONObject> l = items(q.st, t, uid, uid);
				return ok("count", l.size(), "list", J.page(l, q.pi("page", 1), PAGE));
			});
		for (String t : new String[]{"follow", "fans"})
			r.put("Mobq_User/" + t, q -> {
				String uid = q.p("id").isEmpty() ? q.me().getString("uid") : q.p("id");
				List<JSONObject> l = items(q.st, "fans".equals(t) ? "fan" : t, uid, q.uid());
				return ok("count", l.size(), "list", J.page(l, q.pi("page", 1), PAGE));
			});
		r.put("Mobq_User/search", q -> {
			String k = q.p("keyword").toLowerCase();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : q.st.users)
				if (!k.isEmpty() && u.getString("username").toLowerCase().contains(k))
					l.add(q.st.userRow(u.getString("uid"), q.uid()));
			return ok("count", l.size(), "list", J.page(l, q.pi("page", 1), PAGE));
		});
		r.put("Mobq_User/level", q -> {
			JSONObject u = q.me(), i = info(q.st, u);
			return ok("level", i.get("level"), "hand_daren", i.get("hand_daren"), "differ", i.get("differ"),
					"scores", i.get("scores"), "face_pic", i.get("face_pic"), "username", i.get("username"));
		});
	}

	/** Registers with email, password (6+) and nick_name (1-16, unique); logs in. */
	static Object registerUser(Req q) {
		String mail = q.p("email"), name = q.p("nick_name"), pass = q.p("password");
		if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return J.fail("请输入正确的邮箱");
		if (name.isEmpty() || name.length() > 16) return J.fail("昵称必须是1–16位");
		if (pass.length() < 6) return J.fail("密码至少6位");
		if (Store.find(q.st.users, "email", mail) != null) return J.fail("该邮箱已注册");
		if (Store.find(q.st.users, "username", name) != null) return J.fail("昵称已被使用");
		String uid = q.st.id();
		q.st.users.add(o("uid", uid, "username", name, "password", pass, "email", mail, "face_pic", q.st.base + "face" + uid + ".jpg",
				"bg_pic", "", "des", "", "gender", "1", "region_id", "", "region_name", "", "hand_daren", "0",
				"business", "0", "token", "", "time", System.currentTimeMillis()));
		q.login(uid);
		MessageRoutes.letter(q.st, "0", uid, "欢迎加入！发布教程、上传作品、关注喜欢的手工达人吧。");
		JSONObject i = info(q.st, q.st.user(uid));
		i.put("msg", "注册成功");
		return i;
	}

	/** Logs in with email (or nickname) and password. */
	static Object login(Req q) {
		String acc = q.p("email").isEmpty() ? q.p("username") : q.p("email");
		JSONObject u = Store.find(q.st.users, "email", acc);
		if (u == null) u = Store.find(q.st.users, "username", acc);
		if (u == null || !u.getString("password").equals(q.p("password"))) return J.fail("账号或密码错误");
		q.login(u.getString("uid"));
		JSONObject i = info(q.st, u);
		i.put("msg", "登录成功");
		return i;
	}

	/** The User bean: profile, counts, level and unread counters, computed. */
	static JSONObject info(Store st, JSONObject u) {
		String uid = u.getString("uid");
		int sc = st.scores(uid, 0), lv = Store.level(sc);
		int com = st.unread(uid, "comment"), rep = st.unread(uid, "reply"), me = st.unread(uid, "me"),
				let = st.unread(uid, "letter");
		return ok("uid", uid, "username", u.getString("username"), "email", u.getString("email"),
				"face_pic", u.getString("face_pic"), "bg_pic", u.getString("bg_pic"), "des", u.getString("des"),
				"gender", u.getString("gender"), "region_name", u.getString("region_name"),
				"hand_daren", u.getString("hand_daren"), "business", u.getString("business"),
				"fans", "" + st.fans(uid).size(), "follow", "" + st.following(uid).size(),
				"draft", "" + st.guidesOf(uid, false).size(), "course", "" + st.guidesOf(uid, true).size(),
				"collect", "" + st.marked("collect", "course", uid).size(), "opus", "" + st.opusOf(uid).size(),
				"scores", "" + sc, "level", "" + lv, "differ", "" + (lv >= 10 ? 0 : lv * 50 - sc),
				"new_count", "" + (com + rep + me + let), "new_countcomment", "" + com, "new_countreply", "" + rep,
				"new_countme", "" + me, "new_countletter", "" + let);
	}

	static Object passport(Req q) {
		JSONObject u = q.me();
		String nick = q.p("nick_name");
		if (q.p.containsKey("nick_name")) {
			JSONObject other = Store.find(q.st.users, "username", nick);
			if (nick.isEmpty() || nick.length() > 16) return J.fail("昵称须为1-16个字符");
			if (other != null && other != u) return J.fail("昵称已被使用");
			u.put("username", nick);
		}
		for (String k : new String[]{"des", "gender", "email"}) if (q.p.containsKey(k)) u.put(k, q.p(k));
		return ok("msg", "修改成功");
	}

	static Object follow(Req q) {
		JSONObject me = q.me();
		String a = me.getString("uid"), b = q.p("user_id");
		if (q.st.user(b) == null) return J.fail("找不到此用户");
		if (a.equals(b)) return J.fail("不能关注自己");
		if ("-1".equals(q.p("act"))) {
			q.st.follows.remove(a + ">" + b);
			return ok("msg", "取消关注成功");
		}
		if (!q.st.follows(a, b)) {
			q.st.follows.put(a + ">" + b, System.currentTimeMillis());
			q.st.notice(b, a, "me", "person", a, "关注了你");
			q.st.feed(a, "follow", b, q.st.link(a) + " 关注了 " + q.st.link(b));
		}
		return ok("msg", "关注成功");
	}

	/** Crafters to follow (the app's friends page): everyone else, most followed first. */
	static Object friends(Req q) {
		Store st = q.st;
		String me = q.uid();
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject u : st.users) {
			String uid = u.getString("uid");
			if (uid.equals(me)) continue;
			l.add(o("uid", uid, "uname", u.getString("username"), "face_pic", u.getString("face_pic"),
					"hand_daren", u.getString("hand_daren"), "follow", st.follows(me, uid),
					"event", st.link(uid) + " 发布了" + st.guidesOf(uid, true).size() + "个教程", "fans", st.fans(uid).size()));
		}
		l.sort(Comparator.comparingInt((JSONObject o) -> -o.getIntValue("fans")));
		return ok("totalPages", (l.size() + PAGE - 1) / PAGE, "list", J.page(l, q.pi("page", 1), PAGE));
	}

	/** Full ordered list behind a personal-page frame; each item keyed by its "key". */
	static List<JSONObject> items(Store st, String type, String uid, String viewer) {
		List<JSONObject> l = new ArrayList<>();
		switch (type) {
			case "draft":
				for (JSONObject g : st.guidesOf(uid, false))
					l.add(o("key", g.getString("hand_id"), "hand_id", g.getString("hand_id"), "host_pic", g.getString("host_pic"),
							"subject", g.getString("subject"), "add_time", J.time(g.getLongValue("add_time"))));
				break;
			case "course":
				for (JSONObject g : st.guidesOf(uid, true)) l.add(key(st.guideRow(g), "hand_id"));
				break;
			case "collect":
				for (String id : st.marked("collect", "course", uid))
					if (st.guide(id) != null) l.add(key(st.guideRow(st.guide(id)), "hand_id"));
				break;
			case "opus":
				for (JSONObject w : st.opusOf(uid)) l.add(key(st.opusRow(w), "opus_id"));
				break;
			case "ocollect":
				for (String id : st.marked("collect", "opus", uid))
					if (st.opusById(id) != null) l.add(key(st.opusRow(st.opusById(id)), "opus_id"));
				break;
			case "fan":
			case "follow":
				for (String f : "fan".equals(type) ? st.fans(uid) : st.following(uid))
					l.add(key(st.userRow(f, viewer), "uid"));
				break;
			default:
		}
		return l;
	}

	static JSONObject key(JSONObject row, String k) {
		row.put("key", row.getString(k));
		return row;
	}

	static JSONObject frame(List<JSONObject> all, String lid, int n) {
		List<JSONObject> l = J.after(all, "key", lid, n);
		return ok("lastid", J.last(l, "key"), "list", l);
	}

	/** A personal page (own without id, else anyone's). */
	static Object home(Req q) {
		Store st = q.st;
		String viewer = q.uid(), uid = q.p("id").isEmpty() ? q.me().getString("uid") : q.p("id");
		JSONObject u = st.user(uid);
		if (u == null) return J.fail("找不到此用户");
		JSONObject i = info(st, u);
		JSONObject r = ok("_id", uid, "uid", uid, "uname", u.getString("username"));
		for (String k : new String[]{"face_pic", "bg_pic", "des", "region_name", "gender", "hand_daren", "level",
				"scores", "course", "collect", "opus", "fans", "follow", "draft"})
			r.put(k, i.get(k));
		r.put("ocollect", "" + st.marked("collect", "opus", uid).size());
		r.put("msg_count", uid.equals(viewer) ? i.get("new_count") : "0");
		r.put("relation", st.follows(viewer, uid) ? "follow" : "no");
		String[][] frames = {{"draftData", "draft"}, {"courseData", "course"}, {"collectData", "collect"},
				{"opusData", "opus"}, {"ocollectData", "ocollect"}, {"fanData", "fan"}, {"followData", "follow"}};
		for (String[] f : frames)
			r.put(f[0], "draft".equals(f[1]) && !uid.equals(viewer) ? frame(new ArrayList<>(), "", HOME)
					: frame(items(st, f[1], uid, viewer), "", HOME));
		return r;
	}
}
