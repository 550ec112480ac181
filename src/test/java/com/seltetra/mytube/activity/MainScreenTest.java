/*
 * Robolectric tests drive MainActivity against a TvStandIn reached over loopback. setUp puts the
 * phone on loopback Wi-Fi. castClip starts the TV, finds it by IP, starts PlayListService and
 * casts a clip. openRemoteFromDeviceTab starts the activity, waits for the TV in the Device tab's
 * list and taps it to open TubiRemoteDialogFragment. Discovery, casting and playback state change
 * on other threads, so waitFor polls conditions while advancing the main looper. The tests share
 * process-wide singletons such as DeviceContainer, CastSessionManager, MemoDeviceServiceHelper and
 * the remote fragment's static instance. For that reason setUp clears the fragment instance and
 * tearDown stops discovery, the activity, the TV and the service.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.seltetra.CastMediaInfo;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.mytube.activity.event.EventCrash;
import com.seltetra.mytube.activity.event.EventFinish;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.service.PlayListService;
import com.seltetra.standin.Loopback;
import com.seltetra.standin.tv.TvStandIn;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** MainActivity's jobs: the Device tab, the remote control, the now-playing bar, share, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStartTest.RealTabHost.class, AppStartTest.RealTabSpec.class})
public class MainScreenTest {

    private Application app;
    // tv, service and controller are set only by the helpers a test uses; tearDown checks each for
    // null, so tests that never start them still clean up.
    private TvStandIn tv;
    private ServiceController<PlayListService> service;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Loopback.phoneOnLoopbackWifi(app);
        // The static fragment instance outlives a test; clearing it keeps an earlier test's
        // fragment, tied to a destroyed activity, out of this one.
        TubiRemoteDialogFragment.mInstance = null;
    }

    @After
    public void tearDown() {
        // Device search runs through a singleton and would otherwise keep running into the next
        // test.
        MemoDeviceServiceHelper.getInstance().stopFindDevice();
        if (controller != null) {
            // Walks the activity down its lifecycle in the platform's order so its pause, stop and
            // destroy handlers all run.
            controller.pause().stop().destroy();
        }
        if (tv != null) {
            tv.stop();
        }
        if (service != null) {
            service.destroy();
        }
    }

    private MainActivity startMain(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible before the test
        // touches any view.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A deadline of 10 s; on timeout the assertion fails with the message naming the condition
        // that was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            // The sleep gives background threads real time; idleFor then advances the main
            // looper's clock by 50 ms, so delayed posts on the main thread also run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The TV plays a clip that the app casts from the phone's media server. */
    private Device castClip() throws Exception {
        tv = TvStandIn.start("Living Room");
        // Looks the TV up directly at the loopback address instead of waiting for discovery; the
        // device read on the next line is the one castClip returns.
        assertTrue(MemoDeviceServiceHelper.getInstance().searchIp(app, "127.0.0.1"));
        Device d = DeviceContainer.getInstance().getSelectedDevice();
        // The starthttpserver action makes the phone serve the media file whose URL is cast to the
        // TV.
        service = Robolectric.buildService(PlayListService.class,
                new Intent("com.seltetra.action.service.starthttpserver")).create().startCommand(0, 1);
        String url = Loopback.mediaUrl("Movies/clip one.mp4", Loopback.mp4());
        CastSessionManager.getInstance().getCurrentCastSession().getRemoteMediaClient()
                .cast(new CastMediaInfo.Builder().setPlayUrl(url).setVideoName("clip one").build());
        // Casting returns before the TV fetches the clip, so the helper waits for the TV's own
        // transport state.
        waitFor("the TV plays", new Callable<Boolean>() {
            public Boolean call() { return "PLAYING".equals(tv.getTransportState()); }
        });
        return d;
    }

    /** Opens the Device tab, waits for the TV in its list and taps it: the remote control opens. */
    private View openRemoteFromDeviceTab() throws Exception {
        // A from_index of 0 starts the activity on the Device tab.
        final MainActivity main = startMain(new Intent(app, MainActivity.class).putExtra("from_index", 0));
        waitFor("the Device tab lists the TV", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView l = findList(main);
                // The list may not exist yet, hence the null check; it must hold exactly one row
                // whose name text is the TV's name.
                return l != null && l.getChildCount() == 1
                        && "Living Room".equals(((TextView) l.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
            }
        });
        findList(main).getChildAt(0).performClick();
        // Idling lets the click's fragment transaction commit before the remote is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        TubiRemoteDialogFragment remote = TubiRemoteDialogFragment.getInstance();
        assertTrue(remote.isAdded());
        assertTrue(remote.getDialog().isShowing());
        return remote.getView();
    }

    /** The Device tab's list: the view of the tab's fragment (tab ids are the titles). */
    private static RecyclerView findList(MainActivity main) {
        // Looks up the Device tab's fragment by the tab's title string as its tag; returns null
        // until that fragment has been added.
        android.support.v4.app.Fragment tab = main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.device));
        return tab == null ? null : (RecyclerView) tab.getView();
    }

    @Test
    public void deviceTabListsTvFoundOnLoopbackAndTapOpensRemote() throws Exception {
        tv = TvStandIn.start("Living Room");
        View remote = openRemoteFromDeviceTab();
        // The TV is the only device, and tapping its row makes it the selected device.
        Device d = DeviceContainer.getInstance().getDevices().get(0);
        assertEquals(d, DeviceContainer.getInstance().getSelectedDevice());
        assertNotNull(remote.findViewById(R.id.toolbar));
        assertEquals("Living Room", ((TextView) remote.findViewById(R.id.tv_device_name)).getText().toString());
        // detach takes the shown remote off the screen
        TubiRemoteDialogFragment.getInstance().detach(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TubiRemoteDialogFragment.getInstance().isDetached());
    }

    @Test
    public void remoteControlPausesSeeksSetsVolumeAndStopsTv() throws Exception {
        // The clip is cast first so the remote opens onto a TV that is already playing.
        final Device d = castClip();
        View remote = openRemoteFromDeviceTab();
        final SeekBar seekBar = (SeekBar) remote.findViewById(R.id.bottom_seekbar);
        waitFor("the remote learns the clip's length", new Callable<Boolean>() {
            // 120 matches the two-minute clip, shown as 00:02:00 in the now-playing test.
            public Boolean call() { return seekBar.getMax() == 120; }
        });
        long synced = System.currentTimeMillis(); // the remote then reads the volume after 1 s
        remote.findViewById(R.id.btn_pause).performClick();
        waitFor("pause", new Callable<Boolean>() {
            public Boolean call() { return "PAUSED_PLAYBACK".equals(tv.getTransportState()); }
        });
        // setProgress alone sends no seek; calling the listener's onStopTrackingTouch is what a
        // finished drag does, and that sends it.
        seekBar.setProgress(90);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor("seek", new Callable<Boolean>() {
            // Seeking to 90 s gives 00:01:30; matching the prefix 00:01:3 accepts any position
            // from 00:01:30 to 00:01:39.
            public Boolean call() { return new MemoTVCastController().getPositionInfo(d).startsWith("00:01:3"); }
        });
        // Sleeps what is left of 3 s after the sync, so the remote's delayed volume read has
        // happened before the button is pressed; Math.max keeps the sleep at or above zero.
        Thread.sleep(Math.max(0, synced + 3000 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        remote.findViewById(R.id.btn_1).performClick();
        // btn_1 raises the TV's volume; the wait ends when the TV reports 60.
        waitFor("volume up", new Callable<Boolean>() {
            public Boolean call() { return tv.getVolume() == 60; }
        });
        // The exit button both stops playback on the TV and closes the remote, so both are waited
        // for.
        remote.findViewById(R.id.exit_play_btn).performClick();
        waitFor("stop", new Callable<Boolean>() {
            public Boolean call() { return "STOPPED".equals(tv.getTransportState()); }
        });
        waitFor("the remote closes", new Callable<Boolean>() {
            public Boolean call() { return !TubiRemoteDialogFragment.getInstance().isAdded(); }
        });
    }

    /** The remote's back arrow closes it. */
    private static void closeWithBackArrow(View remote) {
        Toolbar toolbar = (Toolbar) remote.findViewById(R.id.toolbar);
        // The back arrow has no id to find, so every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TubiRemoteDialogFragment.getInstance().isAdded());
    }

    @Test
    public void remoteOpenedAgainChangesDevice() throws Exception {
        tv = TvStandIn.start("Living Room");
        closeWithBackArrow(openRemoteFromDeviceTab());
        // Tapping the same row again reopens the remote after the back arrow closed it.
        findList(controller.get()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TubiRemoteDialogFragment remote = TubiRemoteDialogFragment.getInstance();
        assertTrue(remote.getDialog().isShowing());
        // Change device closes the remote; the picker dialog is found among CastSessionManager's
        // fragment references, keyed by its simple class name.
        remote.getView().findViewById(R.id.btn_change_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(remote.isAdded());
        java.lang.ref.SoftReference<android.support.v4.app.DialogFragment> picker = CastSessionManager.getInstance()
                .getFragmentRef().get(com.seltetra.uiwidget.SelectCastDeviceDialog.class.getSimpleName());
        assertTrue(picker.get().getDialog().isShowing());
    }

    @Test
    public void nowPlayingBarShowsTvMediaHidesOnMoreAndOpensRemote() throws Exception {
        castClip();
        View remote = openRemoteFromDeviceTab();
        final SeekBar seekBar = (SeekBar) remote.findViewById(R.id.bottom_seekbar);
        waitFor("the remote learns the clip", new Callable<Boolean>() {
            public Boolean call() { return seekBar.getMax() == 120; }
        });
        closeWithBackArrow(remote);

        final MainActivity main = controller.get();
        final TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        final View bar = main.findViewById(R.id.mediainfo_ll);
        // Tab 1 shows the bar once the clip's info has arrived; tab 3 hides it at once, and tab 2
        // brings it back.
        tabs.setCurrentTab(1);
        waitFor("the bar shows the clip", new Callable<Boolean>() {
            public Boolean call() { return bar.getVisibility() == View.VISIBLE; }
        });
        // The duration 00:02:00 is the clip's 120 s that the seek bar also learned.
        assertEquals("clip one", ((TextView) main.findViewById(R.id.media_name)).getText().toString());
        assertEquals("00:02:00", ((TextView) main.findViewById(R.id.media_duration)).getText().toString());
        tabs.setCurrentTab(3);
        assertEquals(View.GONE, bar.getVisibility());
        tabs.setCurrentTab(2);
        waitFor("the bar is back", new Callable<Boolean>() {
            public Boolean call() { return bar.getVisibility() == View.VISIBLE; }
        });
        // Tapping the bar reopens the remote control.
        bar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TubiRemoteDialogFragment.getInstance().getDialog().isShowing());
    }

    @Test
    public void sharedTextOpensItsUrlInBrowser() throws Exception {
        // Only the link is taken from the shared text; it goes to the browser both as the intent's
        // data and as the play_url extra.
        MainActivity main = startMain(new Intent(app, MainActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look: https://video.example/watch?v=1 via app"));
        Intent browser = nextBrowser();
        assertEquals("https://video.example/watch?v=1", browser.getDataString());
        assertEquals("https://video.example/watch?v=1", browser.getStringExtra("play_url"));
        // the same for a share reaching the running screen; text without a link opens nothing
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "no link here"));
        // A share reaching the running activity through newIntent, with no link in the text,
        // starts no browser.
        assertEquals(null, nextBrowser());
        // The link ends at the line break, so the second line is left out of play_url.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://a.example/b\nsecond line"));
        assertEquals("http://a.example/b", nextBrowser().getStringExtra("play_url"));
    }

    /** The next activity started for the built-in browser, skipping others (the permission request). */
    private Intent nextBrowser() {
        Intent next;
        // Pops each started activity and drops the ones that are not the browser, so a later call
        // sees only activities started after this one.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && ChromeTabbedActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Hears EventFinish on the app's bus. */
    public static class FinishListener {
        public EventFinish event;

        /**
         * The default EventBus delivers EventFinish to this method on the main thread, chosen by
         * the method's name.
         */
        public void onEventMainThread(EventFinish event) {
            this.event = event;
        }
    }

    @Test
    public void backTwiceExitsAndPostsFinish() throws Exception {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        FinishListener listener = new FinishListener();
        // The default bus is process-wide, so the listener is removed in finally even when an
        // assertion fails.
        EventBus.getDefault().register(listener);
        try {
            // The first back press only shows the exit toast; the second finishes the activity and
            // posts EventFinish.
            main.onBackPressed();
            assertEquals(main.getString(R.string.exit_double_time), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            main.onBackPressed();
            assertTrue(main.isFinishing());
            assertNotNull(listener.event);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void crashEventRestartsPlayListService() throws Exception {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // Posting on the default bus makes the activity finish and start PlayListService again.
        EventBus.getDefault().post(new EventCrash());
        assertTrue(main.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        // Skips services started during setup until PlayListService turns up, or until the queue
        // is empty and started is null.
        while (started != null && !PlayListService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("PlayListService started", started);
    }
}
