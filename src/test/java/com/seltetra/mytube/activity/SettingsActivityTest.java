/*
 * Drives SettingsActivity and DeviceGuideActivity under Robolectric by clicking views by id, then
 * checks what each click leaves behind: a stored preference, files in the cache directories with
 * the size label, and a toast with no dialog. Each test builds its own activity. The cache test
 * writes real files before it clicks. The guide test sets a static interface address in
 * CastParamsUtils and resets it in a finally block, so later tests do not start with it.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetra.cable.CastParamsUtils;

import com.seltetra.util.SharePreferenceDataManager;
import com.tubicast.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Reads the flag from the "SETTING_PRE" preferences under the adult-lock key, with false as
     * the default, so a flag never written reads as unlocked.
     */
    private static boolean adultLock(SettingsActivity activity) {
        return SharePreferenceDataManager.getBoolean(activity, "SETTING_PRE",
                SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key, false);
    }

    /** The lock toggle is stored where the Home tab reads it, and toggles back. */
    @Test
    public void adultLockIsStored() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The first click from the unset state must store true and the second must store false, so
        // the button toggles the stored value rather than only setting it.
        activity.findViewById(R.id.btn_adult_lock).performClick();
        assertTrue(adultLock(activity));
        activity.findViewById(R.id.btn_adult_lock).performClick();
        assertFalse(adultLock(activity));
    }

    /** "Clean" in the confirmation empties the cache directories it counts; "cancel" keeps them. */
    @Test
    public void cleanCacheEmptiesTheCache() throws Exception {
        // The storage state is set before the activity is built, so the external cache directory
        // is available to write into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The internal file sits in a subdirectory, so the clean has to remove nested content and
        // not only top-level files.
        File cached = new File(activity.getCacheDir(), "page/cached.bin");
        File external = new File(activity.getExternalCacheDir(), "cached.bin");
        cached.getParentFile().mkdirs();
        for (File f : new File[]{cached, external}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file gets 4096 zero bytes, so the counted cache size is non-zero before the
                // clean.
                out.write(new byte[4096]);
            }
        }
        activity.findViewById(R.id.settings_clean_cache_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On this confirmation dialog btn_right is the cancel choice: after it, the file must
        // still exist.
        dialog.findViewById(R.id.btn_right).performClick();
        // Idling the main looper runs any work the click posted, so the assertion sees its
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cached.exists());

        activity.findViewById(R.id.settings_clean_cache_ll).performClick();
        // btn_left is the confirming choice that performs the clean.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertFalse(external.exists());
        // No entry at all may remain directly under the internal cache directory, including the
        // emptied "page" subdirectory.
        assertEquals(0, activity.getCacheDir().listFiles().length);
        // After the clean the size label must read "0KB".
        assertEquals("0KB", ((TextView) activity.findViewById(R.id.settings_cache_size_tv)).getText().toString());
    }

    /**
     * IP configuration, recreated as on a rotation, shows one topic list; a typed part over 255
     * gets the fields' prompt and starts no search.
     */
    @Test
    public void deviceGuideKeepsOneListAndRefusesPartOver255() {
        // The interface value is static, so it would leak into later tests unless the finally
        // block resets it.
        CastParamsUtils.setInterface("127.0.0.1");
        try {
            // recreate() destroys and rebuilds the activity as on a rotation. Exactly one child in
            // content_fl shows that the rebuilt activity did not add a second topic list over the
            // restored one.
            DeviceGuideActivity guide = Robolectric.buildActivity(DeviceGuideActivity.class).setup().recreate().get();
            assertEquals(1, ((ViewGroup) guide.findViewById(R.id.content_fl)).getChildCount());
            ((ListView) guide.getSupportFragmentManager().findFragmentById(R.id.content_fl).getView()).performItemClick(null, 0, 0);
            // After the looper idles, the fragment in content_fl is the IP entry form that the
            // first topic opened.
            shadowOf(Looper.getMainLooper()).idle();
            View ip = guide.getSupportFragmentManager().findFragmentById(R.id.content_fl).getView();
            ((EditText) ip.findViewById(R.id.tv_3)).setText("300");
            ((EditText) ip.findViewById(R.id.tv_4)).setText("1");
            // The third part is 300, which is over 255. The fourth part is 1, and the first two
            // keep whatever the form filled in.
            ip.findViewById(R.id.commit_btn).performClick();
            // A refused part gets the fields' general prompt, not a message that names the range.
            assertEquals("Please input IP address get from TV screen", ShadowToast.getTextOfLatestToast());
            // No dialog means the refused input started no search.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Resets to the empty string, whether or not the test passed.
            CastParamsUtils.setInterface("");
        }
    }
}
