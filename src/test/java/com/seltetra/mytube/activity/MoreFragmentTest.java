package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.seltetra.config.AssembleConstants;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Object[][] rows = {
                {R.id.layout2, SettingsActivity.class, null},
                {R.id.layout7, LogReadingActivity.class, null},
                {R.id.layout_history, HistoryActivity.class, null},
                {R.id.layout6, ChromeTabbedActivity.class, "http://www.videoapp.example/support"},
                {R.id.layout8, ChromeTabbedActivity.class, "http://www.videoapp.example/terms/"},
        };
        for (Object[] row : rows) {
            view.findViewById((Integer) row[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertEquals(row[2], intent.getDataString());
            if (row[2] != null) {
                assertEquals(row[2], intent.getStringExtra("play_url"));
            }
        }
    }
}
