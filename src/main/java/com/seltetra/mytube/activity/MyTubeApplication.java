/*
 * Application subclass that stores itself in a static field from its constructor, then initialises
 * the XLog and cast SDKs after base startup.
 */
package com.seltetra.mytube.activity;

import android.app.Application;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.sdk.MemoTVCastSDK;

public class MyTubeApplication extends org.chromium.chrome.browser.ChromeApplication {
	private static MyTubeApplication sContext = null;

	public static MyTubeApplication getInstance() {
		return sContext;
	}

	public MyTubeApplication() {

		sContext = this;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		XlogInstance.init(this);
		MemoTVCastSDK.init(this);
	}
}
