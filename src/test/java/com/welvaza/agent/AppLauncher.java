package com.welvaza.agent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Starts the app from the command line (README): the backend stand-in on a local port, then the
 * app from its launcher under Robolectric, the app's host here; prints the screen it reaches.
 * Not a test: Surefire runs it only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        BackendServer backend = StartHost.startBackend();
        System.out.println("Backend stand-in: " + backend.getBaseUrl());
        System.out.println("Screen: " + StartHost.describe(StartHost.launch()));
    }
}
