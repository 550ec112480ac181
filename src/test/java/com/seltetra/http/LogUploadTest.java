package com.seltetra.http;

import static com.seltetra.standin.Loopback.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Build;
import android.os.Environment;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.config.AssembleConstants;
import com.seltetra.standin.server.VendorServer;

import java.io.File;
import java.nio.file.Files;

import org.chromium.chrome.browser.ChromeApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The log upload (multipart POST to collCrash), stored by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = new VendorServer(80, -1).start();
    }

    @After
    public void tearDown() {
        server.stop();
        // sOpenXLog is static, so it is reset here to keep it out of later tests.
        AssembleConstants.sOpenXLog = false;
    }

    @Test
    public void logsAreUploadedStoredAndCleared() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), XlogInstance.sDirName);
        dir.mkdirs();
        File log = new File(dir, XlogInstance.sFileName);
        // A known two-line body, compared byte for byte with the uploaded file below.
        Files.write(log.toPath(), "12:00 cast started\n12:01 cast stopped\n".getBytes("UTF-8"));
        // A Dialog needs an activity context, which a set-up empty Activity provides.
        final Dialog dialog = new Dialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        dialog.show();
        AssembleConstants.sOpenXLog = true;

        XlogInstance.getInstance().uploadLog(dialog);
        // Waits for both, because the stored upload alone does not show that the dialog was
        // closed.
        until("upload stored and dialog closed", () -> !server.getCrashUploads().isEmpty() && !dialog.isShowing());
        VendorServer.Upload up = server.getCrashUploads().get(0);
        assertEquals(Build.MODEL, up.fields.get("model"));
        assertEquals("12:00 cast started\n12:01 cast stopped\n", new String(up.files.get(XlogInstance.sFileName), "UTF-8"));
        // Length 0 means the log no longer holds the uploaded lines.
        assertEquals(0, log.length());
        assertFalse(dialog.isShowing());
    }
}
