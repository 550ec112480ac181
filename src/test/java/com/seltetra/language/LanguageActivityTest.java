/*
 * Drives LanguageActivity through one list click, then checks that the chosen language reaches the
 * stored config, the selected locale, the activity's resources and a restart intent.
 */
package com.seltetra.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.seltetra.config.UIConfigManager;
import com.tubicast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /** Choosing Spanish stores it, applies it and restarts the app from its launcher screen. */
    @Test
    public void chosenLanguageIsStoredAndAppRestarts() {
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.mLanguageList);
        // The list offers ten entries, and position 2 is expected to be Spanish ("es").
        assertEquals(10, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);

        assertEquals("es", UIConfigManager.getInstance().getLanguageValue());
        assertEquals("es", Commons.getLanguageSelected().getLanguage());
        // The activity's own configuration is switched, so its strings resolve in Spanish at once,
        // as the next line checks.
        assertEquals("es", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Dispositivo", activity.getString(R.string.device));
        assertTrue(activity.isFinishing());
        // The restart goes to SplashActivity with CLEAR_TOP, dropping the screens above it.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.seltetra.mytube.activity.SplashActivity",
                restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
