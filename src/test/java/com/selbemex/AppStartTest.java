package com.selbemex;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

import com.selbemex.app.CrafterApp;
import com.selbemex.view.mainmodule.FragmentsController;

/** The app starts from its manifest to the main screen, whose home fills from the stand-in server. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startsToMainScreenWithHome() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrafterApp);
        final FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        waitFor(() -> GloableParams.FRAGMENT_HOME_DATA != null);
        assertNotNull(main.mContent);
    }
}
