package com.seltetra.standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;

import org.cybergarage.upnp.Device;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URLEncoder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/** Test support: waits for work done on other threads (server, OkHttp, MyTask) and the main looper. */
public final class Loopback {

    private Loopback() {
    }

    /** Drops process singletons (static fields of their own type) left by earlier tests in this JVM. */
    public static void forget(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Gives the phone the Wi-Fi address 127.0.0.1 and forgets the devices earlier tests found. */
    public static void phoneOnLoopbackWifi(Application app) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        for (Device d : DeviceContainer.getInstance().getDevices()) {
            DeviceContainer.getInstance().removeDevice(d);
        }
    }

    /** A file under external storage, and its URL on the phone's media server (port 5000). */
    public static String mediaUrl(String name, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return String.format("http://%s:5000/%s", MemoDeviceService.mIp, URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
    }

    /** An MP4 movie header of 120 s (timescale 1000). */
    public static byte[] mp4() {
        byte[] b = new byte[64];
        byte[] mvhd = {0, 0, 0, 40, 'm', 'v', 'h', 'd', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0x03, (byte) 0xe8, 0, 1, (byte) 0xd4, (byte) 0xc0};
        System.arraycopy(mvhd, 0, b, 8, mvhd.length);
        return b;
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
