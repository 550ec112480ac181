package com.seltetra.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.cast.R;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.remote.StepConfig;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.service.PlayListService;
import com.seltetra.util.ToastUtil;
import com.seltetra.utils.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.json.JSONObject;

/**
 * Asks each found device for its Wi-Fi status (the vendor service's GetApState action) and keeps
 * the reports in sDevicePacketMap, keyed by chip id (the part before any '#'). The Wi-Fi state
 * listeners kept by RemoteDevice hear of each report (changed: the status differs from the last
 * one), or that a device did not answer. It also sends a new device, in its hotspot, the
 * connect info that the set-up steps collected (sendConnectInfo).
 */
public class ConnectInfoSender {

    public static HashMap<String, MemoStatusPacket> sDevicePacketMap = new HashMap<String, MemoStatusPacket>();

    private static ConnectInfoSender sInstance;
    private volatile boolean mRunning;

    public static synchronized ConnectInfoSender getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectInfoSender();
        }
        return sInstance;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** Collects one status report from every device found, on a worker thread. */
    public synchronized void startDeviceApWork() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Device device : DeviceContainer.getInstance().getDevices()) {
                        collect(device);
                    }
                } finally {
                    mRunning = false;
                }
            }
        }, "DeviceApWork").start();
    }

    private void collect(Device device) {
        String chipId = device.getChipId();
        if (TextUtils.isEmpty(chipId)) {
            return;
        }
        if (chipId.contains("#")) {
            chipId = chipId.split("#")[0];
        }
        Map<String, String> out = MemoTVCastController.invoke(device, MemoTVCastController.WIFI_CONTROL, "GetApState");
        if (out == null) {
            for (MemoTVCastSDK.ISetTvWifiListener listener : listeners()) {
                listener.onSendFail();
            }
            return;
        }
        MemoStatusPacket packet = new MemoStatusPacket();
        packet.chipId = chipId;
        try {
            packet.status = Integer.parseInt(out.get("Status"));
        } catch (NumberFormatException e) {
            packet.status = RemoteDevice.sDeviceNotConnected;
        }
        packet.reciveSSID = out.get("SSID");
        packet.apName = out.get("ApName");
        MemoStatusPacket old;
        synchronized (sDevicePacketMap) {
            old = sDevicePacketMap.put(chipId, packet);
        }
        for (MemoTVCastSDK.ISetTvWifiListener listener : listeners()) {
            listener.onApStateChanged(packet, old == null || old.status != packet.status);
        }
    }

    private static MemoTVCastSDK.ISetTvWifiListener[] listeners() {
        java.util.List<MemoTVCastSDK.ISetTvWifiListener> list = RemoteDevice.getInstance().getDeviceChangeListenerList();
        return list.toArray(new MemoTVCastSDK.ISetTvWifiListener[list.size()]);
    }

    /**
     * The set-up's last step, on a worker thread: the phone joins the device's hotspot
     * (config.mTubiAp) and reaches the device at the hotspot's gateway; the device gets the name
     * (resetname, when one was given), then the network and its password (changewifi: the live
     * Wi-Fi in mode 0, the phone's hotspot in mode 1); the phone rejoins the network it was on and
     * searches it, and a toast tells the result.
     */
    public void sendConnectInfo(final Context context, final StepConfig config) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = send(context.getApplicationContext(), config);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(result, false);
                    }
                });
            }
        }, "SendConnectInfo").start();
    }

    private int send(Context context, StepConfig config) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int home = wifi.getConnectionInfo().getNetworkId();
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = "\"" + config.mTubiAp.ssid + "\"";
        ap.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int apId = wifi.addNetwork(ap);
        int result = config.mode == 1 ? R.string.error_msg_device_connect_fail_4g : R.string.error_msg_device_connect_fail;
        if (apId != -1 && wifi.enableNetwork(apId, true) && awaitSsid(wifi, config.mTubiAp.ssid, true)) {
            final Device[] device = new Device[1];
            ControlPoint controlPoint = new ControlPoint();
            controlPoint.addDeviceChangeListener(new DeviceChangeListener() {
                @Override
                public void deviceAdded(Device dev) {
                    device[0] = dev;
                }
            });
            int gateway = wifi.getDhcpInfo().gateway;
            if (controlPoint.addDevice((gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "."
                    + ((gateway >> 16) & 0xff) + "." + ((gateway >> 24) & 0xff))) {
                result = sendTo(context, device[0], config);
            }
        }
        wifi.removeNetwork(apId);
        if (home != -1) {
            wifi.enableNetwork(home, true);
        }
        awaitSsid(wifi, config.mTubiAp.ssid, false);
        MemoTVCastSDK.startSearchLiveDevice(context);
        return result;
    }

    private int sendTo(Context context, Device device, StepConfig config) {
        MemoTVCastController controller = new MemoTVCastController();
        if (!TextUtils.isEmpty(config.deviceName)
                && !"1".equals(controller.getWifi(device, "resetname:" + config.deviceName))) {
            return R.string.cast_rename_fail;
        }
        String ssid = config.mode == 1 ? config.fgHotSpotName : config.mLiveWifiAp.ssid;
        try {
            // The device shows the network's name from a picture on the phone's server.
            String pic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tubecast/image/ssid.png";
            new File(pic).getParentFile().mkdirs();
            Bitmap bitmap = IOUtil.getTextBitmap(ssid.length() > 10 ? ssid.substring(0, 7) + "..." : ssid, 25, 240, 28);
            FileOutputStream out = new FileOutputStream(pic);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            MemoDeviceService.initIp(context);
            JSONObject json = new JSONObject().put("ssid", ssid).put("key", config.psw).put("wifi_name_pic",
                    String.format("http://%s:%s/%s", MemoDeviceService.mIp, PlayListService.sHttpPort, IOUtil.encodeUrl(pic)));
            if ("1".equals(controller.getWifi(device, "changewifi:" + IOUtil.encodeUrl(json.toString())))) {
                return R.string.cast_label_wifi_connected;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.string.cast_device_not_receive_wifi_config;
    }

    /** Waits up to 15 s until the phone is (on) or is no longer (!on) on the Wi-Fi with this SSID. */
    private static boolean awaitSsid(WifiManager wifi, String ssid, boolean on) {
        for (int i = 0; i < 150; i++) {
            String current = wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
            if (TextUtils.equals(ssid, current == null ? null : current.replace("\"", "")) == on) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
