/*
 * Part of the stand-in for the app's HTTP backend (see StandInServer): everything the server
 * keeps, in memory, and the rows it builds from it. Records are JSONObjects named as the JSON.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static standin.J.o;

public class Store {
	static final long DAY = 24L * 3600 * 1000;
	String base = "http://127.0.0.1/img/";
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, int[]> dims = new HashMap<>();
	private int seq = 100;
	final List<JSONObject> users = new ArrayList<>(), cates = new ArrayList<>(), guides = new ArrayList<>(),
			comments = new ArrayList<>(), opus = new ArrayList<>(), events = new ArrayList<>(),
			topics = new ArrayList<>(), apps = new ArrayList<>(), letters = new ArrayList<>(),
			notices = new ArrayList<>(), feed = new ArrayList<>(), orders = new ArrayList<>(),
			opusCates = new ArrayList<>();
	JSONArray regions = new JSONArray(), companies = new JSONArray();
	/** "a>b" (a follows b) → time. */
	final Map<String, Long> follows = new LinkedHashMap<>();
	/** "laud|collect|vote/course|opus/<id>/<uid>" → time. */
	final Map<String, Long> marks = new LinkedHashMap<>();

	String id() {
		return String.valueOf(++seq);
	}

	static JSONObject find(List<JSONObject> l, String k, String v) {
		for (JSONObject o : l) if (v != null && v.equals(o.getString(k))) return o;
		return null;
	}

	static List<JSONObject> where(List<JSONObject> l, Predicate<JSONObject> p) {
		return l.stream().filter(p).collect(Collectors.toList());
	}

	static List<JSONObject> sorted(List<JSONObject> l, String key) {
		List<JSONObject> r = new ArrayList<>(l);
		r.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(key)).reversed());
		return r;
	}

	JSONObject user(String uid) {
		return find(users, "uid", uid);
	}

	JSONObject guide(String id) {
		return find(guides, "hand_id", id);
	}

	JSONObject opusById(String id) {
		return find(opus, "opus_id", id);
	}

	/** Stores a JPEG and returns its URL (served back under /img/). */
	String img(byte[] jpeg) {
		String n = id() + ".jpg";
		images.put(n, jpeg);
		try {
			java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
			if (b != null) dims.put(base + n, new int[]{b.getWidth(), b.getHeight()});
		} catch (Exception ignored) {
		}
		return base + n;
	}

	int[] dim(String url) {
		int[] d = dims.get(url);
		return d == null ? new int[]{593, 593} : d;
	}

	// ---- marks and follows
	boolean has(String kind, String what, String id, String uid) {
		return marks.containsKey(kind + "/" + what + "/" + id + "/" + uid);
	}

	int count(String kind, String what, String id) {
		String p = kind + "/" + what + "/" + id + "/";
		return (int) marks.keySet().stream().filter(k -> k.startsWith(p)).count();
	}

	/** Ids of what the user marked, newest first. */
	List<String> marked(String kind, String what, String uid) {
		List<String> r = new ArrayList<>();
		for (String k : marks.keySet()) {
			String[] s = k.split("/");
			if (s[0].equals(kind) && s[1].equals(what) && s[3].equals(uid)) r.add(0, s[2]);
		}
		return r;
	}

	boolean follows(String a, String b) {
		return follows.containsKey(a + ">" + b);
	}

	List<String> fans(String uid) {
		List<String> r = new ArrayList<>();
		for (String k : follows.keySet()) if (k.endsWith(">" + uid)) r.add(0, k.substring(0, k.indexOf('>')));
		return r;
	}

	List<String> following(String uid) {
		List<String> r = new ArrayList<>();
		for (String k : follows.keySet()) if (k.startsWith(uid + ">")) r.add(0, k.substring(k.indexOf('>') + 1));
		return r;
	}

	// ---- computed user figures
	List<JSONObject> guidesOf(String uid, boolean released) {
		return sorted(where(guides, g -> g.getString("user_id").equals(uid) && released == isReleased(g)), "add_time");
	}

	static boolean isReleased(JSONObject g) {
		return "yes".equals(g.getString("release"));
	}

	List<JSONObject> published() {
		return sorted(where(guides, Store::isReleased), "add_time");
	}

	List<JSONObject> opusOf(String uid) {
		return sorted(where(opus, o -> o.getString("uid").equals(uid)), "time");
	}

	/** Scores from what the user did since `since`: guides, works, likes received, comments. */
	int scores(String uid, long since) {
		int s = 0;
		for (JSONObject g : guidesOf(uid, true)) if (g.getLongValue("add_time") >= since) s += 20;
		for (JSONObject w : opusOf(uid)) if (w.getLongValue("time") >= since) s += 5;
		for (Map.Entry<String, Long> e : marks.entrySet()) {
			String[] k = e.getKey().split("/");
			JSONObject t = "course".equals(k[1]) ? guide(k[2]) : opusById(k[2]);
			if (e.getValue() >= since && t != null && uid.equals(t.getString("course".equals(k[1]) ? "user_id" : "uid")))
				s += 2;
		}
		for (JSONObject c : comments) if (c.getString("user_id").equals(uid) && c.getLongValue("time") >= since) s += 1;
		return s;
	}

	static int level(int scores) {
		return Math.min(10, 1 + scores / 50);
	}

	int unread(String uid, String kind) {
		if ("letter".equals(kind))
			return where(letters, l -> l.getString("to").equals(uid) && !l.getBooleanValue("read")).size();
		return where(notices, n -> n.getString("to").equals(uid) && n.getString("kind").equals(kind)
				&& !n.getBooleanValue("read")).size();
	}

	// ---- rows
	String name(String uid) {
		JSONObject u = user(uid);
		return u == null ? "" : u.getString("username");
	}

	JSONObject userRow(String uid, String viewer) {
		JSONObject u = user(uid);
		return o("uid", uid, "uname", u.getString("username"), "face_pic", u.getString("face_pic"),
				"hand_daren", u.getString("hand_daren"), "relation", follows(viewer, uid) ? "follow" : "no");
	}

	/** A guide as the list beans read it (GuideListGuide, PersonalCourseInfo, RankingDetailBean...). */
	JSONObject guideRow(JSONObject g) {
		String id = g.getString("hand_id");
		JSONObject u = user(g.getString("user_id"));
		return o("hand_id", id, "subject", g.getString("subject"), "host_pic", g.getString("host_pic"),
				"face_pic", u.getString("face_pic"), "user_name", u.getString("username"), "user_id", u.getString("uid"),
				"view", g.getString("view"), "laud", "" + count("laud", "course", id),
				"collect", "" + count("collect", "course", id), "comment", "" + commentsOf("course", id).size(),
				"hand_daren", u.getString("hand_daren"), "business", u.getString("business"),
				"is_sale_material", g.getString("is_sale_material"), "is_sale_pro", g.getString("is_sale_pro"),
				"price_material", g.getString("price_material"), "price_pro", g.getString("price_pro"),
				"add_time", J.time(g.getLongValue("add_time")));
	}

	JSONObject opusRow(JSONObject w) {
		String id = w.getString("opus_id");
		JSONObject u = user(w.getString("uid"));
		return o("opus_id", id, "host_pic", w.getString("host_pic"), "height", w.getIntValue("height"),
				"subject", w.getString("subject"), "content", w.getString("content"), "technics_id", w.getString("technics_id"),
				"user_name", u.getString("username"), "face_pic", u.getString("face_pic"), "uid", u.getString("uid"),
				"hand_daren", u.getString("hand_daren"), "view", w.getString("view"),
				"laud", "" + count("laud", "opus", id), "collect", "" + count("collect", "opus", id),
				"comment", "" + commentsOf("opus", id).size(), "c_id", w.getString("c_id"), "hand_id", w.getString("hand_id"),
				"add_time", J.time(w.getLongValue("time")));
	}

	/** Top-level comments of a guide/work, newest first. */
	List<JSONObject> commentsOf(String kind, String id) {
		return sorted(where(comments, c -> c.getString("kind").equals(kind) && c.getString("tid").equals(id)
				&& c.getString("comment_id").isEmpty()), "time");
	}

	JSONObject commentRow(JSONObject c) {
		JSONObject u = user(c.getString("user_id"));
		String text = c.getString("comment");
		return o("_id", c.getString("_id"), "user_id", u.getString("uid"), "user_name", u.getString("username"),
				"face_pic", u.getString("face_pic"), "comment", text, "add_time", J.time(c.getLongValue("time")),
				"hand_daren", u.getString("hand_daren"));
	}

	// ---- notices and feed
	void notice(String to, String from, String kind, String type, String zhutiid, String event) {
		if (to == null || to.equals(from) || user(to) == null) return;
		notices.add(o("id", id(), "to", to, "from", from, "kind", kind, "type", type, "zhutiid", zhutiid,
				"event", event, "time", System.currentTimeMillis(), "read", false));
	}

	String link(String uid) {
		return "<_link>" + uid + "|" + name(uid) + "</_link>";
	}

	void feed(String uid, String type, String target, String event) {
		feed.add(0, o("pmid", id(), "user_id", uid, "type", type, "target", target, "event", event,
				"time", System.currentTimeMillis()));
	}
}
