/*
 * Connects the Java side of a tracker-protection feature to its native library through JNI. The
 * constructor runs a silent Java/native compatibility check and checks a command-line switch, then
 * loads rule sets through WebRefinerRuleSetManager. If any step fails, it marks the feature
 * disabled on the native side and throws, so no working instance exists. The @CalledByNative
 * factories and getters let native code build TrackerDomain, TrackerDomainStats and
 * ProtectionStatus objects and read TrackerDomain fields. Each public method that reaches native
 * code first asserts it is on the UI thread.
 */
package com.qualcomm.qti.webrefiner;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.chromium.base.CommandLine;
import org.chromium.base.ThreadUtils;
import org.chromium.base.annotations.CalledByNative;
import org.chromium.base.annotations.JNINamespace;
import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.WebDefender;
import org.chromium.content.browser.WebRefiner;

/**
 *  This class provides the APIs to access the properties of WebDefender.
 */
@JNINamespace("web_refiner")
public final class WebDefenderImpl extends WebDefender {

    /**
     * Their values are distinct powers of two (1, 2, 4, 8), so they can be combined as bit flags;
     * nothing in this class reads them.
     */
    public static final int CATEGORY_CDN_NON_TRACKER_DOMAIN_LIST = 8;
    public static final int CATEGORY_COOKIE_BLOCK_YELLOW_LIST = 2;
    public static final int CATEGORY_DNT_POLICY_HASH_LIST = 4;
    public static final int CATEGORY_TP_DOMAIN_LOGIN_EXCEPTIONS = 1;

    private static final String LOGTAG = "WebDefender";
    /**
     * When this switch is present, the constructor skips rule-set loading and treats
     * initialization as failed.
     */
    private static final String DISABLE_WEB_DEFENDER = "disable-web-defender";
    private final Context mContext;

    /**
     * Native code uses this to return per-page statistics as a Java object; the arguments go to
     * the constructor unchanged.
     */
    @CalledByNative
    private static TrackerDomainStats createTrackerDomainStats(int count, int blocked,
                int allowed, int tabbedIntoYellowList, boolean enabled) {
        return new TrackerDomainStats(count, blocked, allowed, tabbedIntoYellowList, enabled);
    }

    @CalledByNative
    private static TrackerDomain createTrackerDomain(String name, int id, int trackerAction,
                boolean blockedByDefault, int networkType, boolean doNotTrack) {
        return new TrackerDomain(name, id, trackerAction, blockedByDefault,
                networkType, doNotTrack);
    }

    @CalledByNative
    private static ProtectionStatus createProtectionStatus(TrackerDomain[] logArray,
                boolean enabled) {
        return new ProtectionStatus(logArray, enabled);
    }

    /**
     * The returned array has every slot null, so the caller must fill each index before the array
     * is handed on, for example to createProtectionStatus.
     */
    @CalledByNative
    private static TrackerDomain[] createTrackerDomainList(int size) {
        return new TrackerDomain[size];
    }

    /**
     * These two accessors let native code read a TrackerDomain's name and protective action, for
     * example from the arrays passed to nativeOverrideProtectiveActionsForTrackerDomains.
     */
    @CalledByNative
    private static String getDomainName(TrackerDomain object) {
        return object.mName;
    }

    @CalledByNative
    private static int getProtectiveAction(TrackerDomain object) {
        return object.mProtectiveAction;
    }

    public ProtectionStatus getProtectionStatus(ContentViewCore contentViewCore) {
        // Callers must be on the UI thread; the assertion runs before any native work is started.
        ThreadUtils.assertOnUiThread();
        return nativeGetProtectionStatus(contentViewCore);
    }

    public TrackerDomainStats getTrackerDomainStats(ContentViewCore contentViewCore) {
        ThreadUtils.assertOnUiThread();
        return nativeGetTrackerDomainStats(contentViewCore);
    }

    public void setDefaultPermission(boolean allow) {
        ThreadUtils.assertOnUiThread();
        nativeSetDefaultPermission(allow);
    }

    public void setPermissionForOrigins(String[] origins, int elementType, boolean allow) {
        ThreadUtils.assertOnUiThread();
        // Only element types 0, 1 and 2 are forwarded; a value such as 3 or -1 returns quietly
        // with no native call and no error.
        if (elementType < 0 || elementType > 2)
            return;

        nativeSetPermissionForOrigins(origins, elementType, allow);
    }

    public void resetAllIncognitoPermissions() {
        ThreadUtils.assertOnUiThread();
        nativeResetAllIncognitoPermissions();
    }

    public void overrideProtectiveActionsForTrackerDomains(TrackerDomain[] domains) {
        ThreadUtils.assertOnUiThread();
        // Override and reset share one native entry point, and the boolean picks the mode: false
        // here, true in resetProtectiveActionsForTrackerDomains.
        nativeOverrideProtectiveActionsForTrackerDomains(domains, false);
    }

    public void resetProtectiveActionsForTrackerDomains(TrackerDomain[] domains) {
        ThreadUtils.assertOnUiThread();
        nativeOverrideProtectiveActionsForTrackerDomains(domains, true);
    }

    public WebRefiner.FeatureName getFeatureName() {
        return new WebRefiner.FeatureName("Smart Protect - Web", "Web Defender (beta)");
    }

    /**
     * Success needs three things: the compatibility check passes, the disable switch is absent,
     * and loadWebDefenderRuleSets returns true. mStartTime is a local used only for the timing
     * log.
     */
    public WebDefenderImpl(Context context) throws Exception {
        boolean bInitializationSuccess = false;
        long mStartTime = SystemClock.uptimeMillis();

        mContext = context;
        // Passing false keeps compatibility failures out of the log here; WebRefinerImpl's
        // constructor passes true and logs them.
        if (WebRefinerImpl.checkCompatibility(false)) {
            // See if disabled from command line
            if (CommandLine.getInstance().hasSwitch(DISABLE_WEB_DEFENDER)) {
                Log.e(LOGTAG, "WebDefender disabled in commandline '--" + DISABLE_WEB_DEFENDER + "'");
            } else {
                WebRefinerRuleSetManager wrm = WebRefinerRuleSetManager.getInstance(mContext);
                bInitializationSuccess = wrm.loadWebDefenderRuleSets();
                if (!bInitializationSuccess) {
                    Log.e(LOGTAG, "FAILURE : Unable to load WebDefender configuration !");
                }
            }
        }

        // Don't allow WD methods to be called if, for whatever reason, we are not able to
        // initialize the WD library successfully
        if (!bInitializationSuccess) {
            // This runs before the throw so the native side is marked disabled even though the
            // caller only sees the exception.
            nativeSetWdDisabledInJava(true);
            throw new Exception("Initialization Failed!");
        }

        Log.d(LOGTAG, "Initialization time: " + (SystemClock.uptimeMillis() - mStartTime) + " ms");
    }

    /**
     * Like the other native-backed methods, this must be called on the UI thread.
     */
    public void ensurePendingRuleSetsApplied() {
        ThreadUtils.assertOnUiThread();
        nativeEnsurePendingWDRuleSetsApplied();
    }

    private static native WebDefender.TrackerDomainStats nativeGetTrackerDomainStats (
                ContentViewCore contentViewCore);
    private static native WebDefender.ProtectionStatus nativeGetProtectionStatus(
                ContentViewCore contentViewCore);
    private static native void nativeSetDefaultPermission(boolean allow);
    private static native void nativeSetPermissionForOrigins(String[] hosts, int elementType,
                boolean allow);
    private static native void nativeResetAllIncognitoPermissions();

    private static native void nativeOverrideProtectiveActionsForTrackerDomains(
                TrackerDomain[] domains, boolean reset);
    private static native void nativeSetWdDisabledInJava(boolean isDisabled);
    private static native void nativeEnsurePendingWDRuleSetsApplied();
}
