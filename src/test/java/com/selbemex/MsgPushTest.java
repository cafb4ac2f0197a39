/*
 * Tests the app's push handling end to end. It first checks that starting the main screen while
 * logged in stores a push client id and sends it to the server. It then feeds payloads straight to
 * the push SDK's MessageManager and inspects the shown notification through Robolectric's
 * notification manager shadow. Each payload type must show its section's title and text and, when
 * tapped, start the right screen with the right extra; message payloads also update the unread
 * counters. Nothing may show for payloads meant for another user, unreadable payloads, pushes
 * turned off in the settings, or letters from the partner of an open conversation. The static
 * helpers call, register and serverUser work against the local server and are shared with the
 * other message tests.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.slavesdk.MessageManager;
import com.selbemex.view.ActivityActivity;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityCrafterSetting;
import com.selbemex.view.ActivityDialog;
import com.selbemex.view.ActivityExpertRankingDetail;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityNotificaiton;
import com.selbemex.view.ActivityOpusDetail;
import com.selbemex.view.ActivityPersonalOther;
import com.selbemex.view.ActivityTheme;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

import standin.Store;

/** Push: the device is bound, each push type shows a notification that opens its screen, and when none shows. */
public class MsgPushTest extends AppTestBase {
    /**
     * Prefix of the app's intent extra keys, e.g. ACT + "ACTION_CURSOR_URL".
     */
    static final String ACT = "com.selbemex.IntentAction.";
    /**
     * Appended to generated names, so two registrations with the same clock value still differ.
     */
    private static int seq;

    // ---- helpers shared by the Msg tests: a second client of the stand-in server

    /** Calls a route as another client would (sid = its session, null for none); "sid" in the reply = new session. */
    static JSONObject call(String sid, String m, String a, String... kv) throws Exception {
        // Builds a form body with the route's m and a values first.
        StringBuilder b = new StringBuilder("m=" + m + "&a=" + a);
        for (int i = 0; i < kv.length; i += 2) {
            // kv holds name-value pairs; each value is URL-encoded as UTF-8, and an odd count
            // throws on kv[i + 1].
            b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Posts straight to the local server's index.php, bypassing the app's HTTP client and
        // cookie store, so the app's own session is left alone.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/index.php").openConnection();
        c.setDoOutput(true);
        if (sid != null) {
            // The session travels as a PHPSESSID cookie; with a null sid the request has none.
            c.setRequestProperty("Cookie", "PHPSESSID=" + sid);
        }
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, and the loop stops on any count not above
            // 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        JSONObject o = JSON.parseObject(out.toString("UTF-8"));
        String cookie = c.getHeaderField("Set-Cookie");
        if (cookie != null) {
            // The session is the text between the first = and the first ; of Set-Cookie, e.g.
            // "PHPSESSID=abc; path=/" gives abc. A cookie without ; would throw here.
            o.put("sid", cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')));
        }
        return o;
    }

    /** A new user (password 123456): its reply, with uid, username and sid. */
    static JSONObject register(String prefix) throws Exception {
        // The name joins the prefix, the low part of System.nanoTime in base 36 and the running
        // counter, so names differ across runs and within one run.
        String name = prefix + Long.toString(System.nanoTime() % 1000000000L, 36) + (seq++);
        return call(null, "Mobq_member", "register", "email", name + "@mail.example", "password", "123456", "nick_name", name);
    }

    static JSONObject serverUser(String uid) throws Exception {
        // Reaches the server's user record through its store's private user method by reflection.
        Method m = Store.class.getDeclaredMethod("user", String.class);
        m.setAccessible(true);
        return (JSONObject) m.invoke(server.store, uid);
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The push service hands the payload to the app; returns the notification then shown (null = none). */
    static Notification push(String payload) throws Exception {
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        MessageManager.deliverPayload(RuntimeEnvironment.getApplication(), payload);
        // The main looper is run until idle, so work the payload handler posts has finished before
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // All notifications were cancelled first, so the one with id 0 can only come from this
        // payload, and it is null when nothing showed.
        return notifications().getNotification(0);
    }

    static String message(String to, String from, String type, String... data) {
        // Builds a pushtype 1 message payload: data holds the four unread counts as a JSON string
        // array, and total is always 9.
        return "{\"pushtype\":\"1\",\"message\":{\"msgtoid\":\"" + to + "\",\"msgfromid\":\"" + from + "\",\"type\":\"" + type
                + "\",\"total\":\"9\",\"data\":" + JSON.toJSONString(data) + ",\"notification\":\"新消息\",\"notificationdes\":\"你有新消息\"}}";
    }

    /** Taps the notification: the screen it starts. */
    static Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent under Robolectric records the started activity on the
        // application's shadow.
        n.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void registersDeviceForPushOnStart() throws Exception {
        JSONObject u = register("mpb");
        login(u.getString("username"), "123456");
        Robolectric.buildActivity(FragmentsController.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The push client id the app keeps in the push_standin preferences.
        String cid = app.getSharedPreferences("push_standin", 0).getString("clientid", null);
        assertNotNull(cid);
        // The server receives the token asynchronously, so the test polls the user's record.
        waitFor(() -> cid.equals(serverUser(u.getString("uid")).getString("token")));
        assertEquals(cid, app.getSharedPreferences("user", 0).getString("token", null));
    }

    @Test
    public void eachPushTypeShowsNotificationOpeningItsScreen() throws Exception {
        JSONObject u = register("mpt");
        login(u.getString("username"), "123456");
        String uid = u.getString("uid");
        // Each row holds a payload, the expected screen, an extra key and its value; a null key
        // means no extra is checked.
        Object[][] cases = {
                {"{\"pushtype\":\"2\",\"course\":{\"id\":\"88\",\"notification\":\"新教程\",\"notificationdes\":\"来看看\"}}",
                        ActivityGuideContent.class, "guideId", "88"},
                {"{\"pushtype\":\"3\",\"member\":{\"id\":\"77\",\"notification\":\"达人\",\"notificationdes\":\"来看看\"}}",
                        ActivityPersonalOther.class, "userId", "77"},
                {"{\"pushtype\":\"4\",\"topic\":{\"notification\":\"专题\",\"notificationdes\":\"来看看\"}}",
                        FragmentsController.class, "notification_home_page", 4},
                {"{\"pushtype\":\"5\",\"gcate\":{\"url\":\"http://x.example/c\",\"name\":\"布艺\",\"notification\":\"分类\",\"notificationdes\":\"来看看\"}}",
                        ActivityTheme.class, "theme", "布艺"},
                {"{\"pushtype\":\"6\",\"topcourse\":{\"url\":\"http://x.example/t\",\"name\":\"周榜\",\"notification\":\"教程榜\",\"notificationdes\":\"来看看\"}}",
                        ActivityCourseRankingDetail.class, ACT + "ACTION_CURSOR_URL", "http://x.example/t"},
                {"{\"pushtype\":\"7\",\"topren\":{\"url\":\"http://x.example/r\",\"name\":\"达人榜\",\"type\":\"2\",\"notification\":\"达人榜\",\"notificationdes\":\"来看看\"}}",
                        ActivityExpertRankingDetail.class, ACT + "ACTION_CURSOR_TYPE", 2},
                {"{\"pushtype\":\"8\",\"home\":{\"notification\":\"首页\",\"notificationdes\":\"来看看\"}}",
                        FragmentsController.class, null, null},
                {"{\"pushtype\":\"9\",\"opus\":{\"id\":\"66\",\"notification\":\"作品\",\"notificationdes\":\"来看看\"}}",
                        ActivityOpusDetail.class, "opus_id", "66"},
                {message(uid, "5", "0", "1", "0", "0", "0"), ActivityNotificaiton.class, "notification_type", 0},
                {message(uid, "5", "1", "0", "1", "0", "0"), ActivityActivity.class, "notification_type", 1},
                {message(uid, "5", "2", "0", "0", "3", "0"), ActivityNotificaiton.class, "notification_type", 2},
                {message(uid, "5", "3", "0", "0", "0", "4"), ActivityNotificaiton.class, "notification_type", 3}};
        Intent opened = null;
        for (Object[] c : cases) {
            JSONObject p = JSON.parseObject((String) c[0]);
            // The payload's first JSON-object value is its section, holding the title and text,
            // e.g. the course object for pushtype 2.
            JSONObject section = (JSONObject) p.values().stream().filter(v -> v instanceof JSONObject).findFirst().get();
            Notification n = push((String) c[0]);
            assertNotNull(p.toJSONString(), n);
            assertEquals(section.getString("notification"), n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(section.getString("notificationdes"), n.extras.getString(Notification.EXTRA_TEXT));
            opened = tap(n);
            assertEquals(((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
            if (c[2] != null) {
                // Extras compare by equals, so the type matters: the home page and ranking type
                // are int values, the ids and URLs strings.
                assertEquals(c[3], opened.getExtras().get((String) c[2]));
            }
        }
        // online, the message push carries the unread counts (letter, @me, comment, reply)
        assertEquals(4, GloableParams.noReadCountReply);
        // 9 is the total that every message payload carries, while the reply counter took 4 from
        // the last case's data.
        assertEquals(9, GloableParams.noReadCount);
        // the reply notice opens the message centre on its replies page, which reads them
        ActivityNotificaiton centre = Robolectric.buildActivity(ActivityNotificaiton.class, opened).setup().get();
        android.widget.RadioButton replies = centre.findViewById(R.id.rbtn_notification_reply);
        assertTrue(replies.isChecked());
        // Opening the reply page reads the replies, and the counter is cleared asynchronously.
        waitFor(() -> GloableParams.noReadCountReply == 0);
        assertEquals("回复", replies.getText().toString());
    }
    @Test
    public void noNotificationWhenOffForAnotherUserOrFromOpenConversation() throws Exception {
        JSONObject u = register("mpn"), partner = register("mpp"), other = register("mpo");
        login(u.getString("username"), "123456");
        // course is a plain pushtype 2 payload used to test the on/off switch.
        String uid = u.getString("uid"), course = "{\"pushtype\":\"2\",\"course\":{\"id\":\"1\",\"notification\":\"t\",\"notificationdes\":\"d\"}}";
        // a payload for another user, or one that can't be read, is ignored (counts kept)
        GloableParams.noReadCountCom = 0;
        // A message to another uid shows nothing, and the comment counter stays 0 though the
        // payload carries 7.
        assertNull(push(message(other.getString("uid"), "5", "2", "0", "0", "7", "0")));
        assertEquals(0, GloableParams.noReadCountCom);
        // Neither non-JSON text nor an unknown pushtype shows a notification.
        assertNull(push("no json here"));
        assertNull(push("{\"pushtype\":\"x\",\"course\":{\"id\":\"1\"}}"));
        // push turned off in the settings: nothing shows, the unread counts still follow
        CompoundButton toggle = (CompoundButton) Robolectric.buildActivity(ActivityCrafterSetting.class).setup().get()
                .findViewById(R.id.tb_pushControl);
        // One click turns push off; the second click below turns it back on.
        toggle.performClick();
        assertNull(push(course));
        assertNull(push(message(uid, "5", "2", "0", "0", "7", "0")));
        // While notifications are off, the comment counter still takes the payload's 7.
        assertEquals(7, GloableParams.noReadCountCom);
        toggle.performClick();
        assertNotNull(push(course));
        // the open conversation takes its partner's letter itself; a letter from anyone else shows
        call(partner.getString("sid"), "Mobq_User", "setmsg", "uid", uid, "message", "你好");
        ActivityDialog dialog = Robolectric.buildActivity(ActivityDialog.class,
                new Intent().putExtra("userId", partner.getString("uid"))).setup().get();
        android.widget.ListView lv = dialog.findViewById(R.id.lv_me_message_dialog_list);
        waitFor(() -> MsgCentreTest.rows(lv) == 1);
        call(partner.getString("sid"), "Mobq_User", "setmsg", "uid", uid, "message", "在吗");
        // The push names the open conversation's partner, so the conversation loads the new letter
        // itself and no notification shows.
        assertNull(push(message(uid, partner.getString("uid"), "0", "1", "0", "0", "0")));
        waitFor(() -> MsgCentreTest.rows(lv) == 2);
        // The same kind of message from a different sender does show a notification.
        assertNotNull(push(message(uid, other.getString("uid"), "0", "1", "0", "0", "0")));
    }
}
