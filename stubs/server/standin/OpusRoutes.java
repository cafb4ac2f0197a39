/*
 * Part of the stand-in for the app's HTTP backend (see StandInServer): works (m=Mobq_opus: lists,
 * the detail pager, likes, collects, event votes, upload, edit, delete). Their comments are in
 * GuideRoutes, events in DataRoutes.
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

class OpusRoutes {
	static final int PAGE = 10;

	static void register(Map<String, Route> r) {
		r.put("Mobq_opus/", q -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject w : J.after(list(q), "opus_id", q.p("id"), PAGE)) rows.add(q.st.opusRow(w));
			JSONObject res = ok("gcate", DataRoutes.classify(q.st), "list", rows);
			JSONObject e = Store.find(q.st.events, "c_id", q.p("c_id"));
			if (e != null) {
				res.put("c_name", e.getString("c_name"));
				res.put("c_status", "" + DataRoutes.eventStatus(e, System.currentTimeMillis()));
			}
			return res;
		});
		r.put("Mobq_opus/opus", OpusRoutes::detail);
		r.put("Mobq_opus/laud", q -> GuideRoutes.mark(q, "laud", "opus"));
		r.put("Mobq_opus/collect", q -> GuideRoutes.mark(q, "collect", "opus"));
		r.put("Mobq_opus/votes", q -> {
			String uid = q.me().getString("uid");
			JSONObject w = q.st.opusById(q.p("opus_id"));
			if (w == null) return J.fail("作品不存在");
			if (!canVote(q.st, w, uid)) return J.fail(q.st.has("vote", "opus", w.getString("opus_id"), uid) ? "已经投过票了" : "活动未在进行中");
			q.st.marks.put("vote/opus/" + w.getString("opus_id") + "/" + uid, System.currentTimeMillis());
			return ok("msg", "投票成功", "votes", "" + q.st.count("vote", "opus", w.getString("opus_id")));
		});
		r.put("Mobq_opus/add", OpusRoutes::add);
		r.put("Mobq_opus/edit", q -> {
			JSONObject w = q.st.opusById(q.p("opus_id"));
			if (w == null || !w.getString("uid").equals(q.me().getString("uid"))) return J.fail("作品不存在");
			if (q.p.containsKey("subject")) w.put("subject", q.p("subject"));
			if (q.p.containsKey("content")) w.put("content", q.p("content"));
			if (q.file != null) picture(q, w);
			return ok("msg", "修改成功", "code", "200", "opus_id", w.getString("opus_id"));
		});
		r.put("Mobq_opus/del", q -> {
			String uid = q.me().getString("uid"), id = q.p("opus_id");
			JSONObject w = q.st.opusById(id);
			if (w == null || !w.getString("uid").equals(uid)) return J.fail("作品不存在");
			q.st.opus.remove(w);
			q.st.marks.keySet().removeIf(k -> k.contains("/opus/" + id + "/"));
			q.st.comments.removeIf(c -> "opus".equals(c.getString("kind")) && id.equals(c.getString("tid")));
			JSONObject f = MemberRoutes.frame(MemberRoutes.items(q.st, "opus", uid, uid), q.p("lid"), 1);
			f.put("msg", "删除成功");
			return f;
		});
	}

	/** The works a list or the detail pager runs over, by its filters, newest (or most viewed) first. */
	static List<JSONObject> list(Req q) {
		Store st = q.st;
		List<JSONObject> l;
		String uid = q.p("uid");
		if (!uid.isEmpty() && "collect".equals(q.p("uid_relation"))) {
			l = new ArrayList<>();
			for (String id : st.marked("collect", "opus", uid)) if (st.opusById(id) != null) l.add(st.opusById(id));
			return l;
		}
		l = Store.sorted(st.opus, "time");
		if (!uid.isEmpty()) l = Store.where(l, w -> uid.equals(w.getString("uid")));
		for (String k : new String[]{"hand_id", "c_id"}) {
			String v = q.p(k);
			if (!v.isEmpty()) l = Store.where(l, w -> v.equals(w.getString(k)));
		}
		String cate = q.p("cate_id");
		if (!cate.isEmpty()) l = Store.where(l, w -> cate.equals(w.getString("technics_id")));
		if ("hot".equals(q.p("type"))) l.sort(Comparator.comparingInt((JSONObject w) -> -w.getIntValue("view")));
		return l;
	}

	static boolean canVote(Store st, JSONObject w, String uid) {
		JSONObject e = Store.find(st.events, "c_id", w.getString("c_id"));
		return e != null && DataRoutes.eventStatus(e, System.currentTimeMillis()) == 1
				&& !st.has("vote", "opus", w.getString("opus_id"), uid);
	}

	/** The requested work with its neighbours in the list it was opened from; act=l/r: the ones before/after. */
	static Object detail(Req q) {
		Store st = q.st;
		String id = q.p("id"), act = q.p("act"), viewer = q.uid();
		JSONObject center = st.opusById(id);
		if (center == null) return J.fail("作品不存在");
		List<JSONObject> l = list(q);
		int i = l.indexOf(center);
		List<JSONObject> pick;
		if (i < 0) pick = "".equals(act) ? java.util.Collections.singletonList(center) : new ArrayList<>();
		else if ("l".equals(act)) pick = l.subList(Math.max(0, i - 5), i);
		else if ("r".equals(act)) pick = l.subList(Math.min(l.size(), i + 1), Math.min(l.size(), i + 6));
		else {
			pick = l.subList(Math.max(0, i - 2), Math.min(l.size(), i + 3));
			center.put("view", center.getIntValue("view") + 1);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject w : pick) {
			String oid = w.getString("opus_id");
			JSONObject row = st.opusRow(w);
			List<JSONObject> latest = new ArrayList<>();
			for (JSONObject c : J.page(st.commentsOf("opus", oid), 1, 3)) latest.add(st.commentRow(c));
			row.put("comment_list", latest);
			row.put("url", st.base.replace("img/", "") + "index.php?m=Mobq_opus&a=opus&id=" + oid);
			row.put("relation", st.follows(viewer, w.getString("uid")) ? "follow" : "no");
			row.put("is_laud", st.has("laud", "opus", oid, viewer) ? "yes" : "no");
			row.put("is_collect", st.has("collect", "opus", oid, viewer) ? "yes" : "no");
			row.put("is_votes", canVote(st, w, viewer));
			row.put("votes", "" + st.count("vote", "opus", oid));
			rows.add(row);
		}
		return ok("list", rows);
	}

	static void picture(Req q, JSONObject w) {
		String url = q.st.img(q.file);
		int[] d = q.st.dim(url);
		w.put("host_pic", url);
		w.put("height", d[1] * 593 / Math.max(1, d[0]));
	}

	static Object add(Req q) {
		Store st = q.st;
		String uid = q.me().getString("uid"), tech = q.p("technics_id"), cid = q.p("c_id"), hand = q.p("hand_id");
		if (q.file == null) return J.fail("请选择作品图片");
		if (q.p("subject").isEmpty() && !tech.matches("12[123]")) return J.fail("请填写作品名称");
		JSONObject e = cid.isEmpty() ? null : Store.find(st.events, "c_id", cid);
		if (!cid.isEmpty() && (e == null || DataRoutes.eventStatus(e, System.currentTimeMillis()) != 1))
			return J.fail("活动未在进行中");
		if (!hand.isEmpty() && st.guide(hand) == null) return J.fail("教程不存在");
		String id = st.id();
		JSONObject w = o("opus_id", id, "uid", uid, "subject", q.p("subject"), "content", q.p("content"),
				"hand_id", hand, "c_id", cid, "technics_id", tech, "view", 0, "time", System.currentTimeMillis());
		picture(q, w);
		st.opus.add(w);
		st.feed(uid, "opus", id, st.link(uid) + (e == null ? " 上传了作品" : " 参加了活动<color>event|" + cid + "|"
				+ e.getString("c_name") + "</color>"));
		if (!hand.isEmpty())
			st.notice(st.guide(hand).getString("user_id"), uid, "me", "opus", id,
					"用你的教程<color>" + st.guide(hand).getString("subject") + "</color>做了作品");
		return ok("msg", "上传成功", "code", "200", "opus_id", id);
	}
}
