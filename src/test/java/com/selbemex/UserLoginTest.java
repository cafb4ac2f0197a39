/*
 * Covers the account life cycle from the UI: registering, logging in from a prompt raised by a
 * guarded action, refused logins, restoring the user after a restart, and a session lost on the
 * server. loginScreen checks that the next started intent opens ActivityLogin and starts it, and
 * fill types into an EditText. restart drops the in-memory user and reruns the application's
 * onCreate before building a new main activity, so only persisted state carries over. The tests
 * share static state in GloableParams and the HttpClientAdapter cookie store, so the steps in each
 * test depend on their order.
 */
package com.selbemex;

import static com.selbemex.GuideBaseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selbemex.app.CrafterApp;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.util.BroadcastUtils;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityLogin;
import com.selbemex.view.ActivitySettingEditGender;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

/** Register, log in (own account, Sina/QQ through the stand-in), auto-login on restart, a session gone. */
public class UserLoginTest extends AppTestBase {

    /** The login screen the activity just opened. */
    static ActivityLogin loginScreen(Activity from) throws Exception {
        // Consumes the next started intent. If nothing was started, reading its component throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registersThenLogsInFromALoginPrompt() throws Exception {
        // With nobody logged in, the menu entry shows the login/register label.
        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        final TextView menuName = (TextView) main.findViewById(R.id.tv_menu_username);
        assertEquals("登录/注册", menuName.getText().toString());
        main.findViewById(R.id.rl_menu_user).performClick();
        final ActivityLogin reg = loginScreen(main);
        // The switch puts the form into register mode, which is why the nickname field is filled
        // here but not for the login below.
        reg.findViewById(R.id.tv_login_switch).performClick();
        String nick = uniq("ur");
        fill(reg, R.id.et_login_account, nick + "@mail.example");
        fill(reg, R.id.et_login_password, "secret1");
        fill(reg, R.id.et_login_nickname, nick);
        reg.findViewById(R.id.bt_login_submit).performClick();
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(nick, GloableParams.userSimpleInfo.getUsername());
        assertEquals(nick, menuName.getText().toString());

        // logged out; liking a guide asks to log in, and the own account logs in
        BroadcastUtils.sendLogOutBroad(main);
        HttpClientAdapter.clearCookieStore();
        waitFor(() -> "登录/注册".equals(menuName.getText().toString()));
        final ActivityGuideContent guide = openFromSearch("折纸千纸鹤");
        loaded(guide);
        ToggleButton laud = (ToggleButton) guide.findViewById(R.id.tbt_activity_guide_content_laud);
        // While logged out, the like button opens the login screen instead of liking. After the
        // login, the same click succeeds.
        laud.performClick();
        final ActivityLogin login = loginScreen(guide);
        fill(login, R.id.et_login_account, nick + "@mail.example");
        fill(login, R.id.et_login_password, "secret1");
        login.findViewById(R.id.bt_login_submit).performClick();
        waitFor(login::isFinishing);
        assertEquals(nick, GloableParams.userSimpleInfo.getUsername());
        assertEquals(nick, menuName.getText().toString());
        laud.performClick();
        waitFor(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusesWrongPasswordEmptyNicknameAndPlatformSignIn() throws Exception {
        final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        fill(login, R.id.et_login_account, "demo@mail.example");
        fill(login, R.id.et_login_password, "654321");
        // A wrong password leaves the screen open and nobody online.
        login.findViewById(R.id.bt_login_submit).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(GloableParams.isOnLine());

        // registering with no nickname is stopped before anything is sent
        login.findViewById(R.id.tv_login_switch).performClick();
        String mail = uniq("nn") + "@mail.example";
        fill(login, R.id.et_login_account, mail);
        fill(login, R.id.et_login_password, "123456");
        // The nickname toast is asserted with no wait, so the check happens before any request.
        // The login through api with a fresh one-slot cookie array then shows that no account was
        // made for that mail.
        login.findViewById(R.id.bt_login_submit).performClick();
        assertEquals("昵称必须是1–16位", ShadowToast.getTextOfLatestToast());
        assertFalse(api(new String[1], "Mobq_member", "login", "email", mail, "password", "123456").getBooleanValue("status"));

        // Sina and QQ can't be reached: the login screen stays, nobody is logged in
        login.findViewById(R.id.bt_login_sina).performClick();
        // Both platform buttons fail with a toast shown at once, and the screen and the offline
        // state stay as they were.
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.bt_login_qq).performClick();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(GloableParams.isOnLine());
    }

    /** The process ends (memory gone) and the app starts again with the same preferences and cookies. */
    static FragmentsController restart() throws Exception {
        // The cast needs the Robolectric application to be CrafterApp. The next test expects the
        // user back after this call, so logOutUser must leave the persisted login in place.
        GloableParams.logOutUser();
        ((CrafterApp) RuntimeEnvironment.getApplication()).onCreate();
        return Robolectric.buildActivity(FragmentsController.class).setup().get();
    }

    @Test
    public void restartLoggedInRestoresUserAndRefreshesIt() throws Exception {
        String nick = uniq("ar");
        String[] ck = register(nick);
        login(nick, "123456");
        // changed elsewhere while the app was closed
        assertTrue(api(ck, "Mobq_member", "passport", "des", "在别处改的签名").getBooleanValue("status"));
        FragmentsController main = restart();
        // The user name is back straight after restart, while the new signature only arrives after
        // the background refresh, hence the waitFor. The email is the address register gives the
        // nickname.
        assertEquals(nick, GloableParams.userSimpleInfo.getUsername());
        final TextView menuName = (TextView) main.findViewById(R.id.tv_menu_username);
        assertEquals(nick, menuName.getText().toString());
        waitFor(() -> "在别处改的签名".equals(GloableParams.userSimpleInfo.getDes()));
        assertEquals(nick + "@test.example", GloableParams.userSimpleInfo.getEmail());
    }

    @Test
    public void sessionGoneAsksToLogInAgain() throws Exception {
        String nick = uniq("sg");
        String[] ck = register(nick);
        login(nick, "123456");
        // the server forgets the app's session (e.g. it expired)
        HttpClientAdapter.getInstanceClient().sendRequestByGet("http://www.crafts.example/index.php?m=Mobq_member&a=loginOut");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivitySettingEditGender.class).putExtra("gender", 1);
        final ActivitySettingEditGender gender = Robolectric.buildActivity(ActivitySettingEditGender.class, in).setup().get();
        // Choosing female triggers a save. The server refuses it, so the login screen opens with
        // the toast, and the stored gender is still 1.
        gender.findViewById(R.id.rb_setting_gender_female).performClick();
        waitFor(() -> shadowOf(gender).peekNextStartedActivity() != null);
        loginScreen(gender);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("1", api(ck, "Mobq_member", "myinfo").getString("gender"));

        // on the next start the refresh finds the session gone and drops the cookie
        restart();
        // The default "x" makes a missing key count as not cleared, so the wait ends only once an
        // empty cookie string has been written.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("cookie", 0).getString("cookies", "x").isEmpty());
    }
}
