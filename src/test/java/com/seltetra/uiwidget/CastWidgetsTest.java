package com.seltetra.uiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetra.cable.CastParamsUtils;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.cast.R;
import com.seltetra.mytube.activity.DeviceGuideActivity;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.remote.StepConfig;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.service.PlayListService;
import com.seltetra.standin.Loopback;
import com.seltetra.standin.tv.TvStandIn;
import com.seltetra.videoGetter.LoadPluginPresenter;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import layout.StepByStepActivity;

import de.greenrobot.event.EventBus;

/**
 * The cast widgets in the built-in browser, against the TV stand-in on loopback (the phone's
 * Wi-Fi address is 127.0.0.1): picker, cast, mini controller, device details (rename, Wi-Fi,
 * disconnect), the set-up steps and the device guide's typed IP.
 */
@RunWith(RobolectricTestRunner.class)
public class CastWidgetsTest {

    /**
     * Set again in every setUp; used for system services, broadcasts and shadow lookups.
     */
    private Application app;
    private TvStandIn tv;
    /**
     * Only set when a test calls page(), which is why tearDown checks it for null.
     */
    private HttpServer pages;
    private ServiceController<PlayListService> service;
    /**
     * Grows with each scan() call in one test, so later scans keep the earlier networks; a test
     * that needs a fresh scan clears it.
     */
    private final List<ScanResult> scan = new ArrayList<ScanResult>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Stops any find still running before the Wi-Fi address and device list are reset under
        // it.
        MemoDeviceServiceHelper.getInstance().stopFindDevice();
        Loopback.phoneOnLoopbackWifi(app);
        // Marks the session manager uninitialised and empties its dialog registry so dialog()
        // cannot return a fragment from an earlier test's activity.
        CastSessionManager.getInstance().inited = false;
        CastSessionManager.getInstance().getFragmentRef().clear();
        MemoTVCastSDK.init(app);
        tv = TvStandIn.start("Living Room");
        // The tests below read the TV as DeviceContainer's first device, so this search must
        // succeed before any of them runs.
        assertTrue(MemoDeviceServiceHelper.getInstance().searchIp(app, "127.0.0.1"));
        // the phone's media server (port 5000), which the TV fetches from
        service = Robolectric.buildService(PlayListService.class,
                new Intent("com.seltetra.action.service.starthttpserver")).create().startCommand(0, 1);
        // the video-getter plug-in, loaded at start as SplashActivity does (a process singleton:
        // made again for this test's Application)
        Field plugin = LoadPluginPresenter.class.getDeclaredField("instance");
        // Clears the static field named instance, so the getInstance call below builds a new
        // presenter for this test's Application.
        plugin.setAccessible(true);
        plugin.set(null, null);
        LoadPluginPresenter.getInstance();
        // The class loader appears only after the load finishes on another thread, so this waits
        // until it is non-null.
        await("plug-in loaded", new Callable<Boolean>() {
            public Boolean call() { return LoadPluginPresenter.getInstance().getClassLoader(app) != null; }
        });
    }

    @After
    public void tearDown() {
        tv.stop();
        service.destroy();
        // Pairs with the MemoTVCastSDK.init call in setUp.
        MemoTVCastSDK.exit();
        if (pages != null) {
            pages.stop(0);
        }
    }

    /**
     * Runs the main looper (and its clock) until the condition holds; other threads do real work
     * meanwhile. The bar's poller backs off to one device query in 12 s while nothing plays.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline of 45 s, independent of the looper clock that idleFor advances.
        long end = System.currentTimeMillis() + 45000;
        // The condition is checked first, so one that already holds returns without moving the
        // looper clock.
        while (!condition.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            // Each pass moves the looper clock on by 250 ms, so the bar's 12 s poll comes due
            // after 48 passes, roughly 2.4 s of real time with the 50 ms sleep; the deadline
            // allows up to about 900 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The sleep gives the real threads time to answer before the next check.
            Thread.sleep(50);
        }
    }

    private static void idle() {
        // Runs only messages already due; unlike await, it never advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cast dialog of this class on screen (the dialogs' own registry), or null. */
    private static <T extends DialogFragment> T dialog(Class<T> c) {
        // The registry is keyed by simple class name and holds soft references, so either the
        // entry or its referent can be missing.
        SoftReference<DialogFragment> ref = CastSessionManager.getInstance().getFragmentRef().get(c.getSimpleName());
        DialogFragment f = ref == null ? null : ref.get();
        // A fragment still registered but no longer added counts as not on screen, giving null.
        return f != null && f.isAdded() ? c.cast(f) : null;
    }

    private static <T extends DialogFragment> T awaitDialog(final Class<T> c) throws Exception {
        await(c.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return dialog(c) != null; }
        });
        // Read again after the wait, since the condition only proved a dialog was present.
        return dialog(c);
    }

    private static View row(DialogFragment f, int listId, int position) {
        ListView list = (ListView) f.getView().findViewById(listId);
        // Asks the adapter for a new view with no convert view; clicks on it act through the
        // listeners the adapter attaches, not through the list's own row.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(DialogFragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Idling after the click runs the work the click posted to the main thread.
        idle();
    }

    /** A web page on loopback. */
    private String page(final String html) throws Exception {
        // Port 0 lets the system pick a free port, read back when the URL is built.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same page; the /watch path in the returned URL is only a name.
        pages.createContext("/", ex -> {
            byte[] b = html.getBytes("UTF-8");
            // The body length is the UTF-8 byte count, not the string length, so non-ASCII HTML is
            // sized right.
            ex.sendResponseHeaders(200, b.length);
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        });
        pages.start();
        return "http://127.0.0.1:" + pages.getAddress().getPort() + "/watch";
    }

    /** Networks in the phone's next Wi-Fi scan. */
    private void scan(String ssid, int frequency) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // Gives each entry a BSSID ending in its position in the list: the first is
        // 02:00:00:00:00:00, the second 02:00:00:00:00:01.
        r.BSSID = "02:00:00:00:00:0" + scan.size();
        r.frequency = frequency;
        // Marks every scanned network as WPA2-PSK secured.
        r.capabilities = "[WPA2-PSK-CCMP]";
        scan.add(r);
        // Sets the whole accumulated list, so earlier networks stay in the scan.
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setScanResults(scan);
        // Tells receivers the results changed; idle then delivers the broadcast on the main
        // thread.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    /** The browser showing a page: the host of the cast button and the now-playing bar. */
    private ChromeTabbedActivity browser(String url) {
        Intent intent = new Intent(app, ChromeTabbedActivity.class).setData(Uri.parse(url));
        // setup takes the activity through create, start and resume with the URL as the intent's
        // data.
        return Robolectric.buildActivity(ChromeTabbedActivity.class, intent).setup().get();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Sends a real down and up at (5, 5), 50 ms apart, so touch handling runs, not only the
        // click listener.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Hears the page-video events on the app's bus. */
    public static class PageVideoListener {
        final List<Integer> types = new ArrayList<Integer>();

        /**
         * EventBus finds this method by its onEventMainThread name and calls it on the main
         * thread, so events arrive only while the looper runs.
         */
        public void onEventMainThread(EventVideoBean event) {
            types.add(event.actionType);
        }
    }

    /** Cast button → picker (the TV and a TV's hotspot) → the TV → the page's video plays; the bar pauses and resumes it. */
    @Test
    @Config(qualifiers = "land")
    public void pickTvCastPageAndControlFromMiniController() throws Exception {
        // Writes the MP4 header under external storage and returns its URL on the phone's media
        // server, which the TV must fetch.
        final String video = Loopback.mediaUrl("Movies/clip.mp4", Loopback.mp4());
        ChromeTabbedActivity browser = browser(page("<html><body><video src=\"" + video + "\"></video></body></html>"));
        // A single hotspot network; the assertion after it checks RemoteDevice's AP list picked it
        // up from the scan broadcast.
        scan("tubicast_ab12", 2437);
        assertEquals(1, RemoteDevice.getInstance().getApList().size());

        PageVideoListener subscriber = new PageVideoListener();
        // Registered before the tap so no event from the cast is missed.
        EventBus.getDefault().register(subscriber);
        tap(browser.findViewById(R.id.tvcast_btn));
        SelectCastDeviceDialog picker = awaitDialog(SelectCastDeviceDialog.class);
        // Row 1 is the hotspot and row 0 the TV: the picker lists found devices before hotspots.
        assertEquals("tubicast_ab12", ((TextView) row(picker, R.id.content_rv, 1).findViewById(R.id.name_tv)).getText().toString());
        View tvRow = row(picker, R.id.content_rv, 0);
        assertEquals("Living Room", ((TextView) tvRow.findViewById(R.id.name_tv)).getText().toString());
        tvRow.performClick();
        await("TV plays the page's video", new Callable<Boolean>() {
            public Boolean call() { return "PLAYING".equals(tv.getTransportState()); }
        });
        // Proves the TV fetched the video from the phone rather than being told some other URL.
        assertTrue(tv.getFetchedUrls().contains(video));
        EventBus.getDefault().unregister(subscriber);
        // Exactly two events, will-play then playing, in that order.
        assertEquals(Arrays.asList(EventVideoBean.sTypeWillPlaying, EventVideoBean.sTypePlaying), subscriber.types);

        final MiniController.BottomViewHolder bar = MiniController.getInstance().getViewHolder();
        assertNotNull(bar);
        // The max of 120 matches the 120 s header from Loopback.mp4, so the bar's progress is in
        // seconds.
        await("bar shows the video (120 s) playing", new Callable<Boolean>() {
            public Boolean call() {
                return "PLAYING".equals(bar.transportState) && bar.mRootView.getVisibility() == View.VISIBLE
                        && bar.mProgressBar.getMax() == 120;
            }
        });
        bar.mBtnPause.performClick();
        // Both sides must agree: the TV paused and the bar saw the new state.
        await("TV paused", new Callable<Boolean>() {
            public Boolean call() { return "PAUSED_PLAYBACK".equals(tv.getTransportState()) && "PAUSED_PLAYBACK".equals(bar.transportState); }
        });
        bar.mBtnPlay.performClick();
        await("TV resumed", new Callable<Boolean>() {
            public Boolean call() { return "PLAYING".equals(tv.getTransportState()); }
        });
    }

    /** Picker → more → device details → rename; an empty name is not sent. */
    @Test
    public void renameTvFromDeviceDetails() throws Exception {
        ChromeTabbedActivity browser = browser("about:blank");
        DeviceDetailFragment detail = details(browser);
        assertEquals("Living Room", ((TextView) detail.getView().findViewById(R.id.tv_device)).getText().toString());
        click(detail, R.id.iv_change_name);
        DeviceChangeNameFragment rename = awaitDialog(DeviceChangeNameFragment.class);
        ((EditText) rename.getView().findViewById(R.id.tv_name_edt)).setText("   ");
        click(rename, R.id.btn_ok);
        Thread.sleep(500);
        idle();
        assertEquals("Living Room", tv.getFriendlyName());
        // The rename dialog stays open after the rejected name.
        assertNotNull(dialog(DeviceChangeNameFragment.class));

        ((EditText) rename.getView().findViewById(R.id.tv_name_edt)).setText("Bedroom");
        click(rename, R.id.btn_ok);
        await("renamed", new Callable<Boolean>() {
            public Boolean call() { return dialog(DeviceChangeNameFragment.class) == null; }
        });
        assertEquals("Bedroom", tv.getFriendlyName());
        assertEquals("Bedroom", DeviceContainer.getInstance().getDevices().get(0).getFriendlyName());
        assertEquals("Bedroom", ((TextView) detail.getView().findViewById(R.id.tv_device)).getText().toString());
    }

    private DeviceDetailFragment details(ChromeTabbedActivity browser) throws Exception {
        // Opens the picker directly, with no cast page in the browser.
        SelectCastDeviceDialog.showSelectCastDeviceDialog(browser, "Cast to", -1);
        SelectCastDeviceDialog picker = awaitDialog(SelectCastDeviceDialog.class);
        // The more button on the TV's row opens the device details.
        row(picker, R.id.content_rv, 0).findViewById(R.id.btn_more).performClick();
        return awaitDialog(DeviceDetailFragment.class);
    }

    /** Device details → Wi-Fi list → another network: the TV gets it (and its name as a picture from the phone); then back. */
    @Test
    public void moveTvToAnotherWifiAndBack() throws Exception {
        scan("Office", 2412);
        scan("HomeWifi", 2462);
        ChromeTabbedActivity browser = browser("about:blank");
        for (final String ssid : new String[]{"Office", "HomeWifi"}) {
            // After the first move the TV has left the device list, so the second pass finds it
            // again before opening the details.
            if (DeviceContainer.getInstance().getDevices().isEmpty()) {
                assertTrue(MemoDeviceServiceHelper.getInstance().searchIp(app, "127.0.0.1"));
            }
            click(details(browser), R.id.iv_change_wifi);
            DeviceWiFiListFragment list = awaitDialog(DeviceWiFiListFragment.class);
            // Office was scanned first and HomeWifi second; the name assertion checks the row
            // really is the expected network.
            int i = ssid.equals("Office") ? 0 : 1;
            View wifiRow = row(list, R.id.listview, i);
            assertEquals(ssid, ((TextView) wifiRow.findViewById(R.id.name_tv)).getText().toString());
            wifiRow.performClick();
            DeviceChangeWiFiFragment change = awaitDialog(DeviceChangeWiFiFragment.class);
            assertEquals(ssid, ((EditText) change.getView().findViewById(R.id.wlan_edt)).getText().toString());
            ((EditText) change.getView().findViewById(R.id.password_edt)).setText("pw-" + ssid);
            click(change, R.id.btn_ok);
            await("TV moved to " + ssid, new Callable<Boolean>() {
                // The move is done only when the TV reports the new SSID and the phone has dropped
                // it from the list.
                public Boolean call() { return ssid.equals(tv.getWifiSsid()) && DeviceContainer.getInstance().getDevices().isEmpty(); }
            });
            assertEquals("pw-" + ssid, tv.getWifiKey());
            // The last thing the TV fetched from the phone is the network name drawn as a picture.
            assertTrue(tv.getFetchedUrls().get(tv.getFetchedUrls().size() - 1).endsWith("ssid.png"));
        }
    }

    /** Picker rows act on their own device when one pending clear has no row; detach. */
    @Test
    public void pickerRowsActOnTheirOwnDevice() throws Exception {
        ChromeTabbedActivity browser = browser("about:blank");
        MemoDeviceServiceHelper.getInstance().stopFindDevice(); // its end would drop "Old"
        Device living = DeviceContainer.getInstance().getDevices().get(0);
        // Removing and adding again puts Old before the TV in the container, so the container's
        // index 0 is no longer the TV.
        DeviceContainer.getInstance().removeDevice(living);
        Device old = new Device("http://127.0.0.9:39520/", "<friendlyName>Old</friendlyName><UDN>uuid:old</UDN><chipId>old</chipId>");
        DeviceContainer.getInstance().addDevice(old);
        DeviceContainer.getInstance().addDevice(living);
        // Marks Old as pending clear; the finally block unsets it so later tests do not inherit
        // it.
        RemoteDevice.getInstance().mToBeClearDevice = old;
        try {
            DeviceDetailFragment detail = details(browser);
            // The picker's row 0 is still the TV, since the pending-clear device gets no row.
            assertEquals("Living Room", ((TextView) detail.getView().findViewById(R.id.tv_device)).getText().toString());
            row(dialog(SelectCastDeviceDialog.class), R.id.content_rv, 0).performClick();
            // Clicking row 0 selects the TV itself, the same object, not the container's first
            // device.
            assertTrue(living == DeviceContainer.getInstance().getSelectedDevice());
            detail.detach(browser);
            idle();
            // detach must leave the details fragment detached.
            assertTrue(detail.isDetached());
        } finally {
            RemoteDevice.getInstance().mToBeClearDevice = null;
        }
    }

    /** Wi-Fi list: a refresh that finds networks at once shows them; a failed change says so. */
    @Test
    public void wifiListRefreshAndFailedChange() throws Exception {
        click(details(browser("about:blank")), R.id.iv_change_wifi);
        DeviceWiFiListFragment list = awaitDialog(DeviceWiFiListFragment.class);
        // Lets the rescan scheduled after the empty first scan run before the new network arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // the empty scan's rescan
        scan("Office", 2412);
        click(list, R.id.btn_refresh);
        // The refresh shows a list at once when the scan already has a network.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.listview).getVisibility());
        row(list, R.id.listview, 0).performClick();
        DeviceChangeWiFiFragment change = awaitDialog(DeviceChangeWiFiFragment.class);
        tv.stop();
        click(change, R.id.btn_ok);
        final String failed = app.getString(R.string.cast_device_not_receive_wifi_config);
        await("failure shown", new Callable<Boolean>() {
            public Boolean call() { return failed.equals(ShadowToast.getTextOfLatestToast()); }
        });
        // The spinner hides once the failure is reported.
        assertEquals(View.GONE, change.getView().findViewById(R.id.pb_load).getVisibility());
        tv = TvStandIn.start("Living Room");
    }

    /** The remote panel opened with no media (the TV stopped) starts what playNewUrl gives it. */
    @Test
    public void remotePanelStartsNewUrl() throws Exception {
        // Clears the panel's static instance so the show call below makes a new panel for this
        // browser.
        TubiRemoteDialogFragment.mInstance = null;
        TubiRemoteDialogFragment.showTubiRemoteDialog(browser("about:blank"));
        idle();
        final TubiRemoteDialogFragment panel = TubiRemoteDialogFragment.getInstance();
        panel.playNewUrl("http://127.0.0.1:5000/clip.mp4", "clip");
        await("panel starts clip", new Callable<Boolean>() {
            // The panel shows the name passed to playNewUrl once it has started the clip.
            public Boolean call() { return "clip".equals(((TextView) panel.getView().findViewById(R.id.tv_video_name)).getText().toString()); }
        });
    }

    /** Browser widgets: the favourites menu opened again takes focus (back); the bar fragment in a container. */
    @Test
    public void popupMenuAndBarFragmentInContainer() throws Exception {
        ChromeTabbedActivity browser = browser("about:blank");
        View banner = browser.findViewById(R.id.frame_bottom_banner);
        com.seltetra.dialog.CastFavoritesPopMenu menu = new com.seltetra.dialog.CastFavoritesPopMenu(browser, banner, null, true);
        // Three toggles: open, close, open again; the latest popup window is the reopened one.
        for (int i = 0; i < 3; i++) {
            menu.toggleMenu();
        }
        View popup = shadowOf(app).getLatestPopupWindow().getContentView().getRootView();
        // No FLAG_NOT_FOCUSABLE bit set means the reopened popup takes focus, so back reaches it.
        assertEquals(0, ((WindowManager.LayoutParams) popup.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        FragmentBottomVideo bar = new FragmentBottomVideo();
        // commitNow adds the fragment at once, so its view exists for the check that follows.
        browser.getSupportFragmentManager().beginTransaction().add(R.id.frame_bottom_banner, bar).commitNow();
        assertTrue(bar.getView().getParent() == banner);
    }

    /** Device details → disconnect → confirm: the TV goes to its hotspot and leaves the list. */
    @Test
    public void disconnectTv() throws Exception {
        ChromeTabbedActivity browser = browser("about:blank");
        DeviceDetailFragment detail = details(browser);
        // In the details, btn_ok starts the disconnect, which asks for confirmation first.
        click(detail, R.id.btn_ok);
        CastAlertDialog confirm = awaitDialog(CastAlertDialog.class);
        click(confirm, R.id.btn_ok);
        await("TV disconnected", new Callable<Boolean>() {
            public Boolean call() { return DeviceContainer.getInstance().getDevices().isEmpty(); }
        });
        assertEquals("ap", tv.getMode());
        assertFalse(MemoDeviceServiceHelper.getInstance().searchIp(app, "127.0.0.1"));
    }

    /** Settings → IP configuration: the typed IP finds the TV; an IP with no TV is reported as such. */
    @Test
    public void deviceGuideFindsTvByTypedIp() throws Exception {
        // Removes the TV so only the typed IP can bring it back.
        DeviceContainer.getInstance().removeDevice(DeviceContainer.getInstance().getDevices().get(0));
        // The guide pre-fills the first part of the IP from this interface; the finally block sets
        // it back to empty.
        CastParamsUtils.setInterface("127.0.0.1");
        try {
            DeviceGuideActivity guide = Robolectric.setupActivity(DeviceGuideActivity.class);
            ListView topics = (ListView) guide.getSupportFragmentManager().findFragmentById(com.tubicast.R.id.content_fl).getView();
            // Topic 0 opens the IP configuration page, which replaces the topic list in the same
            // container.
            topics.performItemClick(null, 0, 0);
            idle();
            for (final String last : new String[]{"2", "1"}) {
                View ip = guide.getSupportFragmentManager().findFragmentById(com.tubicast.R.id.content_fl).getView();
                assertEquals("127.", ((TextView) ip.findViewById(com.tubicast.R.id.tv_1)).getText().toString());
                ((EditText) ip.findViewById(com.tubicast.R.id.tv_3)).setText("0");
                ((EditText) ip.findViewById(com.tubicast.R.id.tv_4)).setText(last);
                // Only the last two parts are typed; the first is asserted pre-filled and the
                // second is left as the guide filled it.
                ip.findViewById(com.tubicast.R.id.commit_btn).performClick();
                final String text = ("1".equals(last) ? "Already searched " : "Faild to search ") + "127.0.0." + last;
                await(text, new Callable<Boolean>() {
                    public Boolean call() {
                        Dialog d = ShadowDialog.getLatestDialog();
                        View v = d == null ? null : d.findViewById(com.tubicast.R.id.alert_description);
                        return v != null && text.equals(((TextView) v).getText().toString());
                    }
                });
                // Closes the result before the next pass types another address.
                ShadowDialog.getLatestDialog().dismiss();
            }
            assertEquals("Living Room", DeviceContainer.getInstance().getDevices().get(0).getFriendlyName());
        } finally {
            CastParamsUtils.setInterface("");
        }
    }

    /**
     * The phone on the home Wi-Fi, which the scan also shows, with a TV's hotspot beside it: the
     * TV found at the start goes to its hotspot.
     */
    private void homeWifiAndTvHotspot() throws Exception {
        Device found = DeviceContainer.getInstance().getDevices().get(0);
        // Sends the found TV to its hotspot through the controller; the call must succeed before
        // the TV leaves the list.
        assertTrue(new com.seltetra.sdk.MemoTVCastController().setWifi(found, "option:goto_ap"));
        DeviceContainer.getInstance().removeDevice(found);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("HomeWifi");
        shadowOf(info).setNetworkId(1);
        // The phone now reports HomeWifi with network id 1, still at 127.0.0.1.
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        scan("Office", 2412);
        scan("HomeWifi", 2462);
        // The hotspot is scanned last, after the two home networks.
        scan("tubicast_ab12", 2437);
    }

    /** Picker → a TV's hotspot → home Wi-Fi mode → the Wi-Fi editor: the TV in its hotspot gets network and password. */
    @Test
    @Config(shadows = JoiningWifiManager.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tvHotspotInPickerOpensWifiEditor() throws Exception {
        // Enlarged text makes the label-fit check below meaningful.
        RuntimeEnvironment.setFontScale(1.3f); // large text, as a phone may be set
        homeWifiAndTvHotspot();
        setUpFromPickerHotspotRow();
        StepConfig config = CastSessionManager.getInstance().stepConfig;
        // The set-up steps keep the hotspot, the home network and the password typed in the
        // editor.
        assertEquals("tubicast_ab12", config.mTubiAp.ssid);
        assertEquals("HomeWifi", config.mLiveWifiAp.ssid);
        assertEquals("secret", config.psw);
    }

    /** Picker → the TV's hotspot row → home Wi-Fi mode → the Wi-Fi editor with a password: the TV gets the home Wi-Fi. */
    private void setUpFromPickerHotspotRow() throws Exception {
        SelectCastDeviceDialog.showSelectCastDeviceDialog(browser("about:blank"), "Cast to", -1);
        // With no device found, row 0 is the hotspot; layout_1 in the mode dialog picks home
        // Wi-Fi.
        row(awaitDialog(SelectCastDeviceDialog.class), R.id.content_rv, 0).performClick();
        click(awaitDialog(StepWifiModeDialog.class), R.id.layout_1);
        StepDeviceWiFiEditorFragment editor = awaitDialog(StepDeviceWiFiEditorFragment.class);
        android.widget.Spinner networks = (android.widget.Spinner) editor.getView().findViewById(R.id.cast_wifi_spinner);
        // The editor pre-selects the network the phone is on.
        assertEquals("HomeWifi", networks.getSelectedItem());
        // Native graphics mode measures real text; advancing 100 ms lets a frame lay the editor
        // out so the label has a layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the editor out
        TextView label = (TextView) editor.getView().findViewById(R.id.btn_4g);
        // The text's height must fit inside the label's height minus its padding, or the text is
        // cut.
        assertTrue("4G tab label fits", label.getLayout().getHeight()
                <= label.getHeight() - label.getTotalPaddingTop() - label.getTotalPaddingBottom());
        ((EditText) editor.getView().findViewById(R.id.password_edt)).setText("secret");
        click(editor, R.id.btn_ok);
        // The editor closes as soon as OK is pressed, before the TV has the settings.
        assertEquals(null, dialog(StepDeviceWiFiEditorFragment.class));
        await("TV on the home Wi-Fi", new Callable<Boolean>() {
            public Boolean call() { return "HomeWifi".equals(tv.getWifiSsid()) && "secret".equals(tv.getWifiKey()); }
        });
    }

    /**
     * The phone's Wi-Fi: enabling a network joins it. The network added for a TV's hotspot puts the
     * phone at 127.0.43.100 with the hotspot's gateway 127.0.43.1; any other, the home Wi-Fi.
     */
    @Implements(WifiManager.class)
    public static class JoiningWifiManager extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // A network counts as the hotspot when its configured SSID, stored in quotes, starts
            // with "tubicast.
            boolean hotspot = false;
            for (WifiConfiguration c : getConfiguredNetworks()) {
                hotspot |= c.networkId == netId && c.SSID.startsWith("\"tubicast");
            }
            WifiInfo info = ShadowWifiInfo.newInstance();
            try {
                shadowOf(info).setInetAddress(InetAddress.getByName(hotspot ? "127.0.43.100" : "127.0.0.1"));
            } catch (java.net.UnknownHostException e) {
                throw new AssertionError(e);
            }
            shadowOf(info).setSSID(hotspot ? "tubicast_ab12" : "HomeWifi");
            shadowOf(info).setNetworkId(netId);
            setConnectionInfo(info);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = hotspot ? 127 | 43 << 16 | 1 << 24 : 127 | 1 << 24;
            setDhcpInfo(dhcp);
            // The parent records the enabled network, which is what getLastEnabledNetwork returns
            // later in the tests.
            return super.enableNetwork(netId, attemptConnect);
        }
    }

    /**
     * No device → set-up steps: a TV's hotspot, then the TV's name and the home Wi-Fi's password;
     * the phone joins the TV's hotspot and sends them, and finds the TV again on the home Wi-Fi.
     */
    @Test
    @Config(shadows = JoiningWifiManager.class)
    public void setUpStepsSendNameAndWifiToTvInItsHotspot() throws Exception {
        homeWifiAndTvHotspot();
        final StepByStepActivity steps = Robolectric.buildActivity(StepByStepActivity.class).setup().get();
        final ListView hotspots = (ListView) steps.findViewById(com.tubicast.R.id.step_ap_list);
        await("TV hotspot listed", new Callable<Boolean>() {
            public Boolean call() {
                // The broadcast is sent again on each pass, so a receiver registered after the
                // first one still gets the scan.
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                // Of the three scanned networks, only the TV's hotspot may be listed.
                return hotspots.getAdapter().getCount() == 1;
            }
        });
        hotspots.performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        final EditText password = (EditText) edit.findViewById(com.tubicast.R.id.password_edt);
        // The dash is wiped only once the dialog's saved-password lookup has run and found none.
        password.setText("-");
        await("no saved password: the dialog's lookup clears the field", new Callable<Boolean>() {
            public Boolean call() { return password.length() == 0; }
        });
        EditText name = (EditText) edit.findViewById(com.tubicast.R.id.tv_name_edt);
        // The pre-filled name, Tubiab12 for the hotspot tubicast_ab12.
        assertEquals("Tubiab12", name.getText().toString());
        password.setText("secret");
        edit.findViewById(com.tubicast.R.id.btn_pw_show).performClick();
        // Showing the password drops the masking transformation.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        name.setText("");
        edit.findViewById(com.tubicast.R.id.ok_btn).performClick();
        idle();
        // An empty name brings an alert with the name hint, and no network is enabled.
        assertEquals(steps.getString(com.tubicast.R.string.hint_device_name), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.tubicast.R.id.alert_description)).getText().toString());
        assertNull(shadowOf((WifiManager) app.getSystemService(WifiManager.class)).getLastEnabledNetwork());
        ShadowDialog.getLatestDialog().dismiss();

        name.setText("Tubiab12");
        edit.findViewById(com.tubicast.R.id.ok_btn).performClick();
        idle();
        // With a valid name the steps activity finishes, while joining and sending go on in the
        // background.
        assertTrue(steps.isFinishing());
        await("TV set up and found again", new Callable<Boolean>() {
            public Boolean call() {
                List<Device> devices = DeviceContainer.getInstance().getDevices();
                return devices.size() == 1 && "Tubiab12".equals(devices.get(0).getFriendlyName());
            }
        });
        assertEquals("Tubiab12", tv.getFriendlyName());
        assertEquals("HomeWifi", tv.getWifiSsid());
        assertEquals("secret", tv.getWifiKey());
        final String result = steps.getString(com.tubicast.R.string.cast_label_wifi_connected);
        await("result shown", new Callable<Boolean>() {
            public Boolean call() { return result.equals(ShadowToast.getTextOfLatestToast()); }
        });

        // a second TV, set up from the picker's hotspot row, keeps its own name
        tv.stop();
        tv = TvStandIn.start("Kitchen");
        DeviceContainer.getInstance().removeDevice(DeviceContainer.getInstance().getDevices().get(0));
        assertTrue(MemoDeviceServiceHelper.getInstance().searchIp(app, "127.0.0.1"));
        // Empties the scan so homeWifiAndTvHotspot starts a fresh list rather than repeating
        // earlier networks.
        scan.clear();
        homeWifiAndTvHotspot();
        setUpFromPickerHotspotRow();
        // Set-up from the picker row must not overwrite the second TV's own name.
        assertEquals("Kitchen", tv.getFriendlyName());
    }
}
