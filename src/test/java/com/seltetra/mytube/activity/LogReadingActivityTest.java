/*
 * Robolectric tests for LogReadingActivity. Each test writes log files into the xlog_tubi
 * directory under external storage, starts the activity and drives it through menu items. It then
 * checks the WebView's last loaded URL, the file lengths, the upload dialog and whether the
 * activity is finishing. The tests change the static flag AssembleConstants.sOpenXLog, so the
 * field keeps its value from before the test and the @After method puts it back. The upload tests
 * poll the dialog because the upload finishes on a background thread, and one test runs a
 * VendorServer and reads the uploads it recorded.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.seltetra.config.AssembleConstants;
import com.seltetra.standin.server.VendorServer;
import com.tubicast.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogReadingActivityTest {

    /**
     * JUnit builds a fresh instance for every test method, so this reads the flag before that test
     * changes it.
     */
    private final boolean openXLog = AssembleConstants.sOpenXLog;

    @After
    public void restore() {
        // The flag is static, so without this one test's value would carry into every later test
        // in the same JVM.
        AssembleConstants.sOpenXLog = openXLog;
    }

    static File logDir() {
        // The tests compare the activity's loaded URLs against paths in this directory, so they
        // must match where the activity reads logs from.
        return new File(Environment.getExternalStorageDirectory(), "xlog_tubi");
    }

    static File writeLog(String name, String text) throws Exception {
        File f = new File(logDir(), name);
        // Creates the directory on first use; the result is ignored because the directory may
        // already exist.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // FileOutputStream truncates an existing file, so each call replaces earlier content.
            // The explicit UTF-8 lets the upload test decode the received bytes back to the same
            // string.
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    /** Polls until the upload dialog is gone (the upload runs on a background thread). */
    static void awaitDismissed(Dialog dialog) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 seconds. The loop ends quietly on timeout, so
        // callers assert isShowing themselves.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            // Idling the main looper runs the dismissal that the background thread posts back;
            // without it the dialog would never close.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The menu switches between the log files; delete empties the connect and play logs. */
    @Test
    public void showsAndDeletesLogs() throws Exception {
        AssembleConstants.sOpenXLog = true;
        File connect = writeLog("TubiCast.txt", "connect line");
        File play = writeLog("TubiCastActions.txt", "play line");
        File crash = writeLog("TubiCastCrash.txt", "crash line");
        // setupActivity runs create, start and resume, so the files are written first to exist
        // when the activity first loads a log.
        LogReadingActivity activity = Robolectric.setupActivity(LogReadingActivity.class);
        WebView web = (WebView) activity.findViewById(R.id.guide_webview);
        // The connect log is the one shown on start; the two menu items below switch to the play
        // log and the crash log.
        assertEquals("file://" + connect.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings1));
        assertEquals("file://" + play.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings3));
        assertEquals("file://" + crash.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());

        // The delete item empties the connect and play logs to length 0 and finishes the activity;
        // the crash log is not checked.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings4));
        assertEquals(0, connect.length());
        assertEquals(0, play.length());
        assertTrue(activity.isFinishing());
    }

    /** With logging off, or with no log files, the upload dialog still closes. */
    @Test
    public void uploadDialogClosesWithoutLogs() throws Exception {
        AssembleConstants.sOpenXLog = false;
        LogReadingActivity activity = Robolectric.setupActivity(LogReadingActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With logging off, one idle of the main looper is enough: no background upload has to
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        AssembleConstants.sOpenXLog = true;
        activity = Robolectric.setupActivity(LogReadingActivity.class);
        logDir().mkdirs();
        // The directory is created just before listing, so listFiles finds it; deleting every file
        // leaves the upload with nothing to send.
        for (File f : logDir().listFiles()) {
            f.delete();
        }
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings5));
        dialog = ShadowDialog.getLatestDialog();
        // Unlike the logging-off case, the dialog is still up right after the click, because this
        // path finishes on a background thread.
        assertTrue(dialog.isShowing());
        awaitDismissed(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(AssembleConstants.sOpenXLog);
    }

    /** The logs reach the vendor server's collCrash as one multipart upload and are emptied. */
    @Test
    public void uploadReachesVendorServer() throws Exception {
        // The server starts before the activity, so the upload has somewhere to go. The finally
        // block stops it even when an assertion fails.
        VendorServer server = new VendorServer(80, -1).start();
        try {
            AssembleConstants.sOpenXLog = true;
            LogReadingActivity activity = Robolectric.setupActivity(LogReadingActivity.class);
            // The log is written after the activity starts, so the upload reads files when the
            // menu item is clicked.
            File connect = writeLog("TubiCast.txt", "connect line");
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings5));
            Dialog dialog = ShadowDialog.getLatestDialog();
            awaitDismissed(dialog);
            assertFalse(dialog.isShowing());
            assertTrue(activity.isFinishing());
            // Exactly one multipart request: its model field is the device model and its file part
            // is keyed by the log's file name.
            assertEquals(1, server.getCrashUploads().size());
            VendorServer.Upload upload = server.getCrashUploads().get(0);
            assertEquals(Build.MODEL, upload.fields.get("model"));
            assertEquals("connect line", new String(upload.files.get("TubiCast.txt"), "UTF-8"));
            assertEquals(0, connect.length());
        } finally {
            server.stop();
        }
    }
}
