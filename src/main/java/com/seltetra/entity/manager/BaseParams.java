/*
 * Builds a Base64-encoded JSON parameter string from a fixed set of app and device values. Both
 * getParamsStr variants gather a map, copy each entry into a JSONObject and encode its text. The
 * instance form takes the version code and package name from the caller. The static form reads
 * them from ChromeApplication and merges in extra caller entries.
 */
package com.seltetra.entity.manager;

import android.util.Base64;

import com.seltetra.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseParams {

	public String getParamsStr(String vercode, String pkgName) {
		Map<String, String> base = getBaseParams(vercode, pkgName);
		JSONObject json = new JSONObject();
		for (HashMap.Entry<String, String> entry : base.entrySet()) {
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// NO_WRAP keeps the result on one line with no trailing newline; getBytes uses the
		// platform default charset.
		return Base64.encodeToString(json.toString().trim()
				.getBytes(), Base64.NO_WRAP);
	}

	private Map<String, String> getBaseParams(String vercode, String pkgName) {
		Map<String, String> baseParams = new HashMap<String, String>();
		baseParams.put("p1", Utils.getSignMd5Str());
		baseParams.put("p3", pkgName);
		baseParams.put("p6", vercode);
		baseParams.put("b2",
				Utils.getAnAndroidIDdroidID(ChromeApplication.getInstance()));
		baseParams.put("b6", Utils.getLaunguage());
		return baseParams;
	}
	
	public static String getParamsStr(Map<String, String> params) {
		Map<String, String> base = getBaseParams();
		// putAll runs after the base map is built, so caller entries replace base keys; passing
		// {"p6": "7"} sends "7" instead of the installed version code.
		base.putAll(params);
		JSONObject json = new JSONObject();
		// HashMap order is unspecified, so the key order in the JSON text, and thus the encoded
		// string, can differ for equal maps.
		for (HashMap.Entry<String, String> entry : base.entrySet()) {
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Base64.encodeToString(json.toString().trim()
				.getBytes(), Base64.NO_WRAP);
	}

	private static Map<String, String> getBaseParams() {
		Map<String, String> baseParams = new HashMap<String, String>();
		baseParams.put("p1", Utils.getSignMd5Str());
		baseParams.put("p3", ChromeApplication.getInstance().getPackageName());
		baseParams.put("p6", String.valueOf(Utils.getVersionCode(ChromeApplication.getInstance())));
		baseParams.put("b2", Utils.getAnAndroidIDdroidID(ChromeApplication.getInstance()));
		baseParams.put("b6", Utils.getLaunguage());
		return baseParams;
	}
}
