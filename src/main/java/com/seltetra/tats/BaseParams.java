/*
 * Builds the encoded parameter string sent with stat requests. Common device and app fields are
 * gathered, caller entries are merged over them, and the result becomes one JSON object. That JSON
 * text is then Base64-encoded from its UTF-8 bytes.
 */
package com.seltetra.tats;

import android.content.Context;
import android.util.Base64;

import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.utils.ManifestUtils;
import com.seltetra.utils.TestXlog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParams {

    public static String getParamsStr(Map<String, String> mParmasMap){

        String mapStr = null;
        try {
            Map<String, String> pramsMap = getBaseParams();
            // Caller entries are added after the common ones, so a caller key that matches a
            // common key replaces its value.
            if(null != mParmasMap){
                pramsMap.putAll(mParmasMap);
            }
            JSONObject mJsonObject = new JSONObject();
            for(Map.Entry<String, String> entry : pramsMap.entrySet()) {
                try {
                    // A null value makes JSONObject.put drop that key rather than store it.
                    mJsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            String resultStr = mJsonObject.toString();
            TestXlog.i("lzz-params", "params = " + resultStr);

            // Base64.DEFAULT wraps long output and ends with a newline, so the result contains
            // newline characters; StatManager URL-encodes it before sending.
            mapStr = Base64.encodeToString(resultStr.getBytes("utf-8"), Base64.DEFAULT);

        } catch (Exception e) {
            TestXlog.i("lzz-params", "Exception = " + e.toString());
        }

        // Stays null when any step throws, because the failure is only logged.
        return mapStr;
    }

    //公共参数
    private static Map<String, String> getBaseParams(){
        // When no SDK context is available, the map comes back empty and only the caller's entries
        // are sent.
        Map<String, String> map = new HashMap<String, String>();
        Context mContext = MemoTVCastSDK.getInstance();
        if(null != mContext){
            String b2 = ManifestUtils.getAnAndroidIDdroidID(mContext);
            String p3 = ManifestUtils.getPackageName(mContext);
            String vercode = ManifestUtils.getVersionCode(mContext) + "";
            String lang = DeviceUtils.getLocalanguage(mContext);
            String md5 = ManifestUtils.getAppSignature(mContext);
            map.put("b2", b2);
            map.put("p3", p3);
            map.put("vercode", vercode);
            map.put("lang", lang);
            map.put("md5", md5);

            map.put("cast_sdk_vercode", "30030");
        }
        return map;
    }
}
