// Stand-in for TalkingData's analytics agent com.tendcloud.tenddata.TCAgent (an analytics service,
// not served): a plain stand-in that sends nothing. It keeps the page-view calls locally: the
// time each page was started and, when it ends, logs how long it was shown.
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";
    private static final Map<String, Long> sPageStarts = new HashMap<String, Long>();

    private TCAgent() {
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        sPageStarts.put(pageName, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = sPageStarts.remove(pageName);
        if (start != null) {
            Log.d(TAG, "page " + pageName + " shown "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
