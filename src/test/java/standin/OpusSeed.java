package standin;

/** Test data for the works tests: the staff closing an event now (no route writes events). */
public final class OpusSeed {
	private OpusSeed() {
	}

	public static void endEvent(StandInServer s, String cid) {
		synchronized (s.store) {
			Store.find(s.store.events, "c_id", cid).put("end", System.currentTimeMillis() - 1);
		}
	}
}
