/*
 * Shared HTTP client on HttpURLConnection. Every request passes through openConnection, which sets
 * timeouts, the optional proxy and a Cookie header built from cookieStore, and through
 * readResponse, which records Set-Cookie values before it looks at the status. The cookie map is
 * static and shared; each change is written to SharedPreferences in the same "name=value;
 * name=value" text as the Cookie header, which initHttpClientAdapter parses back.
 * getInstanceClient alone creates the instance without loading saved cookies, so
 * initHttpClientAdapter must run first for them to be sent.
 */
package com.selbemex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbemex.GloableParams;
import com.selbemex.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求（单例）：GET / 表单POST / 图片上传。
 * 会话只保存在cookie里，cookie持久化到SharedPreferences，应用重启后自动登录仍可用。
 * GloableParams.PROXY_IP 不为空时所有请求走该HTTP代理（预发布）。
 * 请求失败返回null。
 */
public class HttpClientAdapter {

    private static final String TAG = "HttpClientAdapter";
    private static final String COOKIE_PREFS = "cookie";
    private static final String COOKIE_KEY = "cookies";
    /**
     * Milliseconds, applied in openConnection: 15 s to connect, 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private static HttpClientAdapter instance;
    /**
     * Null until initHttpClientAdapter runs; saveCookies skips writing while it is null, so
     * cookies then live only in memory.
     */
    private static SharedPreferences cookiePrefs;
    // name -> value，发给所有主机（同一个后台）
    private static final Map<String, String> cookieStore = new LinkedHashMap<String, String>();

    private HttpClientAdapter() {
    }

    public static synchronized void initHttpClientAdapter(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        synchronized (cookieStore) {
            cookieStore.clear();
            String saved = cookiePrefs.getString(COOKIE_KEY, "");
            // Reads back the form saveCookies writes: "sid=abc; lang=zh" yields sid -> abc and
            // lang -> zh, and an empty string splits into one empty piece that is skipped.
            for (String pair : saved.split("; ")) {
                int i = pair.indexOf('=');
                // i > 0 drops pieces without '=' or with an empty name; the value keeps all after
                // the first '=', so "a=b=c" stores a -> b=c.
                if (i > 0) {
                    cookieStore.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        if (instance == null) {
            instance = new HttpClientAdapter();
        }
    }

    public static synchronized HttpClientAdapter getInstanceClient() {
        if (instance == null) {
            instance = new HttpClientAdapter();
        }
        return instance;
    }

    /**
     * 清除cookie（登录失效、退出登录）
     */
    public static void clearCookieStore() {
        synchronized (cookieStore) {
            cookieStore.clear();
            // The empty store is persisted too, so a later initHttpClientAdapter also starts
            // without cookies.
            saveCookies();
        }
    }

    /**
     * Any exception, a timeout included, is logged and becomes null, as does a non-200 status
     * through readResponse; disconnect runs in every case.
     */
    public String sendRequestByGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url);
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } catch (Exception e) {
            LogUtil.e(TAG, "GET失败 " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public String sendRequestByPost(String url, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Keys and values are URL-encoded as UTF-8, so {"q": "a b"} sends q=a+b and a
                    // null value sends "q="; HashMap order decides the field order.
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    if (entry.getValue() != null) {
                        sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
            byte[] body = sb.toString().getBytes("UTF-8");
            conn = openConnection(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Takes the encoded byte count, not the character count, and must precede
            // getOutputStream.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readResponse(conn);
        } catch (Exception e) {
            LogUtil.e(TAG, "POST失败 " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 上传图片：文本参数 + 文件字段"file"，失败抛出异常
     */
    public String uploadImage(byte[] data, String fileName, String url, HashMap<String, String> params,
                              CustomMultipartEntity.ProgressListener listener) throws IOException {
        // Text parameters come before the file, and finish runs before getContentLength so the
        // declared length includes the closing boundary.
        CustomMultipartEntity entity = new CustomMultipartEntity(listener);
        entity.addTextParts(params);
        entity.addFilePart("file", fileName, "image/jpeg", data);
        entity.finish();
        HttpURLConnection conn = openConnection(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", entity.getContentType());
            conn.setFixedLengthStreamingMode((int) entity.getContentLength());
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
            String result = readResponse(conn);
            // Unlike the GET and POST methods, a non-200 status surfaces as an IOException rather
            // than null.
            if (result == null) {
                throw new IOException("upload failed: " + url);
            }
            return result;
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn;
        if (!TextUtils.isEmpty(GloableParams.PROXY_IP)) {
            // 预发布代理只走http
            URL u = new URL(url.replaceFirst("^https://", "http://"));
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(GloableParams.PROXY_IP, GloableParams.PROXY_PORT));
            conn = (HttpURLConnection) u.openConnection(proxy);
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        String cookie = getCookieHeader();
        if (cookie.length() > 0) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    /** 保存cookie，200时返回响应体，否则null */
    private String readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Cookies are recorded before the status check, so a non-200 response still updates and
        // persists them; the status line's null header key fails equalsIgnoreCase and is skipped.
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    storeCookie(value);
                }
            }
        }
        if (code != HttpURLConnection.HTTP_OK) {
            LogUtil.e(TAG, "响应码 " + code + " " + conn.getURL());
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        in.close();
        return new String(bos.toByteArray(), "UTF-8");
    }

    /** Set-Cookie: name=value; ...，Max-Age=0 表示删除 */
    private static void storeCookie(String setCookie) {
        String[] parts = setCookie.split(";");
        // Only the first segment names the cookie: "sid=abc; Path=/; Max-Age=0" gives sid and abc,
        // and the Max-Age=0 attribute removes sid rather than storing it; a first segment without
        // '=' or with an empty name is ignored.
        int i = parts[0].indexOf('=');
        if (i <= 0) {
            return;
        }
        String name = parts[0].substring(0, i).trim();
        String value = parts[0].substring(i + 1).trim();
        boolean delete = false;
        for (int j = 1; j < parts.length; j++) {
            if (parts[j].trim().equalsIgnoreCase("Max-Age=0")) {
                delete = true;
            }
        }
        synchronized (cookieStore) {
            if (delete) {
                cookieStore.remove(name);
            } else {
                cookieStore.put(name, value);
            }
            // Persists after each Set-Cookie; commit writes synchronously on the calling thread.
            saveCookies();
        }
    }

    private static String getCookieHeader() {
        StringBuilder sb = new StringBuilder();
        // Monitors are reentrant, so saveCookies can call this while its caller already holds the
        // cookieStore lock.
        synchronized (cookieStore) {
            for (Map.Entry<String, String> entry : cookieStore.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                // LinkedHashMap keeps first-insertion order, so an updated cookie keeps its place
                // in the header.
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }

    private static void saveCookies() {
        if (cookiePrefs != null) {
            cookiePrefs.edit().putString(COOKIE_KEY, getCookieHeader()).commit();
        }
    }
}
