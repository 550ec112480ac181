/*
 * Robolectric test that switches logging on, initialises the log, writes one line through each of
 * the two log channels, then reads both log files back to check that each line landed only in its
 * own file.
 */
package com.elvishew.xlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.seltetra.config.AssembleConstants;
import com.seltetra.utils.TestXlog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XlogFilesTest {
    /**
     * The switch is static and shared across tests, so its value is captured when the test object
     * is made and put back after each test.
     */
    private final boolean openXLog = AssembleConstants.sOpenXLog;

    @After
    public void restore() {
        AssembleConstants.sOpenXLog = openXLog;
    }

    private static String read(String path) throws Exception {
        File f = new File(path);
        // A missing file reads as empty text, so an unwritten log fails the contains checks
        // instead of throwing.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** With logging on, SDK lines go to the connect log and action lines to the play log, the files the log reader shows. */
    @Test
    public void logLinesReachTheirFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AssembleConstants.sOpenXLog = true;
        XlogInstance.init(app);

        // TestXlog.i with a tag writes "tag: msg", the text the first assertion looks for.
        TestXlog.i("CastButton", "connect step one");
        XlogActionInstance.i("play step two");

        String connect = read(XlogInstance.getInstance().getLogFilePath());
        String play = read(XlogActionInstance.getInstance().getLogFilePath());
        assertTrue(connect, connect.contains("CastButton: connect step one"));
        assertFalse(connect.contains("play step two"));
        assertTrue(play, play.contains("play step two"));
        assertFalse(play.contains("connect step one"));
    }
}
