package com.welvaza.agent.downloadapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final byte[] apk = new byte[100 * 1024];
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void progressReachesTheListenerThenTwoAndTheInstaller() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        intent.putExtra("download_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(intent);
        final List<Float> fractions = new ArrayList<>();
        binder.getService().setOnProgressListener(fractions::add);

        long end = System.currentTimeMillis() + 10000;
        while ((fractions.isEmpty() || fractions.get(fractions.size() - 1) != 2f) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2f, fractions.get(fractions.size() - 1), 0f);
        float last = 0;
        for (float f : fractions.subList(0, fractions.size() - 1)) {
            assertTrue(f >= last && f <= 1f);
            last = f;
        }
        assertEquals(1f, last, 0f);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(service.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
