package com.selbemex.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.selbemex.GloableParams;
import com.selbemex.view.ActivityAppBreif;
import com.selbemex.view.mainmodule.FragmentsController;

import com.wowsai.crafter4Android.qz.R;

import standin.StandInServer;

/**
 * The start of the app here: the short piece that does the host's part and no more. It starts the
 * stand-in server on a free port of this machine (filled with its sample through its own routes),
 * sets the app's pre-release proxy setting to it, and lets Robolectric start the manifest's
 * Application (CrafterApp) and launcher activity (FragmentsController) as Android would; on the very
 * first start that is the intro, whose last page opens the main screen. Once the
 * home page has loaded it prints the texts the main screen shows and saves a screenshot to
 * target/start/main-screen.png. Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0).seed();
        GloableParams.PROXY_IP = "127.0.0.1";
        GloableParams.PROXY_PORT = server.port();
        System.out.println("stand-in server on 127.0.0.1:" + server.port());

        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        if (main.isFinishing()) { // the very first start shows the intro, whose last page opens the main screen
            Intent introIntent = shadowOf(main).getNextStartedActivity();
            System.out.println("first start: " + introIntent.getComponent().getShortClassName());
            ActivityAppBreif intro = Robolectric.buildActivity(ActivityAppBreif.class, introIntent).setup().get();
            ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_appbreif);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            intro.findViewById(R.id.bt_appbreif_end).performClick();
            main = Robolectric.buildActivity(FragmentsController.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        }
        for (int i = 0; i < 100 && GloableParams.FRAGMENT_HOME_DATA == null; i++) {
            idle();
        }
        for (int i = 0; i < 20; i++) {
            idle(); // lets the pictures arrive
        }
        View root = main.getWindow().getDecorView();
        System.out.println("main screen shows:");
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start/main-screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
