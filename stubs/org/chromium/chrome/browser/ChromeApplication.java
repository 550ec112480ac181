// Stand-in for Chromium's ChromeApplication (a browser engine, not served): the Application base
// class whose static getInstance() the app's code calls. MyTubeApplication extends it.
package org.chromium.chrome.browser;

import android.app.Application;

public class ChromeApplication extends Application {
    private static ChromeApplication sInstance;

    public ChromeApplication() {
        sInstance = this;
    }

    public static ChromeApplication getInstance() {
        return sInstance;
    }
}
