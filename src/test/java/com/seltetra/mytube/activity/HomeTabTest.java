/*
 * Drives MainActivity's Home tab through its site grid and its search bar. Each test seeds sites
 * through DefaultSitesManager or ManualSiteManager, opens the tab and then reads tile names, taps
 * or long-presses tiles, or types search text. Process-wide singletons are reset before every test
 * so that inserts and devices cannot carry over: the database helper, both site managers, the
 * device list and its selection, and the remote dialog. A tap on a tile either starts the browser
 * activity, which nextPage reads back, or for an .m3u8 address runs the TV flow through
 * DeviceContainer and TubiRemoteDialogFragment. The search tests run a local VendorServer seeded
 * with the sites the suggestions should list.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.seltetra.standin.Loopback.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.databases.DefaultSitesManager;
import com.seltetra.databases.ManualSiteManager;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.seltetra.standin.server.VendorServer;
import com.seltetra.standin.tv.TvStandIn;
import com.seltetra.util.SharePreferenceDataManager;
import com.tubicast.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.chromium.chrome.browser.ChromeApplication;
import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.cybergarage.upnp.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Home tab as MainActivity shows it: its site grid, a tap, a cast, a delete, the search bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * openHomeTab sets this field. nextPage and the dialog checks read started activities and
     * strings from it, so openHomeTab has to run first.
     */
    private MainActivity main;

    /** Managers, device list and remote are process singletons; each test starts without them. */
    @Before
    public void forgetSingletons() throws Exception {
        // Drops the shared database helper. It then uses reflection to null every static field of
        // each manager whose declared type is that manager's own class, so neither manager keeps
        // an instance from an earlier test.
        TubicastDatabaseHelper.destory();
        for (Class<?> c : new Class<?>[]{ManualSiteManager.class, DefaultSitesManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Device discovery is stopped first. Then every known device is removed and the selection
        // is cleared, so each test begins with no TV.
        MemoDeviceServiceHelper.getInstance().stopFindDevice();
        for (Device d : DeviceContainer.getInstance().getDevices()) {
            DeviceContainer.getInstance().removeDevice(d);
        }
        DeviceContainer.getInstance().setSelectedDevice(null);
        // Clearing the static instance means getInstance in a test only reflects the dialog that
        // test opened.
        TubiRemoteDialogFragment.mInstance = null;
    }

    /**
     * Builds and fully starts a new MainActivity and idles the looper so its fragments are
     * attached, then takes content_rv from the HomeFragment. The grid is measured at exactly 1080
     * by 1920 and laid out, because a RecyclerView creates no child views before layout. names and
     * cell read only those children, so only tiles inside that area are seen.
     */
    private RecyclerView openHomeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView grid = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                grid = (RecyclerView) f.getView().findViewById(R.id.content_rv);
            }
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the name_tv text of each attached child in screen order. This covers only the views
     * currently laid out, not every adapter item.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }

    /**
     * Finds a tile by its shown name. An absent name gives index -1, and getChildAt(-1) returns
     * null, so the caller's click then throws a NullPointerException.
     */
    private static View cell(RecyclerView grid, String name) {
        return grid.getChildAt(names(grid).indexOf(name));
    }

    /**
     * Takes the next activity started from MainActivity and requires it to target the browser's
     * tabbed activity. It returns the intent's data URI as text; if nothing was started, the
     * intent is null and the call throws.
     */
    private String nextPage() {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChromeTabbedActivity.class.getName(), next.getComponent().getClassName());
        return next.getDataString();
    }

    @Test
    public void showsDefaultManualAndLocalSites() {
        DefaultSitesManager.getInstance().insert("http://news.example", "", "News", false);
        ManualSiteManager.getInstance().insert("http://mine.example", "Mine", 1000L, null, 0);
        // Manual sites come first, then the Local Cast tile, then the default sites.
        assertEquals(Arrays.asList("Mine", "Local Cast", "News"),
                names(openHomeTab()));
    }

    @Test
    public void adultLockHidesAdultSites() {
        // Turns the adult lock on in the SETTING_PRE preferences before the tab opens, so the grid
        // is built with the lock on. The site inserted with true as its last argument is the one
        // that must be hidden.
        SharePreferenceDataManager.setLockCon(ChromeApplication.getInstance(), "SETTING_PRE",
                SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key, true);
        DefaultSitesManager.getInstance().insert("http://adult.example", "", "Adult", true);
        DefaultSitesManager.getInstance().insert("http://news.example", "", "News", false);
        List<String> names = names(openHomeTab());
        assertTrue(names.contains("News"));
        assertFalse(names.contains("Adult"));
    }

    @Test
    public void tapOpensSiteInBrowser() {
        DefaultSitesManager.getInstance().insert("http://news.example", "", "News", false);
        cell(openHomeTab(), "News").performClick();
        assertEquals("http://news.example", nextPage());
    }

    @Test
    public void longPressDeletesManualSite() {
        ManualSiteManager.getInstance().insert("http://mine.example", "Mine", 1000L, null, 0);
        RecyclerView grid = openHomeTab();
        View mine = cell(grid, "Mine");
        // A finger held on the tile and lifted: the long press, and no tap after it.
        mine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the looper's clock 200 ms past the system long-press timeout so the delayed
        // long-press check runs while the finger is still down. For example, a 500 ms timeout
        // gives a 700 ms wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        shadowOf(main).clearNextStartedActivities(); // the start's permission request, let through by the wait
        mine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        // The press must not open any page, and the newest dialog must be the delete confirmation.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.label_sure_to_delete),
                ((TextView) dialog.findViewById(R.id.alert_description)).getText().toString());
        // In this dialog, btn_left confirms the delete, and the site is removed from
        // ManualSiteManager.
        dialog.findViewById(R.id.btn_left).performClick();
        idle();
        assertNull(ManualSiteManager.getInstance().getManualSiteBean("http://mine.example"));
        // The grid is laid out again so its child views match the shortened list before names
        // reads them.
        grid.layout(0, 0, 1080, 1920);
        assertFalse(names(grid).contains("Mine"));
    }

    @Test
    public void hlsSiteWithoutTvAsksToConnectOne() {
        DefaultSitesManager.getInstance().insert("http://live.example/a.m3u8", "", "Live hls", false);
        cell(openHomeTab(), "Live hls").performClick();
        // DeviceContainer was emptied in forgetSingletons, so tapping an .m3u8 tile only shows the
        // no-device tip and never adds the remote dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.label_no_device_tip),
                ((TextView) dialog.findViewById(R.id.alert_description)).getText().toString());
        assertFalse(TubiRemoteDialogFragment.getInstance().isAdded());
    }

    /**
     * One TV: it is selected and the remote control opens with the site's URL. (The TV stand-in
     * then does not play it: it has no chip-id ticket, and that check stays in force.)
     */
    @Test
    public void hlsSiteOpensRemoteForTheOneTv() throws Exception {
        // The TV named "Living Room" is stopped in the finally block even when an assertion fails,
        // so it does not carry over into later tests.
        TvStandIn tv = TvStandIn.start("Living Room");
        try {
            String url = "http://live.example/a.m3u8";
            DefaultSitesManager.getInstance().insert(url, "", "Live hls", false);
            RecyclerView grid = openHomeTab();
            // Finds the TV by its address 127.0.0.1. The selection is then cleared, so the tap
            // itself has to pick the single known device.
            assertTrue(MemoDeviceServiceHelper.getInstance().searchIp(main, "127.0.0.1"));
            DeviceContainer.getInstance().setSelectedDevice(null);
            cell(grid, "Live hls").performClick();
            idle();
            assertEquals("Living Room", DeviceContainer.getInstance().getSelectedDevice().getFriendlyName());
            assertTrue(TubiRemoteDialogFragment.getInstance().isAdded());
            assertEquals(url, TubiRemoteDialogFragment.getInstance().getPlayingUrl());
        } finally {
            tv.stop();
        }
    }

    /** Several TVs: the user picks one, which is then selected and the remote opens. */
    @Test
    public void hlsSiteWithSeveralTvsAsksWhichOne() {
        // Two devices are built from a minimal description in which String.format fills in the
        // friendly name and UDN. They are added straight to DeviceContainer without running
        // discovery.
        String xml = "<root><device><friendlyName>%s</friendlyName><UDN>uuid:%s</UDN></device></root>";
        DeviceContainer.getInstance().addDevice(new Device("http://127.0.0.1:9/", String.format(xml, "Kitchen", "k")));
        Device bedroom = new Device("http://127.0.0.1:9/", String.format(xml, "Bedroom", "b"));
        DeviceContainer.getInstance().addDevice(bedroom);
        DefaultSitesManager.getInstance().insert("http://live.example/a.m3u8", "", "Live hls", false);
        cell(openHomeTab(), "Live hls").performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Bedroom was added second, so it sits at list position 1. Clicking that position selects
        // it and opens the remote with the tapped URL.
        assertEquals("Bedroom", chooser.getListView().getAdapter().getItem(1).toString());
        chooser.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(bedroom, DeviceContainer.getInstance().getSelectedDevice());
        assertEquals("http://live.example/a.m3u8", TubiRemoteDialogFragment.getInstance().getPlayingUrl());
    }

    /** Opens the Home tab and types into its search bar: the suggestions shown. */
    private RecyclerView suggest(String text) throws Exception {
        openHomeTab();
        MaterialSearchBar bar = (MaterialSearchBar) main.findViewById(R.id.searchBar);
        // The suggestion list is the bar's second child, and the EditText is the second child of
        // the bar's first child. Both positions follow MaterialSearchBar's view layout.
        final RecyclerView suggestions = (RecyclerView) bar.getChildAt(1);
        ((EditText) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).setText(text);
        // Waits, through until, for the suggestion list to become visible before it is measured.
        until("suggestions shown", new Callable<Boolean>() {
            public Boolean call() {
                return suggestions.getVisibility() == View.VISIBLE;
            }
        });
        // Like the grid, the list has no child views until it is measured and laid out; 400 pixels
        // of height leaves room for its first rows.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 1080, 400);
        return suggestions;
    }

    /** Typing asks the search server for sites; a suggestion or confirmed text opens a page. */
    @Test
    public void searchSuggestsSitesAndOpensPages() throws Exception {
        // A local VendorServer on port 80 with one site whose name contains "hub". It is stopped
        // in the finally block.
        VendorServer server = new VendorServer(80, -1)
                .addSite("Video Hub", "http://www.videohub.example", "", false).start();
        try {
            RecyclerView suggestions = suggest("hub");
            EditText edit = (EditText) ((ViewGroup) ((ViewGroup) suggestions.getParent()).getChildAt(0)).getChildAt(1);
            // The first child of each suggestion row shows the site URL, and tapping it opens that
            // URL unchanged.
            TextView first = (TextView) ((ViewGroup) suggestions.getChildAt(0)).getChildAt(0);
            assertEquals("http://www.videohub.example", first.getText().toString());
            first.performClick();
            assertEquals("http://www.videohub.example", nextPage());

            edit.setText("www.videohub.example");
            // Confirming a host name opens it exactly as typed, with no scheme added. Plain words
            // instead become a video search URL with spaces encoded as '+', so "cat videos" gives
            // q=cat+videos.
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals("www.videohub.example", nextPage());
            edit.setText("cat videos");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals("https://www.google.com.hk/search?q=cat+videos&tbm=vid", nextPage());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deletedSuggestionLeavesTheOtherToOpen() throws Exception {
        VendorServer server = new VendorServer(80, -1)
                .addSite("Video Hub", "http://www.videohub.example", "", false)
                .addSite("Music Hub", "http://www.musichub.example", "", false).start();
        try {
            RecyclerView suggestions = suggest("hub");
            // The second row's URL is read before the delete, because the delete shifts the rows
            // and rebinds their views.
            String second = ((TextView) ((ViewGroup) suggestions.getChildAt(1)).getChildAt(0)).getText().toString();
            // With the item animator removed, the removal takes effect at once, so after one idle
            // and layout only one child is left instead of a row still animating out.
            suggestions.setItemAnimator(null);
            ((ViewGroup) suggestions.getChildAt(0)).getChildAt(1).performClick();
            idle();
            suggestions.measure(0, 0);
            suggestions.layout(0, 0, 1080, 400);
            assertEquals(1, suggestions.getChildCount());
            ((ViewGroup) suggestions.getChildAt(0)).getChildAt(0).performClick();
            assertEquals(second, nextPage());
        } finally {
            server.stop();
        }
    }
}
