/*
 * A stand-in for the app's HTTP backend (the index.php?m=..&a=.. routes on the *.example hosts),
 * which can't be had. Plain Java on the JDK's com.sun.net.httpserver, everything in memory.
 * The app reaches it as its HTTP proxy (GloableParams.PROXY_IP/PROXY_PORT), so requests arrive
 * with absolute URIs; they are dispatched on the m= and a= values whatever the host or path.
 * Answers are computed from what was stored through the routes (see Store and the *Routes files).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInServer {

	/** A route: answers one m/a pair with a JSON value (JSONObject or JSONArray). */
	public interface Route {
		Object run(Req q);
	}

	/** Thrown by Req.me() when the route needs a session and there is none. */
	static class NoLogin extends RuntimeException {
	}

	public static final String COOKIE = "PHPSESSID";
	static final Map<String, Route> ROUTES = new HashMap<>();

	static {
		DataRoutes.register(ROUTES);
		MemberRoutes.register(ROUTES);
		GuideRoutes.register(ROUTES);
		OpusRoutes.register(ROUTES);
		MessageRoutes.register(ROUTES);
		OrderRoutes.register(ROUTES);
	}

	public final Store store = new Store();
	private HttpServer http;

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public static StandInServer start(int port) throws java.io.IOException {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newFixedThreadPool(4));
		s.http.start();
		s.store.base = "http://127.0.0.1:" + s.port() + "/img/";
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	/** Fills the store with the small sample through the server's own routes. */
	public StandInServer seed() {
		Sample.fill(this);
		return this;
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length < 2 || !"empty".equals(args[1])) s.seed();
		System.out.println(s.port());
		System.out.flush();
	}

	static Object dispatch(String m, String a, Req q) {
		Route r = ROUTES.get(m + "/" + (a == null ? "" : a));
		if (r == null) return null;
		try {
			synchronized (q.st) {
				return r.run(q);
			}
		} catch (NoLogin e) {
			return J.fail("未登录");
		}
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			String type = "application/json;charset=utf-8";
			int code = 200;
			Req q = null;
			if (path != null && path.startsWith("/img/")) {
				synchronized (store) {
					out = store.images.get(path.substring(5));
				}
				type = "image/jpeg";
				if (out == null) { out = new byte[0]; code = 404; }
			} else {
				Map<String, String> p = new HashMap<>();
				parseForm(ex.getRequestURI().getRawQuery(), p);
				byte[] body = readAll(ex.getRequestBody());
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] file = null;
				if (ct != null && ct.startsWith("multipart/form-data")) {
					file = parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p);
				} else if (body.length > 0) {
					parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
				}
				q = new Req(store, p, cookie(ex.getRequestHeaders().getFirst("Cookie")));
				q.file = file;
				Object res = dispatch(p.get("m"), p.get("a"), q);
				if (res == null) {
					code = 404;
					res = J.fail("no such route: m=" + p.get("m") + " a=" + p.get("a"));
				}
				out = JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8);
				if (q.newSid != null)
					ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + q.newSid + "; Path=/");
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static String cookie(String header) {
		if (header == null) return null;
		for (String c : header.split(";")) {
			String[] kv = c.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
		return bo.toByteArray();
	}

	/** Query string or x-www-form-urlencoded body (raw, as ISO-8859-1) into p. */
	static void parseForm(String s, Map<String, String> p) throws java.io.UnsupportedEncodingException {
		if (s == null) return;
		s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text fields into p; returns the bytes of the (first) file part. */
	static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h);
			String val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) {
				if (file == null) file = val.getBytes(StandardCharsets.ISO_8859_1);
			} else if (n.find()) {
				p.put(n.group(1), new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/** One request: its parameters, the uploaded file, the session. */
	public static class Req {
		final Store st;
		final Map<String, String> p;
		final String sid;
		byte[] file;
		String newSid;

		Req(Store st, Map<String, String> p, String sid) {
			this.st = st;
			this.p = p == null ? new HashMap<>() : p;
			this.sid = sid;
		}

		String p(String k) {
			String v = p.get(k);
			return v == null || "null".equals(v) ? "" : v.trim();
		}

		int pi(String k, int def) {
			try {
				return Integer.parseInt(p(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The logged-in user, or null. */
		JSONObject user() {
			String uid = sid == null ? null : st.sessions.get(sid);
			return uid == null ? null : st.user(uid);
		}

		String uid() {
			JSONObject u = user();
			return u == null ? "" : u.getString("uid");
		}

		/** The logged-in user; without one the route answers {status:false,msg:"未登录"}. */
		JSONObject me() {
			JSONObject u = user();
			if (u == null) throw new NoLogin();
			return u;
		}

		/** Starts a session for uid (Set-Cookie on the reply). */
		void login(String uid) {
			newSid = UUID.randomUUID().toString().replace("-", "");
			st.sessions.put(newSid, uid);
		}
	}
}
