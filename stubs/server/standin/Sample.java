/*
 * Part of the stand-in for the app's HTTP backend (see StandInServer): the small sample the app's
 * start and the tests fill it with. Reference lists no app route writes (category tree, regions,
 * events, topics, recommended apps, shipping companies) are loaded from the JSON below; users,
 * guides with steps, follows, likes, comments, works, letters and orders go through the
 * server's own routes. All sample users have the password 123456.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

class Sample {
	static final String CATES = "[[1,0,'布艺'],[11,1,'布偶'],[201,11,'玩偶'],[202,11,'抱枕'],[12,1,'包袋'],[203,12,'手提包'],"
			+ "[204,12,'零钱包'],[2,0,'纸艺'],[21,2,'折纸'],[205,21,'动物折纸'],[206,21,'花卉折纸'],[22,2,'衍纸'],"
			+ "[3,0,'编织'],[31,3,'毛线'],[207,31,'围巾'],[208,31,'帽子'],[32,3,'绳编'],[4,0,'饰品'],[41,4,'串珠'],"
			+ "[42,4,'黏土'],[209,42,'仿真食物']]";
	static final String OPUS_CATES = "[[121,'好心情'],[122,'问答'],[123,'生活分享']]";
	static final String REGIONS = "[{region_id:'480',region_name:'中国',child:["
			+ "{region_id:'1',region_name:'北京',child:[{region_id:'101',region_name:'东城区'},{region_id:'102',region_name:'海淀区'}]},"
			+ "{region_id:'2',region_name:'上海',child:[{region_id:'201',region_name:'黄浦区'},{region_id:'202',region_name:'徐汇区'}]},"
			+ "{region_id:'3',region_name:'广东',child:[{region_id:'301',region_name:'广州'},{region_id:'302',region_name:'深圳'}]},"
			+ "{region_id:'4',region_name:'浙江',child:[{region_id:'401',region_name:'杭州'},{region_id:'402',region_name:'宁波'}]}]}]";
	static final String COMPANIES = "['顺丰速运','圆通速递','中通快递','申通快递','韵达快递','EMS','其他']";
	/** users: name, description, expert, seller */
	static final String[][] USERS = {{"qiaoshou", "爱做布偶的巧手", "1", "1"}, {"mumu", "纸艺和编织", "1", "0"},
			{"ahua", "周末手作党", "0", "0"}, {"demo", "刚开始学手工", "0", "0"}};
	/** guides: author, subject, summary, category, sale material price, sale goods price, steps... */
	static final String[][] GUIDES = {
			{"qiaoshou", "布艺小熊玩偶", "一只软软的小熊，新手两小时就能完成。", "201", "35.00", "88.00",
					"按纸样裁好身体和四肢的布片", "正面相对缝合，留出返口", "翻面塞棉，缝上眼睛和鼻子"},
			{"qiaoshou", "简易零钱包", "一块布、一个拉链，做个随身零钱包。", "204", "12.00", "", "裁布并装上拉链", "缝合两侧后翻面"},
			{"mumu", "折纸千纸鹤", "最经典的折纸，一张方纸就够。", "205", "", "", "对角折出折痕", "折成正方基本形", "拉出翅膀和头尾"},
			{"mumu", "毛线围巾入门", "用上下针织一条简单的围巾。", "207", "", "", "起针四十针", "上下针交替织到想要的长度"},
			{"ahua", "黏土小蛋糕", "用超轻黏土做一块迷你草莓蛋糕。", "209", "", "", "捏出蛋糕坯", "做奶油和草莓装饰"}};

	private final StandInServer s;
	private final Map<String, String> sid = new HashMap<>();
	private int shade;

	private Sample(StandInServer s) {
		this.s = s;
	}

	static void fill(StandInServer s) {
		new Sample(s).run();
	}

	private JSONObject call(String user, String m, String a, byte[] file, String... kv) {
		Map<String, String> p = new HashMap<>();
		p.put("m", m);
		p.put("a", a);
		for (int i = 0; i + 1 < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		StandInServer.Req q = new StandInServer.Req(s.store, p, user == null ? null : sid.get(user));
		q.file = file;
		Object r = StandInServer.dispatch(m, a, q);
		if (q.newSid != null) sid.put(user, q.newSid);
		if (!(r instanceof JSONObject) || !((JSONObject) r).getBooleanValue("status"))
			throw new IllegalStateException("sample: " + m + "/" + a + " -> " + r);
		return (JSONObject) r;
	}

	/** A plain coloured JPEG standing for a photo. */
	byte[] jpeg(int w, int h) {
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = b.createGraphics();
		Color c = Color.getHSBColor((shade++ * 0.13f) % 1f, 0.35f, 0.95f);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.darker());
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(b, "jpg", bo);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return bo.toByteArray();
	}

	private void run() {
		Store st = s.store;
		long now = System.currentTimeMillis();
		synchronized (st) {
			for (Object o : JSON.parseArray(CATES)) {
				JSONArray c = (JSONArray) o;
				st.cates.add(J.o("id", c.getString(0), "pid", c.getString(1), "name", c.getString(2), "ico", st.img(jpeg(120, 120))));
			}
			for (Object o : JSON.parseArray(OPUS_CATES)) {
				JSONArray c = (JSONArray) o;
				st.opusCates.add(J.o("id", c.getString(0), "name", c.getString(1), "ico", st.img(jpeg(120, 120))));
			}
			st.regions = JSON.parseArray(REGIONS);
			st.companies = JSON.parseArray(COMPANIES);
			st.apps.add(J.o("app_ico", st.img(jpeg(96, 96)), "app_name", "手作日历", "app_describe", "每天一个小手工",
					"app_link", "market://details?id=example.calendar", "app_versions", "1.2"));
			st.apps.add(J.o("app_ico", st.img(jpeg(96, 96)), "app_name", "配色卡", "app_describe", "给作品找到好看的配色",
					"app_link", "market://details?id=example.colors", "app_versions", "2.0"));
			st.events.add(J.o("c_id", st.id(), "c_name", "春季手作大赛", "start", now - 3 * Store.DAY, "end", now + 10 * Store.DAY,
					"m_logo", st.img(jpeg(600, 300)), "width", 600, "height", 300,
					"imgs", J.arr(java.util.Arrays.asList(st.img(jpeg(593, 400)), st.img(jpeg(593, 300))))));
			st.events.add(J.o("c_id", st.id(), "c_name", "冬日编织节", "start", now - 40 * Store.DAY, "end", now - 10 * Store.DAY,
					"m_logo", st.img(jpeg(600, 300)), "width", 600, "height", 300,
					"imgs", J.arr(java.util.Collections.singletonList(st.img(jpeg(593, 400))))));
		}
		for (String[] u : USERS) {
			call(u[0], "Mobq_member", "register", null, "nick_name", u[0], "password", "123456", "email", u[0] + "@mail.example");
			call(u[0], "Mobq_member", "passport", null, "des", u[1]);
			call(u[0], "Mobq_member", "upload", jpeg(160, 160));
			synchronized (st) { // what the site's staff set: expert mark and seller account
				JSONObject rec = Store.find(st.users, "username", u[0]);
				rec.put("hand_daren", u[2]);
				rec.put("business", u[3]);
			}
		}
		String[] ids = new String[GUIDES.length];
		for (int i = 0; i < GUIDES.length; i++) {
			String[] g = GUIDES[i];
			String id = ids[i] = call(g[0], "Mobq_handmade", "add", null, "subject", g[1], "summary", g[2]).getString("hand_id");
			call(g[0], "Mobq_handmade", "upload", jpeg(593, 400), "hand_id", id, "step_pic", g[0]);
			JSONArray steps = new JSONArray();
			for (int k = 6; k < g.length; k++)
				steps.add(J.o("pic", call(g[0], "Mobq_handmade", "batch", jpeg(593, 445), "hand_id", id).getString("filepath"),
						"content", g[k]));
			call(g[0], "Mobq_handmade", "save", null, "hand_id", id, "step", steps.toJSONString(),
					"material", "[{\"name\":\"布料\",\"num\":\"1块\"},{\"name\":\"棉花\",\"num\":\"50克\"}]",
					"tools", "[{\"name\":\"剪刀\",\"num\":\"1把\"},{\"name\":\"针线\",\"num\":\"1套\"}]");
			call(g[0], "Mobq_handmade", "save", null, "hand_id", id, "gcate_3", "[\"" + g[3] + "\"]", "difficulty", "2",
					"made_time", "2小时", "tips", "慢慢来，注意安全。", "release", "yes",
					"is_sale_material", g[4].isEmpty() ? "0" : "1", "price_material", g[4].isEmpty() ? "0.00" : g[4],
					"is_sale_pro", g[5].isEmpty() ? "0" : "1", "price_pro", g[5].isEmpty() ? "0.00" : g[5]);
		}
		call("demo", "Mobq_handmade", "add", null, "subject", "我的第一个教程", "summary", "还没写完");
		String[][] follows = {{"demo", "qiaoshou"}, {"demo", "mumu"}, {"ahua", "qiaoshou"}, {"mumu", "qiaoshou"}, {"qiaoshou", "mumu"}};
		for (String[] f : follows)
			call(f[0], "Mobq_course", "add_guan", null, "user_id", Store.find(st.users, "username", f[1]).getString("uid"), "act", "1");
		for (String[] l : new String[][]{{"demo", "0"}, {"ahua", "0"}, {"mumu", "0"}, {"ahua", "2"}, {"demo", "2"}})
			call(l[0], "Mobq_course", "laud", null, "hand_id", ids[Integer.parseInt(l[1])], "act", "1");
		call("demo", "Mobq_course", "collect", null, "hand_id", ids[2], "act", "1");
		call("ahua", "Mobq_course", "collect", null, "hand_id", ids[0], "act", "1");
		String c = call("demo", "Mobq_course", "add_comment", null, "hand_id", ids[0], "comment", "好可爱！棉花要塞多紧？",
				"comment_id", "").getString("_id");
		call("qiaoshou", "Mobq_course", "add_comment", null, "hand_id", ids[0], "comment", "塞到捏起来有弹性就好",
				"comment_id", c, "touid", Store.find(st.users, "username", "demo").getString("uid"), "note", "好可爱！棉花要塞多紧？");
		call("ahua", "Mobq_course", "add_comment", null, "hand_id", ids[2], "comment", "一次就学会了", "comment_id", "");
		String w = call("ahua", "Mobq_opus", "add", jpeg(593, 700), "hand_id", ids[0], "technics_id", "201",
				"subject", "我做的小熊", "content", "照着教程做的第一只").getString("opus_id");
		String e = st.events.get(0).getString("c_id");
		String w2 = call("demo", "Mobq_opus", "add", jpeg(593, 500), "c_id", e, "technics_id", "207",
				"subject", "参赛围巾", "content", "春天也能戴的薄围巾").getString("opus_id");
		call("mumu", "Mobq_opus", "add", jpeg(593, 593), "technics_id", "121", "subject", "", "content", "今天阳光很好");
		call("qiaoshou", "Mobq_opus", "laud", null, "opus_id", w, "act", "1");
		call("mumu", "Mobq_opus", "votes", null, "opus_id", w2);
		call("qiaoshou", "Mobq_opus", "add_comment", null, "opus_id", w, "comment", "做得真好", "comment_id", "");
		synchronized (st) {
			st.topics.add(J.o("id", st.id(), "subject", "周末手作清单", "time", now, "pic", st.img(jpeg(593, 300)),
					"guides", J.arr(java.util.Arrays.asList(ids[0], ids[2], ids[4]))));
		}
		String demo = Store.find(st.users, "username", "demo").getString("uid");
		call("qiaoshou", "Mobq_User", "setmsg", null, "uid", demo, "message", "欢迎来学做小熊，有问题随时问我");
		call("demo", "Mob_order", "order_submit", null, "hand_id", ids[0], "gtype", "material", "consignee", "小演",
				"mobile", "13800000000", "address", "北京 海淀区", "addressdetail", "中关村大街1号", "delivery", "all",
				"pay_type", "zhifubao");
		call("demo", "Mob_order", "order_submit", null, "hand_id", ids[0], "gtype", "goods", "consignee", "小演",
				"mobile", "13800000000", "address", "北京 海淀区", "addressdetail", "中关村大街1号");
	}
}
