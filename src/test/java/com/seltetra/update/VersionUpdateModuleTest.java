/*
 * Runs the app's update check against a local VendorServer and checks both outcomes: a newer
 * version opens the update dialog with the server's release notes, and an equal version gives a
 * toast and no dialog. Each test first sets the server's app record with setApp, then calls
 * check(). check() starts the module with the show-dialog type and waits until its callback hands
 * back an AppVersionEntity. setUp starts the server and a themed Activity for the dialog, and
 * tearDown stops the server.
 */
package com.seltetra.update;

import static com.seltetra.standin.Loopback.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.seltetra.entity.AppVersionEntity;
import com.seltetra.standin.server.VendorServer;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check (form POST to tubecast_upgrade) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateModuleTest {

    private VendorServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new VendorServer(80, -1).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppVersionEntity check() throws Exception {
        // A one-element array lets the lambda store the answer, because a captured local must be
        // effectively final; null means the callback has not run yet.
        final AppVersionEntity[] result = {null};
        VersionUpdateModule.IUpdateDataCallback callback = ver -> result[0] = ver;
        new VersionUpdateModule(activity, VersionUpdateModule.sTypeShowDialog).checkAppVersionData(callback);
        // The answer arrives asynchronously, so the result is read only after until sees it set;
        // returning at once could give null.
        until("update answer", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        // Version 31 is above the vercode=1 the app sends (see the request check below), so the
        // server reports an update; the notes keep their \r\n breaks.
        server.setApp(31, "com.seltetra.cast", "Faster casting\r\nFewer drops", false, "tubicast-31.apk", new byte[] {1});
        AppVersionEntity ver = check();
        assertEquals(server.getAppUrl(), ver.getDownloadUrl());
        assertEquals("com.seltetra.cast", ver.pkgName);
        // The first recorded request must be the form POST to tubecast_upgrade carrying vercode=1;
        // the request itself is the failure message.
        assertTrue(server.getRequests().get(0), server.getRequests().get(0)
                .matches("POST api\\.updates\\.example/tubecast_upgrade \\{.*vercode=1.*"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message view shows the notes followed by one extra \n, so the expected text ends
        // with it.
        assertEquals("Faster casting\r\nFewer drops\n", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void nothingNewerSaysSo() throws Exception {
        // Version 1 equals the vercode the app sends, so nothing is newer and the entity comes
        // back with an empty download URL.
        server.setApp(1, "com.seltetra.cast", "", false, "tubicast-1.apk", new byte[] {1});
        AppVersionEntity ver = check();
        assertEquals("", ver.getDownloadUrl());
        assertEquals(activity.getString(R.string.no_app_update), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
