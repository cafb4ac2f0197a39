package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test data for the home tests: users and guides go through the server's own routes (as Sample
 * does); topics and events have no route that writes them, so they go into the store like the sample's.
 */
public final class HomeSeed {
	private static final Map<String, String> SID = new HashMap<>();

	private HomeSeed() {
	}

	/** Calls a route as the given user (null = no session); fails unless it answers status true. */
	public static JSONObject call(StandInServer s, String user, String m, String a, String... kv) {
		Map<String, String> p = new HashMap<>();
		p.put("m", m);
		p.put("a", a);
		for (int i = 0; i + 1 < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		StandInServer.Req q = new StandInServer.Req(s.store, p, user == null ? null : SID.get(user));
		Object r = StandInServer.dispatch(m, a, q);
		if (q.newSid != null) SID.put(user, q.newSid);
		if (!(r instanceof JSONObject) || !((JSONObject) r).getBooleanValue("status"))
			throw new IllegalStateException(m + "/" + a + " -> " + r);
		return (JSONObject) r;
	}

	/** Registers a user (password 123456) and returns the uid. */
	public static String user(StandInServer s, String name) {
		return call(s, name, "Mobq_member", "register", "nick_name", name, "password", "123456",
				"email", name + "@mail.example").getString("uid");
	}

	/** Publishes a guide of one step in the given category and returns its id (each a later time than the last). */
	public static String guide(StandInServer s, String user, String subject, String cate) throws InterruptedException {
		Thread.sleep(2);
		String id = call(s, user, "Mobq_handmade", "add", "subject", subject, "summary", subject).getString("hand_id");
		call(s, user, "Mobq_handmade", "save", "hand_id", id, "gcate_3", "[\"" + cate + "\"]",
				"step", "[{\"pic\":\"\",\"content\":\"" + subject + "\"}]", "release", "yes");
		return id;
	}

	/** Adds a topic over the given guides, newest of all; returns its id. */
	public static String topic(StandInServer s, String subject, List<String> guides) {
		synchronized (s.store) {
			String id = s.store.id();
			s.store.topics.add(J.o("id", id, "subject", subject, "time", System.currentTimeMillis(), "pic", "",
					"guides", J.arr(guides)));
			return id;
		}
	}

	/** Adds an event running from start to end (ms); returns its id. */
	public static String event(StandInServer s, String name, long start, long end) {
		synchronized (s.store) {
			String id = s.store.id();
			s.store.events.add(J.o("c_id", id, "c_name", name, "start", start, "end", end, "m_logo", "",
					"width", 600, "height", 300, "imgs", new JSONArray()));
			return id;
		}
	}

	/** What the server holds: published guides, a guide's title, a user's name. */
	public static int published(StandInServer s) {
		synchronized (s.store) {
			return s.store.published().size();
		}
	}

	public static String subject(StandInServer s, String handId) {
		synchronized (s.store) {
			return s.store.guide(handId).getString("subject");
		}
	}

	public static String name(StandInServer s, String uid) {
		synchronized (s.store) {
			return s.store.name(uid);
		}
	}
}
