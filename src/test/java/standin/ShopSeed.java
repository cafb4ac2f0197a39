package standin;

/** Test data for the shop tests: an order its buyer has paid (payment answers unpaid, so only tests set it). */
public final class ShopSeed {
	private ShopSeed() {
	}

	public static void paid(StandInServer s, String orderSn) {
		synchronized (s.store) {
			Store.find(s.store.orders, "order_sn", orderSn).put("order_status", "daifahuo");
		}
	}
}
