/*
 * Tests DeviceLimiter against a local VendorServer that allows device types 1 and 3: the first
 * check has nothing cached and reports the TV later, the answer is stored in the SDK preferences,
 * and later checks use that stored answer.
 */
package com.seltetra.cable;

import static com.seltetra.standin.Loopback.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltetra.sdk.IMemoDeviceListener;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.standin.server.VendorServer;
import com.seltetra.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device types allowed by cast_sdk_init (https, test certificate), cached by DeviceLimiter. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLimiterTest {

    private VendorServer server;
    private final List<String> limited = new ArrayList<>();
    /**
     * Records each limited-device report as name/chipId/type, so all reports can be compared as
     * one string.
     */
    private final IMemoDeviceListener listener = (name, chipId, type) -> limited.add(name + "/" + chipId + "/" + type);

    @Before
    public void setUp() throws Exception {
        server = new VendorServer().setDeviceTypes(1, 3).start();
        MemoTVCastSDK.init(ChromeApplication.getInstance());
        // Clears the singleton's in-memory list so the test starts with nothing cached.
        DeviceLimiter.getInstace().mDeviceLimitList = null;
        DeviceContainer.getInstance().getMemoDeviceListeners().add(listener);
    }

    @After
    public void tearDown() {
        // DeviceContainer is a singleton that outlives the test, so the listener is removed here.
        DeviceContainer.getInstance().getMemoDeviceListeners().remove(listener);
        server.stop();
    }

    /**
     * Builds a device whose description XML gives the friendly name, chip id "chip-<name>" and the
     * type in deviceType86, with a location on the local address.
     */
    private static Device tv(String name, int type) {
        return new Device("http://127.0.0.1:49152/description.xml", "<root><device><friendlyName>" + name
                + "</friendlyName><chipId>chip-" + name + "</chipId><deviceType86>" + type + "</deviceType86></device></root>");
    }

    @Test
    public void allowedTypesAreFetchedOnceCachedAndALimitedTvReported() throws Exception {
        DeviceLimiter limiter = DeviceLimiter.getInstace();
        // Nothing cached: the answer comes later, and the limited TV is reported then.
        assertFalse(limiter.isDeviceLimit(tv("Kitchen", 5)));
        // The server's answer arrives on another thread, so this polls until the listener has been
        // called.
        until("limit reported", () -> !limited.isEmpty());
        assertEquals("[Kitchen/chip-Kitchen/5]", limited.toString());
        assertEquals("{\"type\":[1,3]}", SpUtils.getString(ChromeApplication.getInstance(), SpUtils.sKeyDeviceLimit, null));
        // The init request carries the app's package name as parameter p3.
        assertEquals(ChromeApplication.getInstance().getPackageName(), server.getInitRequests().get(0).get("p3"));

        // From the stored answer, without asking again.
        limiter.mDeviceLimitList = null;
        // Type 5 is outside the allowed list and is limited; allowed type 3 and type -1 are not.
        assertTrue(limiter.isDeviceLimit(tv("Hall", 5)));
        assertFalse(limiter.isDeviceLimit(tv("Bedroom", 3)));
        assertFalse(limiter.isDeviceLimit(tv("Unknown", -1)));
        assertEquals(1, server.getInitRequests().size());
    }
}
