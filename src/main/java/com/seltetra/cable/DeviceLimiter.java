/*
 * Decides whether a discovered UPnP device should be hidden, by checking its type code against a
 * list of allowed type codes held in mDeviceLimitList. The list comes from one of three places:
 * setDeviceLimit with a server response, a response stored in preferences under
 * SpUtils.sKeyDeviceLimit, or an init request that isDeviceLimit sends when nothing is stored.
 * parseDeviceType turns the "type" array of a JSON object into that int list. A stored "ALL" means
 * no device is limited. Once the list is set, isDeviceLimit decides from it alone and does not
 * read storage again.
 */
package com.seltetra.cable;

import android.content.Context;
import android.text.TextUtils;

import com.seltetra.sdk.IMemoDeviceListener;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.tats.StatManager;
import com.seltetra.utils.SpUtils;
import com.seltetra.utils.TestXlog;

import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制哪些设备可以显示
 */
public class DeviceLimiter {

    // 保存可以显示的设备类型
    public int[] mDeviceLimitList = null;

    /**
     * Stored instead of a type list when no usable list was parsed; isDeviceLimit then shows every
     * device.
     */
    public static final String sDefaultValue = "ALL";

    private static DeviceLimiter instance = null;

    private DeviceLimiter() {
    }
    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static DeviceLimiter getInstace(){
        if (instance == null){
            instance = new DeviceLimiter();
        }
        return instance;
    }

    /**
     * 判断该设备是否应被限制显示
     */
    public boolean isDeviceLimit(final Device device){

        TestXlog.i(StatManager.sTag,"is device limit :"+device.getFriendlyName());
        int dtype = device.getDeviceType86();

        TestXlog.i(StatManager.sTag,"dtype is "+dtype);

        // A type of -1 is never limited.
        if (dtype == -1){
            return false;
        }
        // Once a list is held, a device is limited unless its type appears in it; for example,
        // with the list [3,5] a type of 4 returns true and a type of 5 returns false.
        if (mDeviceLimitList !=null ){
            for (int i = 0;i<mDeviceLimitList.length;i++){
                if (mDeviceLimitList[i] == dtype){
                    return false;
                }
            }
            return true;
        }


        Context context = MemoTVCastSDK.getInstance();
        // Without an SDK context, nothing can be read, so the device is shown.
        if (context == null){
            return false;
        }

        // 从本地读取信息
        String response = SpUtils.getString(context,SpUtils.sKeyDeviceLimit,null);
        TestXlog.i(StatManager.sTag,"get local response is:"+response);
        // Nothing is stored, so the server is asked asynchronously and this call falls through to
        // return false; the device is shown until the response arrives and listeners are told.
        if (TextUtils.isEmpty(response)){

            TestXlog.i(StatManager.sTag,"request result from online");

            StatManager.getInstance().sendInitRequest(context, new StatManager.StatRequestCallback() {
                @Override
                public void onResponse(String res) {
                    TestXlog.i(StatManager.sTag, "request get the response ");
                    List<IMemoDeviceListener> listeners = DeviceContainer.getInstance().getMemoDeviceListeners();
                    // The response is parsed only when listeners exist, and it is not written to
                    // preferences here.
                    if (listeners != null && listeners.size() > 0) {
                        try {
                            TestXlog.i(StatManager.sTag, "parse device type");
                            mDeviceLimitList = parseDeviceType(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        TestXlog.i(StatManager.sTag,"mlimit list from parse is "+(mDeviceLimitList==null?"null":"not null"));

                        if (mDeviceLimitList != null) {
                            // This call now takes the held-list branch above, so it sends no
                            // further request.
                            if (isDeviceLimit(device)) {
                                for (IMemoDeviceListener listener : listeners) {
                                    TestXlog.i(StatManager.sTag, "listener ondevice limit ,type is " +device.getDeviceType86());
                                    // Every registered listener gets the name, chip id and type of
                                    // the limited device.
                                    listener.onDeviceLimit(device.getFriendlyName(), device.getChipId(),device.getDeviceType86());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onRequestError() {

                }
            });
        }else{
            // "ALL" means no limit, so the stored value is not parsed.
            if (TextUtils.equals(sDefaultValue,response) ) {
                return false;
            }
            try {
                // If parsing fails or finds no "type" entries, the list stays null and the device
                // is shown.
                mDeviceLimitList = parseDeviceType(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mDeviceLimitList == null || mDeviceLimitList.length == 0){
                return false;
            }
            for (int i = 0; i < mDeviceLimitList.length; i++) {
                if (mDeviceLimitList[i] == dtype) {
                    return false;
                }
            }
            return true;
        }
        return false;

    }


    /**
     * 保存设备类型限制信息
     */
    public void setDeviceLimit(final Context context,String response){
        TestXlog.i(StatManager.sTag,"setDeviceLimit");
        try {
            // parseDeviceType gives null for empty text or a missing or empty "type" array, and
            // then "ALL" is stored instead of the response.
            mDeviceLimitList = parseDeviceType(response);
            if (mDeviceLimitList == null || mDeviceLimitList.length == 0){
                TestXlog.i(StatManager.sTag,"put string ALL");

                SpUtils.putString(context,SpUtils.sKeyDeviceLimit,sDefaultValue);
            }else{
                TestXlog.i(StatManager.sTag,"put string response String "+response);
                SpUtils.putString(context,SpUtils.sKeyDeviceLimit,response);
            }

        } catch (JSONException e) {
            // The exception is thrown before the assignment, so the list keeps its earlier value,
            // and "ALL" is stored only if that value is null or empty.
            e.printStackTrace();
            if (mDeviceLimitList == null || mDeviceLimitList.length == 0){
                TestXlog.i(StatManager.sTag,"put string ALL");

                SpUtils.putString(context,SpUtils.sKeyDeviceLimit,sDefaultValue);
            }
        }
    }
    /**
     * 解析服务端返回的可以显示的设备类型
     */
    public int[] parseDeviceType(String response) throws JSONException {
        int[] result = null;
        // Empty text returns null without parsing.
        if (TextUtils.isEmpty(response)){
            TestXlog.i(StatManager.sTag,"response string is null");
            return result;
        }

        JSONObject json = new JSONObject(response);
        // A missing or empty "type" array leaves the result null rather than an empty array; for
        // example, {"type":[2,7]} gives [2,7], and a non-integer entry makes getInt throw
        // JSONException.
        JSONArray array = json.optJSONArray("type");
        if (array!=null && array.length()>0){
            result = new int[array.length()];
            for (int i =0;i<array.length();i++){
                result[i] = array.getInt(i);
            }
        }
        TestXlog.i(StatManager.sTag,"return result is "+(result==null?"null":"not null"));


        return result;
    }
}
