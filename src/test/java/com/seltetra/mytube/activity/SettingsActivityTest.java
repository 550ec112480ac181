package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.seltetra.util.SharePreferenceDataManager;
import com.tubicast.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static boolean adultLock(SettingsActivity activity) {
        return SharePreferenceDataManager.getBoolean(activity, "SETTING_PRE",
                SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key, false);
    }

    /** The lock toggle is stored where the Home tab reads it, and toggles back. */
    @Test
    public void adultLockIsStored() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.btn_adult_lock).performClick();
        assertTrue(adultLock(activity));
        activity.findViewById(R.id.btn_adult_lock).performClick();
        assertFalse(adultLock(activity));
    }

    /** "Clean" in the confirmation empties the cache directory; "cancel" keeps it. */
    @Test
    public void cleanCacheEmptiesTheCache() throws Exception {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        File cached = new File(activity.getCacheDir(), "page/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        activity.findViewById(R.id.settings_clean_cache_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cached.exists());

        activity.findViewById(R.id.settings_clean_cache_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertEquals(0, activity.getCacheDir().listFiles().length);
    }
}
