/*
 * Covers the update download: DownloadService started with a URL extra, and HttpDownloader against
 * a raw socket. VendorServer serves app version 31 as a 300 KB random apk, and UIConfigManager is
 * forgotten before each test. The first test runs a failing download and then a working one, and
 * reads each outcome from the single notification under NOTIFICATION_ID. The second test feeds
 * HttpDownloader a truncated chunked reply and records which callbacks fire.
 */
package com.seltetra.service;

import static com.seltetra.standin.Loopback.forget;
import static com.seltetra.standin.Loopback.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.seltetra.config.Constant;
import com.seltetra.config.UIConfigManager;
import com.seltetra.http.HttpDownloader;
import com.seltetra.standin.server.VendorServer;
import com.tubicast.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.chrome.browser.ChromeApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The update's apk download (DownloadService + HttpDownloader) from the stand-in, and its notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private VendorServer server;
    private final byte[] apk = new byte[300 * 1024];

    @Before
    public void setUp() throws Exception {
        forget(UIConfigManager.class);
        // Seed 7 fills the apk bytes the same way every run, and the byte-for-byte comparison
        // catches any truncated or altered download.
        new java.util.Random(7).nextBytes(apk);
        server = new VendorServer(80, -1).setApp(31, "com.seltetra.cast", "", false, "tubicast-31.apk", apk).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Notification n) {
        // String.valueOf turns missing text into "null", so the comparisons never throw.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void download(String url) {
        Intent intent = new Intent(ChromeApplication.getInstance(), DownloadService.class)
                .putExtra(DownloadService.EXTRA_URL, url);
        // Each call builds a new service instance and delivers one start command carrying the URL.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void failedDownloadDoesNotBlockTheNextAndApkIsOfferedForInstall() throws Exception {
        final Context app = ChromeApplication.getInstance();
        final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        final String failed = app.getString(R.string.connect_error_text);
        // The server does not have this file: the download fails and says so.
        download("http://download.vendor.example/app/30/tubicast-30.apk");
        until("error notification", () -> nm.getNotification(DownloadService.NOTIFICATION_ID) != null
                && failed.equals(text(nm.getNotification(DownloadService.NOTIFICATION_ID))));

        // The second download reuses the same notification id and must still run after the
        // failure.
        download(server.getAppUrl());
        final String install = app.getString(R.string.notify_click_to_install);
        until("install notification", () -> install.equals(text(nm.getNotification(DownloadService.NOTIFICATION_ID))));
        // The file is saved under TUBEMATE_PATH with the name taken from the URL.
        assertArrayEquals(apk, Files.readAllBytes(new File(Constant.TUBEMATE_PATH + "tubicast-31.apk").toPath()));
        // Tapping the notification must send an ACTION_VIEW intent for the saved apk with the
        // package-archive type.
        Intent installIntent = shadowOf(nm.getNotification(DownloadService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, installIntent.getAction());
        assertEquals("application/vnd.android.package-archive", installIntent.getType());
        assertEquals(Constant.TUBEMATE_PATH + "tubicast-31.apk", installIntent.getData().getPath());
    }

    /** A reply without a length (chunked) that breaks midway is an error, not also complete. */
    @Test
    public void brokenUnsizedReplyIsNotComplete() throws Exception {
        // Port 0 lets the system pick a free port, and the try block closes the listener at the
        // end.
        try (ServerSocket ss = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = ss.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads request header lines up to the blank line that ends them. An exception
                    // here, such as a null line, is swallowed by the catch.
                    while (!in.readLine().isEmpty()) { }
                    // The chunk header 1000 is hexadecimal, so it promises 4096 bytes, but only 3
                    // are sent before the socket closes and the reply ends midway.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\nabc".getBytes());
                } catch (Exception e) { }
            }).start();
            List<String> calls = new CopyOnWriteArrayList<>();
            HttpDownloader d = new HttpDownloader("http://127.0.0.1:" + ss.getLocalPort() + "/b.apk", Constant.TUBEMATE_PATH + "b.apk",
                    (HttpDownloader.DownloadCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{HttpDownloader.DownloadCallBack.class}, (p, m, a) -> calls.add(m.getName()) ? 0 : 0));
            d.start();
            // HttpDownloader runs as a thread, and the join gives it up to 30 seconds to finish.
            d.join(30000);
            // The list must be exactly onStart then onError: no progress and no completion after
            // the broken reply.
            assertEquals(Arrays.asList("onStart", "onError"), calls);
        }
    }
}
