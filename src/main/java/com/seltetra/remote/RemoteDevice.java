/*
 * Tracks a cast receiver's Wi-Fi state and the access points seen while configuring it, through
 * one lazily created shared instance. Status and SSID queries read the MemoStatusPacket stored in
 * ConnectInfoSender.sDevicePacketMap under a device's chip id. disConnectDeviceWifi sends the
 * receiver to access-point mode, then drops it from DeviceContainer and from that map on timers.
 * Two lists are filled separately: startScan refreshes mAplist through the scan callback, while
 * collectWifilist builds mAccessPointList from 2.4 GHz networks and records the phone's current
 * network in the step config.
 */
package com.seltetra.remote;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.seltetra.CastContext;
import com.seltetra.OnScanResultListener;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.cast.R;
import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.uiwidget.CastAlertDialog;
import com.seltetra.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cybergarage.upnp.Device;

public class RemoteDevice implements OnScanResultListener {
    static RemoteDevice sRemoteDevice;

    private RemoteDevice() {

    }

    /**
     * Creates the instance on the first call while holding the monitor of
     * CastSessionManager.class, so concurrent first calls get the same object.
     */
    public static RemoteDevice getInstance() {
        synchronized (CastSessionManager.class) {
            if (sRemoteDevice == null)
                sRemoteDevice = new RemoteDevice();

            return sRemoteDevice;
        }

    }

    /**
     * Each listener is kept once, because registration skips one already present; the getter
     * returns this list itself, so callers see later changes and can change it.
     */
    private List<MemoTVCastSDK.ISetTvWifiListener> mDeviceChangeListenerList = new ArrayList<MemoTVCastSDK.ISetTvWifiListener>();

    public List<MemoTVCastSDK.ISetTvWifiListener> getDeviceChangeListenerList() {
        return mDeviceChangeListenerList;
    }

    public void registDeviceConectStateListener(MemoTVCastSDK.ISetTvWifiListener listener) {
        if (!mDeviceChangeListenerList.contains(listener)) {
            mDeviceChangeListenerList.add(listener);
        }

    }

    public void unRegistDeviceConectStateListener(MemoTVCastSDK.ISetTvWifiListener listener) {
        if (mDeviceChangeListenerList.contains(listener)) {
            mDeviceChangeListenerList.remove(listener);
        }
    }

    /**
     * Codes compared with what getCurDeviceWifiState returns; 1 is also its result when there is
     * no packet.
     */
    public static final int sDeviceNotConnected = 1;
    public static final int sDeviceConnecting = 2;
    public static final int sDeviceConnected = 3;


    public AccessPoint mUserSelectAccessPoint;
    /**
     * Holds the device being disconnected from a successful disConnectDeviceWifi until the delayed
     * removal by UDN 3000 ms later resets it to null.
     */
    public Device mToBeClearDevice = null;

    /**
     * Looks up the packet under the selected device's chip id exactly as it stands and returns the
     * packet's status field.
     */
    public int getCurDeviceWifiState() {
        HashMap<String, MemoStatusPacket> map = ConnectInfoSender.sDevicePacketMap;
        Device curDevice = DeviceContainer
                .getInstance().getSelectedDevice();
        if (curDevice != null) {
            MemoStatusPacket packet = map
                    .get(curDevice.getChipId());
            if (packet != null) {
                return packet.status;
            }

        }

        // With no selected device or no status packet, the device counts as not connected.
        return sDeviceNotConnected;
    }

    public String getDeviceWifiSSID(Device device) {
        String ssid = "";
        if (device != null && !TextUtils.isEmpty(device.getChipId())) {
            HashMap<String, MemoStatusPacket> map = ConnectInfoSender.sDevicePacketMap;
            String chipId = device.getChipId();
            // Uses the part of the chip id before the first '#', so "abc#2" looks up "abc"; an id
            // without '#' is used whole.
            MemoStatusPacket packet = map
                    .get(chipId.contains("#") ? chipId.split("#")[0] : chipId);
            if (packet != null) {
                ssid = packet.reciveSSID;
            }

        }

        return ssid;
    }

    /**
     * 获取当前设备wifi ssid
     */
    public String getCurDeviceWifiSSID() {
        HashMap<String, MemoStatusPacket> map = ConnectInfoSender.sDevicePacketMap;
        Device curDevice = DeviceContainer
                .getInstance().getSelectedDevice();
        if (curDevice != null) {
            MemoStatusPacket packet = map
                    .get(curDevice.getChipId());
            if (packet != null) {
                return packet.reciveSSID;
            }

        }

        return "";
    }

    /**
     * All work runs on a ThreadHelper worker, and the delayed cleanup and the failure alert are
     * posted to the main looper.
     */
    public void disConnectDeviceWifi(final FragmentActivity context,
                                     final Device device) {


        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                MemoTVCastController controller = new MemoTVCastController();
                boolean success = controller.setWifi(device, "option:goto_ap");

                // The session for this chip id is released whether or not setWifi succeeded.
                CastContext.getSharedInstance(context).getCastSessionManager()
                        .releaseSession(device.getChipId());

                final Handler handler = new Handler(Looper.getMainLooper());
                if (success) {
                    mToBeClearDevice = device;
                    DeviceContainer.getInstance().removeDevice(device);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            DeviceContainer.getInstance().removeDevice(device.getUDN());
                            mToBeClearDevice = null;
                        }

                    }, 3000);

                    // Removes the status packet twice, at 3000 ms and 6000 ms (i = 0 and 1), so a
                    // packet stored again for this chip id after the first removal is dropped by
                    // the second.
                    for (int i = 0; i < 2; i++) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                ConnectInfoSender.sDevicePacketMap.remove(device.getChipId());

                            }

                        }, (i + 1) * 3000);

                    }

                    CastSession currentCastSession = CastSessionManager.getInstance().getCurrentCastSession();
                    if(currentCastSession!=null){
                        currentCastSession.stopPlay();
                    }

                } else {
                    // With a null context no alert is shown and the failure passes silently.
                    if (context != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                CastAlertDialog.startAlert(context, context.getString(R.string.cast_notice), context
                                        .getString(R.string.cast_disconnect_fail));
                            };
                        });

                    }
                }

            }
        });

    }

    /**
     * Empties mAplist first so only this scan's results appear; they arrive through
     * onScanResultUpdateChanged because this object registers itself before the scan starts.
     */
    public void startScan() {
        RemoteDevice.getInstance().clearHistoryData();
        MemoTVCastSDK.registerScanReceiver(this);
        MemoTVCastSDK.startScan();
    }

    public void clearHistoryData() {
        mAplist.clear();
    }

    public void setUserSelectAccessPoint(AccessPoint ap) {
        mUserSelectAccessPoint = ap;
    }

    List<AccessPoint> mAplist = new ArrayList<AccessPoint>();

    List<AccessPoint> mAccessPointList = new ArrayList<AccessPoint>();

    /**
     * 返回扫描回调得到的接入点列表
     */
    public List<AccessPoint> getApList() {
        return mAplist;
    }

    /**
     * 返回collectWifilist收集的2.4G wifi列表
     * @return wifiList
     */
    public List<AccessPoint> getWifiList(){
        return mAccessPointList;
    }


    @Override
    public void onScanErrorOccurs() {

    }

    @Override
    public void onScanResultUpdateChanged(List<AccessPoint> accessPointsList) {

        mAplist.clear();
        if(!accessPointsList.isEmpty()){
            mAplist.addAll(accessPointsList);
        }


    }

    /**
     * Keeps a network only if its frequency in MHz starts with 2 (2437 passes, 5180 does not), its
     * SSID is not blank and it lacks DEVICE_AP_PREFIX. A null or empty scan leaves the previous
     * list in place, since the clear happens only inside the check.
     */
    public void collectWifilist(){
        List<ScanResult> list = MemoTVCastSDK.getScanResults();
        String currentSsid = MemoTVCastSDK.getSSID();
        if (list != null && list.size() > 0) {
            mAccessPointList.clear();
            for (ScanResult scanResult : list) {
                if (String.valueOf(scanResult.frequency).startsWith("2")
                        && !scanResult.SSID.trim().isEmpty()
                        && !scanResult.SSID.startsWith(MemoTVCastSDK.DEVICE_AP_PREFIX)) {
                    AccessPoint accessPoint = new AccessPoint(scanResult);
                    // The entry matching the phone's connected SSID becomes
                    // stepConfig.mLiveWifiAp; when nothing matches, the earlier value stays.
                    if (!TextUtils.isEmpty(currentSsid) && TextUtils.equals(currentSsid, scanResult.SSID)) {
                        CastSessionManager.getInstance().stepConfig.mLiveWifiAp = accessPoint;
                    }
                    mAccessPointList.add(accessPoint);
                }

            }
        }
    }
}
