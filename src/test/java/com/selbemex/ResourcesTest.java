package com.selbemex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.wowsai.crafter4Android.qz.R;

/** The resource table that aapt builds is the one the app reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void appNameResolves() {
        assertEquals("手作教程", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
