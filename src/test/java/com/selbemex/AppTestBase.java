package com.selbemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.ActivityLogin;
import com.wowsai.crafter4Android.qz.R;

import standin.StandInServer;

/**
 * Base of the job tests: one stand-in server for the test run, filled with the sample through
 * its own routes; the app reaches it through its pre-release proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        synchronized (AppTestBase.class) {
            if (server == null) {
                server = StandInServer.start(0).seed();
            }
        }
        GloableParams.PROXY_IP = "127.0.0.1";
        GloableParams.PROXY_PORT = server.port();
        // the app's statics outlive one test in the same class loader: each test starts logged out, caches empty
        GloableParams.logOutUser();
        GloableParams.clearHomeCache();
        HttpClientAdapter.clearCookieStore();
        // a returning user: the first-run intro that the main screen opens on a new install is AppStartTest's
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putBoolean("app_breif_shown", true).commit();
    }

    /** Logs in through the app's own login screen (sample users have the password 123456). */
    public static void login(String account, String password) throws Exception {
        final Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.bt_login_submit).performClick();
        waitFor(() -> login.isFinishing());
    }

    /** Runs the main looper (its clock moving on) until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            Thread.sleep(20);
        }
    }
}
