/*
 * Runs the cast SDK end to end under Robolectric against a TvStandIn on loopback. It covers
 * discovery by search and by typed IP, casting a file served by PlayListService, remote controls
 * through RemoteMediaClient and MemoTVCastController, Wi-Fi commands, and the failure replies once
 * the TV stops. setUp stops any running discovery, puts the phone on loopback Wi-Fi, initialises
 * the SDK and starts a TV named "Living Room". tearDown stops the TV and destroys the media
 * service if one was started. SDK answers arrive on other threads, so the helpers wait on latches
 * or poll; DeviceContainer and the SDK's selection are singletons.
 */
package com.seltetra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.seltetra.CastMediaInfo;
import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.ShellUtils;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.remote.DeviceMediaInfoPresenter;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.remote.RemoteMediaClient;
import com.seltetra.service.PlayListService;
import com.seltetra.standin.Loopback;
import com.seltetra.standin.tv.TvStandIn;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cybergarage.upnp.Device;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Cast jobs from the SDK's entry against the TV stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CastJobsTest {

    private Application app;
    private TvStandIn tv;
    /**
     * Created lazily by serve, so only tests that need a media URL start the phone's HTTP server,
     * and tearDown destroys it only then.
     */
    private ServiceController<PlayListService> service;
    /**
     * Used for the blocking calls that return the TV's answer directly.
     */
    private final MemoTVCastController controller = new MemoTVCastController();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Stops discovery that an earlier test may have left running, so no stale search adds
        // devices during this one.
        MemoDeviceServiceHelper.getInstance().stopFindDevice();
        Loopback.phoneOnLoopbackWifi(app);
        MemoTVCastSDK.init(app);
        tv = TvStandIn.start("Living Room");
    }

    @After
    public void tearDown() {
        tv.stop();
        if (service != null) {
            service.destroy();
        }
    }

    /** Waits for the first device to enter DeviceContainer while running the trigger. */
    private Device awaitDevice(Runnable trigger) throws InterruptedException {
        // A count of one means the first added device releases the wait.
        final CountDownLatch added = new CountDownLatch(1);
        DeviceContainer.DeviceChangeListener l = new DeviceContainer.DeviceChangeListener() {
            public void onDeviceAdd(Device device) { added.countDown(); }
            public void onDeviceRemove(Device device) { }
        };
        // The listener is registered before the trigger runs, so an add that happens during the
        // trigger is not missed.
        DeviceContainer.getInstance().registDeviceChangeListener(l);
        trigger.run();
        // Discovery gets 15 seconds. On timeout the assertion fails with "no device found" instead
        // of returning.
        assertTrue("no device found", added.await(15, TimeUnit.SECONDS));
        DeviceContainer.getInstance().unRegistDeviceChangeListener(l);
        // Returns the first device in the container, which is the new one only when the container
        // was empty before.
        return DeviceContainer.getInstance().getDevices().get(0);
    }

    private boolean searchIp(String ip) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean found = new AtomicBoolean();
        // Asks the given address directly. The listener receives true only when a TV answers
        // there.
        MemoTVCastSDK.sendHelpIpInfo(app, ip, new MemoTVCastSDK.SearchIpListener() {
            public void searchResult(boolean b) { found.set(b); done.countDown(); }
        });
        // If the listener is never called within 10 seconds the test fails rather than hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return found.get();
    }

    private Device findByIp() throws InterruptedException {
        assertTrue(searchIp("127.0.0.1"));
        // Relies on a successful IP search making the found TV the SDK's selected device.
        return MemoTVCastSDK.getSelectedDevice();
    }

    /** A file under external storage, and its URL on the phone's media server. */
    private String serve(String name, byte[] content) throws Exception {
        // The starthttpserver action, delivered through startCommand, brings up the phone's media
        // server once per test.
        if (service == null) {
            service = Robolectric.buildService(PlayListService.class,
                    new Intent("com.seltetra.action.service.starthttpserver")).create().startCommand(0, 1);
        }
        // Loopback.mediaUrl places the content under the given name and returns its URL on that
        // server.
        return Loopback.mediaUrl(name, content);
    }

    /** Casts a local file through RemoteMediaClient.cast (setWifi option, stop, play). */
    private RemoteMediaClient cast(Device d, String url) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean();
        RemoteMediaClient client = new RemoteMediaClient(d);
        // The listener is attached before cast is called, so a quick castResult is still counted.
        client.addRemoteMediaListener(new Listener() {
            public void castResult(boolean success) { result.set(success); done.countDown(); }
        });
        client.cast(new CastMediaInfo.Builder().setPlayUrl(url).setVideoName("clip one").build());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Callers get back only a client whose cast succeeded.
        assertTrue(result.get());
        return client;
    }

    /**
     * A no-op listener, so each use overrides only the callback it waits for.
     */
    private static class Listener implements RemoteMediaClient.RemoteMediaListener {
        public void onRespPositionInfo(String positon) { }
        public void onRespTransportState(String state) { }
        public void seekResult(boolean success) { }
        public void onRespMediainfo(MediaInfo info) { }
        public void onRespMediaduration(String duration) { }
        public void castResult(boolean success) { }
    }

    /**
     * Polls every 50 ms for up to 5 seconds and fails with the given text on timeout. For example,
     * a condition that turns true on the third check returns after about 100 ms.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void searchFindsTvOnPhoneNetwork() throws Exception {
        Device d = awaitDevice(new Runnable() {
            public void run() { MemoTVCastSDK.startSearchLiveDevice(app); }
        });
        assertEquals("Living Room", d.getFriendlyName());
        // The first TV found becomes the selected device, and the helper's list holds the same
        // object.
        assertEquals(d, MemoTVCastSDK.getSelectedDevice());
        assertEquals(d, MemoDeviceServiceHelper.getInstance().getDevices().get(0));
    }

    @Test
    public void searchDropsTvThatNoLongerAnswers() throws Exception {
        final Device d = awaitDevice(new Runnable() {
            public void run() { MemoTVCastSDK.startSearchLiveDevice(app); }
        });
        final List<Device> removed = new CopyOnWriteArrayList<Device>();
        DeviceContainer.DeviceChangeListener l = new DeviceContainer.DeviceChangeListener() {
            public void onDeviceAdd(Device device) { }
            public void onDeviceRemove(Device device) { removed.add(device); }
        };
        DeviceContainer.getInstance().registDeviceChangeListener(l);
        // The TV is stopped before the new search, so the search must notice it no longer answers
        // and remove it.
        tv.stop();
        MemoTVCastSDK.startSearchLiveDevice(app);
        waitFor("the TV leaves", new Callable<Boolean>() {
            public Boolean call() { return removed.contains(d); }
        });
        DeviceContainer.getInstance().unRegistDeviceChangeListener(l);
        assertTrue(DeviceContainer.getInstance().getDevices().isEmpty());
        // Removing the selected TV also clears the selection.
        assertNull(MemoTVCastSDK.getSelectedDevice());
    }

    @Test
    public void typedIpFindsTvOrReportsNone() throws Exception {
        assertTrue(searchIp("127.0.0.1"));
        assertEquals("Living Room", DeviceContainer.getInstance().getDevices().get(0).getFriendlyName());
        // Nothing listens at 127.0.0.2. The failed search must not clear the TV already found, so
        // the count stays at one.
        assertFalse(searchIp("127.0.0.2"));
        assertEquals(1, DeviceContainer.getInstance().getDevices().size());
    }

    @Test
    public void castLocalFilePlaysFromPhoneServer() throws Exception {
        Device d = findByIp();
        // The file name contains a space, so the served URL has to be encoded for the TV to fetch
        // it.
        String url = serve("Movies/clip one.mp4", Loopback.mp4());
        cast(d, url);
        // The TV must have fetched exactly this URL from the phone's server.
        assertTrue(tv.getFetchedUrls().contains(url));
        assertEquals("PLAYING", controller.getTransportState(d));
        // The sleep of 1.1 s lets playback pass one second. The pattern accepts any position from
        // 1 to 9 seconds.
        Thread.sleep(1100);
        assertTrue(controller.getPositionInfo(d).matches("00:00:0[1-9]"));
        MediaInfo info = controller.getMediaInfo(d);
        assertEquals("clip one", info.name);
        // The two-minute duration is what the TV reports for Loopback.mp4.
        assertEquals("00:02:00", info.duration);
        assertEquals("00:02:00", controller.getMediaDuration(d));
        // The media info the controller returns must equal the one now kept on the device.
        assertEquals(info, d.getCurrentMediaInfo());
        // a file the phone's server does not have: the TV's fetch fails, so does the play
        assertFalse(controller.play(d, url.replace("clip", "none"), "none"));
    }

    @Test
    public void remoteControlsPauseResumeSeekVolumeMuteStop() throws Exception {
        final Device d = findByIp();
        RemoteMediaClient client = cast(d, serve("Movies/clip one.mp4", Loopback.mp4()));
        // pauseSync returns the TV's answer, and the TV state confirms the pause.
        assertTrue(client.pauseSync());
        assertEquals("PAUSED_PLAYBACK", tv.getTransportState());
        // goon resumes the paused TV from the given position.
        assertTrue(client.goon(d, "00:00:00"));
        assertEquals("PLAYING", tv.getTransportState());
        assertTrue(client.pauseSync());
        // After a pause, the first "resume" command answers "1" and the repeat answers "faild".
        assertEquals("1", controller.getWifi(d, "resume"));
        assertEquals("faild", controller.getWifi(d, "resume"));
        final CountDownLatch seeked = new CountDownLatch(1);
        final AtomicBoolean seekOk = new AtomicBoolean();
        client.addRemoteMediaListener(new Listener() {
            public void seekResult(boolean success) { seekOk.set(success); seeked.countDown(); }
        });
        // seek reports through seekResult on the listener, not through a return value.
        client.seek("00:01:30");
        assertTrue(seeked.await(5, TimeUnit.SECONDS));
        assertTrue(seekOk.get());
        // Only the prefix is checked, which allows for a few seconds of playback after the seek.
        assertTrue(controller.getPositionInfo(d).startsWith("00:01:3"));
        // Five minutes lies past the two-minute clip, so the seek is refused.
        assertFalse(controller.seek(d, "00:05:00"));
        client.voiceUp();
        // Volume is read on the TV, because the client changes it asynchronously.
        waitFor("volume up", new Callable<Boolean>() {
            public Boolean call() { return tv.getVolume() == 60; }
        });
        assertEquals(100, controller.getMaxVolumeValue(d));
        assertEquals("0", controller.getMute(d));
        // Mute reads "0" before and "1" after setMute.
        assertTrue(controller.setMute(d, "1"));
        assertEquals("1", controller.getMute(d));
        client.stop();
        // stop is asynchronous. The device's play state is polled first, then the TV's own state
        // is checked.
        waitFor("stop", new Callable<Boolean>() {
            public Boolean call() { return "STOPPED".equals(d.getPlayState()); }
        });
        assertEquals("STOPPED", tv.getTransportState());
    }

    @Test
    public void closedClientCastsAndControlsAgainAndEveryListenerHearsIt() throws Exception {
        final Device d = findByIp();
        String url = serve("Movies/clip one.mp4", Loopback.mp4());
        final RemoteMediaClient client = cast(d, url);
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // the first one leaves once it has its result; the second must still hear it
        client.addRemoteMediaListener(new Listener() {
            // This listener removes itself inside its callback, so notifying must cope with
            // removal during dispatch and still reach the second listener.
            public void castResult(boolean success) { heard.add("one " + success); client.removeRemoteMediaListener(this); }
        });
        client.addRemoteMediaListener(new Listener() {
            public void castResult(boolean success) { heard.add("two " + success); }
            public void onRespTransportState(String state) { heard.add(state); }
        });
        // a session's kept client is closed, then given its device again
        CastMediaInfo info = new CastMediaInfo.Builder().setPlayUrl(url).setVideoName("clip one").build();
        // After close, cast works on the same client with no setDevice. The state query and the
        // volume change further down need setDevice first.
        client.close();
        client.cast(info);
        waitFor("cast after close", new Callable<Boolean>() {
            public Boolean call() { return heard.size() == 2; }
        });
        client.close();
        // The DRM cast is heard only by the second listener, since the first has already left.
        client.castDrm(info, "user", "password");
        waitFor("DRM cast after close", new Callable<Boolean>() {
            public Boolean call() { return heard.size() == 3; }
        });
        // One result from each listener for the plain cast, then one from the second for the DRM
        // cast, in that order.
        assertEquals("[one true, two true, two true]", heard.toString());
        client.close();
        client.setDevice(d);
        client.getTransportState();
        waitFor("state after close", new Callable<Boolean>() {
            public Boolean call() { return heard.contains("PLAYING"); }
        });
        client.close();
        client.setDevice(d);
        client.voiceDown();
        waitFor("volume down after close", new Callable<Boolean>() {
            // 40 here and 60 after voiceUp in the other test mark one step down and one step up
            // from the TV's start.
            public Boolean call() { return tv.getVolume() == 40; }
        });
    }

    @Test
    public void barGetsTheStatePolledEvenWhenTheSelectedTvIsAnotherObject() throws Exception {
        Device d = findByIp();
        RemoteMediaClient client = cast(d, serve("Movies/clip one.mp4", Loopback.mp4()));
        assertTrue(client.pauseSync());
        final List<String> states = new CopyOnWriteArrayList<String>();
        client.addRemoteMediaListener(new Listener() {
            public void onRespTransportState(String state) { states.add(state); }
        });
        // the same TV found again: a new Device with the same chip id
        DeviceContainer.getInstance().setSelectedDevice(new Device(d.getURLBase() + "description.xml",
                "<root><device><chipId>" + d.getChipId() + "</chipId></device></root>"));
        // The selected device is now a different object with the same chip id. Polled states must
        // still reach this client's listener, so the selected TV is matched to the client's device
        // by chip id, not by identity.
        DeviceMediaInfoPresenter presenter = new DeviceMediaInfoPresenter(client);
        presenter.startWork();
        waitFor("polled state", new Callable<Boolean>() {
            public Boolean call() { return !states.isEmpty(); }
        });
        // Polling stops before the original device is selected again, so later calls see the first
        // object.
        presenter.release();
        DeviceContainer.getInstance().setSelectedDevice(d);
        // The first polled state is the pause set above.
        assertEquals("PAUSED_PLAYBACK", states.get(0));
    }

    @Test
    public void shellCommandWithLargeOutputReturnsIt() throws Exception {
        // more than a pipe holds, on both outputs
        FutureTask<ShellUtils.CommandResult> run = new FutureTask<ShellUtils.CommandResult>(
                new Callable<ShellUtils.CommandResult>() {
                    public ShellUtils.CommandResult call() {
                        // Each command writes 50000 one-letter lines, one to stdout and one to
                        // stderr. That is more than a pipe buffer holds, so the outputs cannot be
                        // read one after the other without blocking the process.
                        return ShellUtils.execCmd(new String[]{"yes a | head -n 50000", "yes b | head -n 50000 >&2"}, false);
                    }
                });
        // Running on its own thread with a 10-second get turns a deadlock into a failed test
        // instead of a hang.
        new Thread(run).start();
        ShellUtils.CommandResult result = run.get(10, TimeUnit.SECONDS);
        assertEquals(0, result.result);
        // A length of 50000 means one character per line is kept, without the line breaks.
        assertEquals(50000, result.successMsg.length());
        assertEquals(50000, result.errorMsg.length());
    }

    @Test
    public void renameTv() throws Exception {
        Device d = findByIp();
        // "resetname:" answers "1" and the TV takes the new name.
        assertEquals("1", controller.getWifi(d, "resetname:Bedroom"));
        assertEquals("Bedroom", tv.getFriendlyName());
    }

    @Test
    public void changeTvWifiFetchesSsidPicture() throws Exception {
        Device d = findByIp();
        String pic = serve("tubecast/image/ssid.png", new byte[]{1, 2, 3});
        // The first attempt names a picture the phone's server lacks, so the change must not
        // answer "1".
        JSONObject json = new JSONObject().put("wifi_name_pic", pic.replace("ssid.png", "none.png"))
                .put("key", "secret").put("ssid", "Home 2");
        assertNotEquals("1", controller.getWifi(d, "changewifi:" + URLEncoder.encode(json.toString(), "UTF-8")));
        json.put("wifi_name_pic", pic);
        // With the real picture URL the change succeeds, and the TV stores the SSID and key it was
        // sent.
        assertEquals("1", controller.getWifi(d, "changewifi:" + URLEncoder.encode(json.toString(), "UTF-8")));
        assertEquals("Home 2", tv.getWifiSsid());
        assertEquals("secret", tv.getWifiKey());
        assertTrue(tv.getFetchedUrls().contains(pic));
    }

    @Test
    public void disconnectSendsTvToItsHotspot() throws Exception {
        final Device d = findByIp();
        // The activity is only built, not started, which is enough to pass as the context.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        // The disconnect is asynchronous, so the test waits for the device to leave the container.
        RemoteDevice.getInstance().disConnectDeviceWifi(activity, d);
        waitFor("device removed", new Callable<Boolean>() {
            public Boolean call() { return !DeviceContainer.getInstance().getDevices().contains(d); }
        });
        // After the disconnect the TV is in "ap" mode and no longer answers a search at 127.0.0.1.
        assertEquals("ap", tv.getMode());
        assertFalse(searchIp("127.0.0.1"));
    }

    @Test
    public void connectivityChangeRestartsSearch() throws Exception {
        // The stored IP is cleared, so only the broadcast's handling can set it again.
        MemoDeviceService.mIp = null;
        Device d = awaitDevice(new Runnable() {
            public void run() {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                // Idling the main looper delivers the broadcast to its receiver, which then has to
                // restart the search.
                shadowOf(Looper.getMainLooper()).idle();
            }
        });
        assertEquals("Living Room", d.getFriendlyName());
        // The restarted search records the loopback address.
        assertEquals("127.0.0.1", MemoDeviceService.mIp);
    }

    @Test
    public void deviceThatStopsAnsweringGivesFailureReplies() throws Exception {
        Device d = findByIp();
        // Once the TV stops, each call returns its failure value: false, "", null, -1, 0 and
        // "faild".
        tv.stop();
        assertFalse(controller.play(d, "http://127.0.0.1:5000/x.mp4", "x"));
        assertEquals("", controller.getTransportState(d));
        assertEquals("", controller.getPositionInfo(d));
        assertNull(controller.getMediaInfo(d));
        assertEquals(-1, controller.getVoice(d));
        assertEquals(0, controller.getMaxVolumeValue(d));
        assertNull(controller.getMute(d));
        assertFalse(controller.setWifi(d, "option:goto_av_play"));
        assertEquals("faild", controller.getWifi(d, "resetname:x"));
    }

    @Test
    public void chipIdWithoutTicketIsRefused() throws Exception {
        Device d = findByIp();
        // A chip id without a ticket gets -1, and FALSE is recorded for it in mChipidTickets. The
        // empty id gets -1 too.
        assertEquals(-1, ChipidChecker.getInstace().checkChipid(d.getChipId()));
        assertEquals(Boolean.FALSE, ChipidChecker.getInstace().mChipidTickets.get(d.getChipId()));
        assertEquals(-1, ChipidChecker.getInstace().checkChipid(""));
    }

    @Test
    public void upnpTimesBecomeHms() {
        // toHms pads the hour to two digits, drops fractional seconds, passes text that is not a
        // time through unchanged and turns null into "".
        assertEquals("00:01:05", MemoTVCastController.toHms("0:01:05"));
        assertEquals("12:02:03", MemoTVCastController.toHms("12:02:03.500"));
        assertEquals("NOT_IMPLEMENTED", MemoTVCastController.toHms("NOT_IMPLEMENTED"));
        assertEquals("", MemoTVCastController.toHms(null));
    }
}
