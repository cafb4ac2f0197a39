/*
 * Walks the main screen's side menu through a session. It registers two users over HTTP and sends
 * the first a letter, then clears the cookies so the app starts logged out. It then checks the
 * menu's user label, its unread badge and the screens its entries start when logged out, when
 * logged in and after a log-out broadcast.
 */
package com.selbemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.util.BroadcastUtils;
import com.selbemex.view.*;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

/** The side menu: the user's entry and unread badge follow log-in and log-out; its screens open. */
public class MenuTest extends AppTestBase {

    /**
     * Registers through the app's own HttpClientAdapter and returns the uid from the JSON reply.
     * The password is fixed at 123456, which the later login uses.
     */
    static String register(String nick) {
        HashMap<String, String> p = new HashMap<>();
        p.put("email", nick + "@mail.example");
        p.put("password", "123456");
        p.put("nick_name", nick);
        return JSON.parseObject(HttpClientAdapter.getInstanceClient().sendRequestByPost(
                NetTest.HOST + "m=Mobq_member&a=register", p)).getString("uid");
    }

    @Test
    public void menuShowsUserAndBadgeAndOpensScreens() throws Exception {
        // The time-based suffix, at most six digits, keeps the nick new on each run.
        String nick = "mn" + System.nanoTime() % 1000000;
        String uid = register(nick);
        // The letter below goes out on the client's current session, which this second
        // registration left. That gives the first user a letter from another user.
        register(nick + "b");
        HashMap<String, String> letter = new HashMap<>();
        letter.put("uid", uid);
        letter.put("message", "你好");
        HttpClientAdapter.getInstanceClient().sendRequestByPost(NetTest.HOST + "m=Mobq_User&a=setmsg", letter);
        // Cleared so that the activity built below starts with no session and shows the logged-out
        // label.
        HttpClientAdapter.clearCookieStore();

        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        TextView name = (TextView) main.findViewById(R.id.tv_menu_username);
        TextView badge = (TextView) main.findViewById(R.id.tv_menu_notification_count);
        assertEquals("登录/注册", name.getText().toString());
        main.findViewById(R.id.rl_menu_user).performClick();
        // When logged out, the user entry starts the log-in screen instead of the personal page.
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login(nick, "123456");
        // The menu updates asynchronously after login, so the test polls until the nick shows.
        waitFor(() -> nick.equals(name.getText().toString()));
        assertEquals("2", badge.getText().toString()); // the welcome letter and the other user's
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Each entry is paired by index with the screen it must start now that the user is logged
        // in.
        int[] entries = {R.id.rl_menu_user, R.id.rl_menu_notification, R.id.rl_menu_activity};
        Class<?>[] screens = {ActivityPersonal.class, ActivityNotificaiton.class, ActivityActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // the letters read: the counters drop and the badge goes
        GloableParams.noReadCountLetter = 0;
        main.clearMenuView();
        assertEquals(View.GONE, badge.getVisibility());

        BroadcastUtils.sendLogOutBroad(RuntimeEnvironment.getApplication());
        waitFor(() -> "登录/注册".equals(name.getText().toString()));
        main.findViewById(R.id.rl_menu_notification).performClick();
        // After log-out the notification entry also goes to log-in.
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
