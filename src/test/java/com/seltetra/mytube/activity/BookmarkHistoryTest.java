/*
 * Exercises two paths into the local databases. The first is MemoAddUrlDialog's confirm button
 * storing a manual site, which is read back from ManualSiteManager by URL. The second is
 * HistoryActivity listing rows that PlayHistoryManager and FavoriteManager stored before it
 * starts. The favorites tab reuses the same RecyclerView as history, so that list is measured and
 * laid out by hand before its rows are read.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.seltetra.databases.FavoriteManager;
import com.seltetra.databases.ManualSiteManager;
import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.dialog.MemoAddUrlDialog;
import com.tubicast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    /** A page is bookmarked into the manual sites only with a title. */
    @Test
    public void bookmarkNeedsATitle() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        String url = "http://page.example/watch";
        // A title made only of spaces counts as no title, so confirming it must store nothing for
        // the URL.
        MemoAddUrlDialog dialog = new MemoAddUrlDialog(activity, url, "  ", null, 0);
        dialog.show();
        dialog.findViewById(R.id.dialog_footer_right_icon).performClick();
        assertNull(ManualSiteManager.getInstance().getManualSiteBean(url));

        // A fresh dialog is opened with an empty title; the text typed into tv_2 becomes the
        // stored name.
        dialog = new MemoAddUrlDialog(activity, url, "", null, 0);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.tv_2)).setText("Watch page");
        dialog.findViewById(R.id.dialog_footer_right_icon).performClick();
        assertNotNull(ManualSiteManager.getInstance().getManualSiteBean(url));
        assertEquals("Watch page", ManualSiteManager.getInstance().getManualSiteBean(url).name);
    }

    /** History lists the visited pages, Favorites the favorite videos; a row opens its page. */
    @Test
    public void historyAndFavoritesAreListed() {
        // Both managers' insert take a page URL, a media URL, a title, a number and a string. The
        // page URL is what the rows below show and open.
        PlayHistoryManager.getInstance().insert("http://page.example/seen", "http://cdn.example/seen.mp4",
                "Seen video", 1000L, "");
        FavoriteManager.getInstance().insert("http://page.example/fav", "http://cdn.example/fav.mp4",
                "Fav video", 2000L, "");
        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.history_rv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The history row shows its page URL in the view with the id tv_video_duration, not the
        // title.
        assertEquals("http://page.example/seen",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_duration)).getText().toString());

        activity.findViewById(R.id.favorites_tab_tv).performClick();
        // After the tab switch, the RecyclerView has no child views until it is measured and laid
        // out, so getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Fav video",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
        list.getChildAt(0).performClick();
        // Tapping a favorite starts an activity whose data is the page URL, not the media URL.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://page.example/fav", page.getDataString());
    }
}
