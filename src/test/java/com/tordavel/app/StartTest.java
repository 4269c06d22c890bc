/*
 * Launches the app on a fresh host and checks where a new install settles: the login activity,
 * with RuntimeData marked active and holding a non-empty sid.
 */
package com.tordavel.app;

import android.app.Activity;

import com.app.model.RuntimeData;
import com.tordavel.app.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // JUnit builds a new StartTest, and with it a new AppHost, for each test; the host is
        // stopped after each one, pass or fail.
        host.stop();
    }

    /** A new install: the launcher asks for its permissions, the backend activates the device, the login screen shows. */
    @Test
    public void newInstallActivatesDeviceAndEndsOnLogin() {
        Activity activity = host.launch();
        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(RuntimeData.getInstance().isAct());
        assertFalse(RuntimeData.getInstance().getSid().isEmpty());
    }
}
