/* Part of the stand-in for the app's HTTP backend (see StandInServer): small JSON helpers. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

final class J {
	private J() {
	}

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject ok(Object... kv) {
		JSONObject o = o("status", true, "msg", "");
		o.putAll(o(kv));
		return o;
	}

	static JSONObject fail(String msg) {
		return o("status", false, "msg", msg);
	}

	static JSONArray arr(Collection<?> c) {
		return c == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(c));
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	static String fmt(String f, long ms) {
		return new SimpleDateFormat(f).format(new Date(ms));
	}

	/** 1-based page of size n. */
	static <T> List<T> page(List<T> l, int page, int n) {
		int from = Math.max(0, (page - 1) * n);
		return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + n, l.size())));
	}

	/** The n items after the one whose key equals lid (from the start when lid is empty or "0"). */
	static List<JSONObject> after(List<JSONObject> l, String key, String lid, int n) {
		int i = 0;
		if (lid != null && !lid.isEmpty() && !"0".equals(lid)) {
			i = l.size();
			for (int k = 0; k < l.size(); k++) if (lid.equals(l.get(k).getString(key))) i = k + 1;
		}
		return new ArrayList<>(l.subList(Math.min(i, l.size()), Math.min(i + n, l.size())));
	}

	static String last(List<JSONObject> l, String key) {
		return l.isEmpty() ? "0" : l.get(l.size() - 1).getString(key);
	}
}
