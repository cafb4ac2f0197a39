/*
 * Part of the stand-in for the app's HTTP backend (see StandInServer): the shop (m=Mob_order):
 * what a guide sells, orders for buyer and seller, cancel, shipping, receipt, the seller's goods.
 * Nothing is paid here: payment answers unpaid, so an order stays daifukuan.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import standin.StandInServer.Req;
import standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.J.o;
import static standin.J.ok;

class OrderRoutes {
	static final int PAGE = 10;
	static final String[] STATES = {"daifukuan", "daifahuo", "yifahuo", "yiquxiao", "yiwancheng"};

	static void register(Map<String, Route> r) {
		r.put("Mob_order/get_hand_info", q -> {
			q.me();
			JSONObject g = q.st.guide(q.p("hand_id"));
			String gt = q.p("gtype");
			if (g == null || !"1".equals(g.getString(saleKey(gt)))) return J.fail("该商品未在出售");
			return ok("data", o("host_pic", g.getString("host_pic"), "subject", g.getString("subject"),
					"price", g.getString(priceKey(gt)), "gtype", gt, "user_id", g.getString("user_id")));
		});
		r.put("Mob_order/order_submit", OrderRoutes::submit);
		r.put("Mob_order/order_buy", q -> {
			String me = q.me().getString("uid");
			return page(q, Store.where(q.st.orders, od -> od.getString("buyer").equals(me)), "buyer");
		});
		r.put("Mob_order/order_seller", q -> {
			String me = q.me().getString("uid"), hand = q.p("hand_id"), state = q.p("order_status");
			List<JSONObject> mine = Store.where(q.st.orders, od -> od.getString("seller").equals(me)
					&& (hand.isEmpty() || hand.equals(od.getString("hand_id"))));
			JSONObject res = page(q, state.isEmpty() ? mine : Store.where(mine, od -> state.equals(od.getString("order_status"))), "seller");
			res.put("order_status", state);
			res.put("msg", "订单已刷新"); // the seller's list shows it at each load
			res.put("all_count", "" + mine.size());
			for (String s : STATES) res.put(s + "_count", "" + Store.where(mine, od -> s.equals(od.getString("order_status"))).size());
			return res;
		});
		r.put("Mob_order/order_detail", q -> {
			JSONObject od = mine(q, null);
			if (od == null) return J.fail("订单不存在");
			JSONObject row = row(q.st, od, od.getString("buyer").equals(q.uid()) ? "buyer" : "seller");
			row.put("status", true);
			row.put("msg", "订单详情已加载"); // the detail screen shows it at each load
			return row;
		});
		r.put("Mob_order/order_cancel", q -> change(q, "buyer", "daifukuan", "yiquxiao", "订单已取消"));
		r.put("Mob_order/order_confirm_receipt", q -> change(q, "buyer", "yifahuo", "yiwancheng", "已确认收货"));
		r.put("Mob_order/shipping", q -> {
			if ("look".equals(q.p("do"))) {
				JSONObject od = mine(q, null);
				if (od == null) return J.fail("订单不存在");
				return ok("shipping_company", od.getString("shipping_company"), "shipping_number", od.getString("shipping_number"));
			}
			if (q.p("shipping_company").isEmpty() || q.p("shipping_number").isEmpty()) return J.fail("请填写物流公司和运单号");
			Object res = change(q, "seller", "daifahuo", "yifahuo", "已发货");
			JSONObject od = mine(q, "seller");
			if (od != null && "yifahuo".equals(od.getString("order_status"))) {
				od.put("shipping_company", q.p("shipping_company"));
				od.put("shipping_number", q.p("shipping_number"));
			}
			return res;
		});
		r.put("Mob_order/shipping_company_list", q -> ok("list", q.st.companies));
		r.put("Mob_order/order_goods", q -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : q.st.guidesOf(q.me().getString("uid"), true))
				rows.add(o("_id", g.getString("hand_id"), "hand_id", g.getString("hand_id"), "host_pic", g.getString("host_pic"),
						"subject", g.getString("subject"), "is_sale_material", g.getString("is_sale_material"),
						"is_sale_pro", g.getString("is_sale_pro"), "price_material", g.getString("price_material"),
						"price_pro", g.getString("price_pro")));
			List<JSONObject> l = J.after(rows, "_id", q.p("last_id"), PAGE);
			return ok("last_id", l.isEmpty() ? "" : J.last(l, "_id"), "list", l);
		});
		r.put("Mob_order/hand_edit", q -> {
			JSONObject g = GuideRoutes.own(q, q.p("hand_id"));
			String gt = q.p("gtype");
			if (g == null || !gt.matches("material|goods")) return J.fail("教程不存在");
			if ("price".equals(q.p("do"))) {
				try {
					double p = Double.parseDouble(q.p("price"));
					if (p <= 0) return J.fail("价格须大于0");
					g.put(priceKey(gt), String.format("%.2f", p));
				} catch (NumberFormatException e) {
					return J.fail("价格格式错误");
				}
				return ok("msg", "价格已修改");
			}
			g.put(saleKey(gt), "1".equals(q.p("state")) ? "1" : "0");
			return ok("msg", "1".equals(q.p("state")) ? "已上架" : "已下架");
		});
	}

	static String saleKey(String gtype) {
		return "goods".equals(gtype) ? "is_sale_pro" : "is_sale_material";
	}

	static String priceKey(String gtype) {
		return "goods".equals(gtype) ? "price_pro" : "price_material";
	}

	static Object submit(Req q) {
		Store st = q.st;
		String me = q.me().getString("uid"), gt = q.p("gtype");
		JSONObject g = st.guide(q.p("hand_id"));
		if (g == null || !"1".equals(g.getString(saleKey(gt)))) return J.fail("该商品未在出售");
		if (g.getString("user_id").equals(me)) return J.fail("不能购买自己的商品");
		if (q.p("consignee").isEmpty()) return J.fail("请填写收货人");
		if (!q.p("mobile").matches("1\\d{10}")) return J.fail("请填写正确的手机号码");
		if (q.p("address").isEmpty() || q.p("addressdetail").isEmpty()) return J.fail("请填写收货地址");
		if (!q.p("email").isEmpty() && !q.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return J.fail("邮箱格式不正确");
		String id = st.id();
		JSONObject od = o("order_id", id, "order_sn", J.fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + id,
				"buyer", me, "seller", g.getString("user_id"), "hand_id", g.getString("hand_id"), "gtype", gt,
				"price", g.getString(priceKey(gt)), "consignee", q.p("consignee"), "mobile", q.p("mobile"),
				"address", q.p("address") + " " + q.p("addressdetail"), "email", q.p("email"),
				"user_remarks", q.p("user_remarks"), "delivery", q.p("delivery").isEmpty() ? "all" : q.p("delivery"),
				"pay_type", q.p("pay_type").isEmpty() ? "zhifubao" : q.p("pay_type"), "order_status", "daifukuan",
				"shipping_company", "", "shipping_number", "", "time", System.currentTimeMillis());
		st.orders.add(od);
		JSONObject row = row(st, od, "buyer");
		row.put("status", true);
		row.put("msg", "订单已提交");
		return row;
	}

	/** The order named by order_id if the session user is its buyer or seller (or the given side). */
	static JSONObject mine(Req q, String side) {
		JSONObject od = Store.find(q.st.orders, "order_id", q.p("order_id"));
		String me = q.me().getString("uid");
		if (od == null) return null;
		boolean ok = side == null ? me.equals(od.getString("buyer")) || me.equals(od.getString("seller"))
				: me.equals(od.getString(side));
		return ok ? od : null;
	}

	static Object change(Req q, String side, String from, String to, String msg) {
		JSONObject od = mine(q, side);
		if (od == null) return J.fail("订单不存在");
		if (!from.equals(od.getString("order_status"))) return J.fail("订单状态不符");
		od.put("order_status", to);
		return ok("msg", msg);
	}

	static JSONObject page(Req q, List<JSONObject> l, String from) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject od : J.after(Store.sorted(l, "time"), "order_id", q.p("last_id"), PAGE)) rows.add(row(q.st, od, from));
		return ok("last_id", rows.isEmpty() ? "" : J.last(rows, "order_id"), "list", rows);
	}

	static JSONObject row(Store st, JSONObject od, String from) {
		JSONObject g = st.guide(od.getString("hand_id"));
		JSONObject r = o("msg", "", "from", from, "add_time", J.time(od.getLongValue("time")),
				"host_pic", g == null ? "" : g.getString("host_pic"), "subject", g == null ? "教程已删除" : g.getString("subject"));
		for (String k : new String[]{"order_id", "order_sn", "price", "gtype", "order_status", "consignee", "mobile", "address",
				"email", "user_remarks", "delivery", "pay_type", "hand_id", "shipping_company", "shipping_number"})
			r.put(k, od.getString(k));
		return r;
	}
}
