/*
 * Robolectric tests host MoreFragment inside a plain AppCompatActivity. commitNow adds the
 * fragment at once, so its view exists as soon as the transaction returns. The first test clicks
 * each row and checks the intent it starts through the shadow activity's queue of started
 * activities. The second test runs a VendorServer set up with an app to offer and polls until the
 * fragment's version check adds the About dialog. It then confirms the download in that dialog and
 * checks that DownloadService starts with the server's app URL.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.seltetra.config.AssembleConstants;
import com.seltetra.service.DownloadService;
import com.seltetra.standin.server.VendorServer;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /** Each row of the More tab starts its screen; the support and terms pages open in the browser. */
    @Test
    public void rowsStartTheirScreens() {
        AssembleConstants.sOpenXLog = true;
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        MoreFragment fragment = new MoreFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        // Each row holds a view id, the activity class it must start, and the URL expected as
        // data, which is null for in-app screens.
        Object[][] rows = {
                {R.id.layout2, SettingsActivity.class, null},
                {R.id.layout7, LogReadingActivity.class, null},
                {R.id.layout_history, HistoryActivity.class, null},
                {R.id.layout6, ChromeTabbedActivity.class, "http://www.videoapp.example/support"},
                {R.id.layout8, ChromeTabbedActivity.class, "http://www.videoapp.example/terms/"},
        };
        for (Object[] row : rows) {
            view.findViewById((Integer) row[0]).performClick();
            // Each click is followed by one pop from the queue, so every row is checked against
            // its own start.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertEquals(row[2], intent.getDataString());
            // Browser rows carry the page URL both as data and as the play_url extra.
            if (row[2] != null) {
                assertEquals(row[2], intent.getStringExtra("play_url"));
            }
        }
    }

    /** The tab's version check offers a newer version in the About dialog, which downloads it. */
    @Test
    public void newerVersionIsOfferedInAbout() throws Exception {
        // setApp defines the app the server offers, with a three-byte download file; the finally
        // block stops the server.
        VendorServer server = new VendorServer(80, -1)
                .setApp(99999, "com.seltetra.cast", "Fixes", false, "tubicast.apk", new byte[]{1, 2, 3})
                .start();
        try {
            AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MoreFragment()).commitNow();
            Fragment about = null;
            // The version check completes off the main thread; polling for 100 rounds of 100 ms
            // waits for the dialog, found by its tag. If it never appears, about stays null and
            // the next lookup throws.
            for (int i = 0; i < 100 && about == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                about = activity.getSupportFragmentManager().findFragmentByTag("TubiAboutDialogFragment");
            }
            TextView desc = (TextView) about.getView().findViewById(R.id.label_version_desc);
            // The version line invites a click when a newer version is offered; clicking it opens
            // the confirmation dialog.
            assertEquals(activity.getString(R.string.click_to_version), desc.getText().toString());
            desc.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming in the latest dialog starts DownloadService, with the server's app URL in
            // the extra_url extra.
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            Intent download = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            assertEquals(server.getAppUrl(), download.getStringExtra("extra_url"));
        } finally {
            server.stop();
        }
    }
}
