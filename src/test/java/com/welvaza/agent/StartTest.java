/*
 * Robolectric tests of where the launcher sends a user. Each test starts the backend and resets
 * app state through StartHost, then launches the app and checks the activity in front. A fresh
 * state lands on LoginActivity, and a user signed in with a mobile number lands on MainActivity
 * with its tabs shown.
 */
package com.welvaza.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvaza.agent.activity.LoginActivity;
import com.welvaza.agent.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: the launcher sends a new user to login and a signed-in one to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void freshInstallLandsOnLogin() {
        assertEquals(LoginActivity.class, StartHost.launch().getClass());
    }

    @Test
    public void signedInUserLandsOnMainWithItsTabs() throws Exception {
        StartHost.signIn("13900000001");

        Activity screen = StartHost.launch();

        assertEquals(MainActivity.class, screen.getClass());
        for (int tab : new int[]{R.id.btn_index, R.id.btn_contact, R.id.btn_msg, R.id.btn_me}) {
            assertTrue(screen.findViewById(tab).isShown());
        }
        // isShown needs the view and all its ancestors to be visible, so this shows the tab
        // content area is really on screen, not just inflated.
        assertTrue(screen.findViewById(R.id.replaced).isShown());
    }
}
