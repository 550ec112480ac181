/*
 * Checks the About dialog from start to finish. A chip id is recorded, then the dialog is shown on
 * a bare activity and read. Taps on the app icon must start an activity only on the tenth tap, and
 * that intent's id list must fill ChipIdActivity's list row for row.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetra.cable.ChipidChecker;
import com.tubicast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    /** The About dialog shows the version; the tenth tap on the icon lists the recorded chip ids. */
    @Test
    public void tenTapsListTheChipIds() {
        ChipidChecker.getInstace().checkChipid("CHIP-0001");
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        TubiAboutDialogFragment.showTubiAboutDialogFragment(activity, null);
        // Showing the fragment only queues a transaction. Idling the main looper commits it, so
        // findFragmentByTag and getView below return the dialog and its views.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TubiAboutDialogFragment");
        View view = about.getView();
        assertEquals("Version:1.0", ((TextView) view.findViewById(R.id.tv_version)).getText().toString());
        // Nine taps followed by a check that nothing was started proves the threshold is exactly
        // ten taps, not fewer.
        for (int i = 0; i < 9; i++) {
            view.findViewById(R.id.iv_app_icon).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        view.findViewById(R.id.iv_app_icon).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getStringArrayListExtra("idList").contains("CHIP-0001"));

        // The captured intent is replayed into ChipIdActivity, which must show one row for each
        // entry in the "idList" extra.
        ChipIdActivity chipIds = Robolectric.buildActivity(ChipIdActivity.class, intent).setup().get();
        ListView list = (ListView) chipIds.findViewById(R.id.chipId_list);
        assertEquals(intent.getStringArrayListExtra("idList").size(), list.getAdapter().getCount());
    }
}
