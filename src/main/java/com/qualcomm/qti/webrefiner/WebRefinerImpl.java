/*
 * Connects Java to a native URL-filtering library through JNI. The constructor checks
 * compatibility, then uses command-line switches and ruleSetPath to choose one of three outcomes:
 * load rule sets, run in statistics-only mode, or fail. A failure disables the native side and
 * throws. Rule sets are kept in a static map keyed by file path, and the add, update and remove
 * calls update that map alongside the matching native call. Native code calls back through the
 * @CalledByNative factories to build PageInfo and MatchedURLInfo objects, and to report finished
 * page sessions to a static listener.
 */
package com.qualcomm.qti.webrefiner;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import org.chromium.base.CommandLine;
import org.chromium.base.ThreadUtils;
import org.chromium.base.annotations.CalledByNative;
import org.chromium.base.annotations.JNINamespace;
import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.WebRefiner;
import org.chromium.content.browser.WebRefinerListener;

/**
 *  This class provides the APIs to access the properties of WebRefiner.
 */
@JNINamespace("web_refiner")
public final class WebRefinerImpl extends WebRefiner {
    private static final String LOGTAG = "WebRefiner";

    private static final String DISABLE_WEB_REFINER = "disable-web-refiner";
    private static final String RECORD_STATS = "record-web-refiner-stats";
    private final Context mContext;

    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes; IsValidRuleSet rejects any rule-set file longer than
     * this.
     */
    private final static int MAX_FILTER_FILE_SIZE = 16 * 1024 * 1024; // 16MB
    /**
     * The field is static, so the most recent setListener call on any instance receives every
     * session-end callback; while it is null, those events are dropped.
     */
    private static WebRefinerListener mListener = null;

    /**
     * The map is keyed by rule-set path and shared by all instances. Two RuleSets with the same
     * path share one entry, and the later one replaces the earlier.
     */
    private static HashMap<String, RuleSet> gActiveRuleSets = new HashMap<String, RuleSet>();

    /**
     * The integer selects which count native code returns: this method passes 3 for the total, and
     * getBlockedURLCount passes 1.
     */
    public int getTotalURLCount(ContentViewCore contentViewCore){
        /* Return the total URL count. */
        return nativeGetURLCountByType(contentViewCore, 3);
    }

    public int getBlockedURLCount(ContentViewCore contentViewCore){
        /* Return the blocked URL count. */
        return nativeGetURLCountByType(contentViewCore, 1);
    }

    public PageInfo getPageInfo(ContentViewCore contentViewCore){
        return nativeGetPageInfo(contentViewCore);
    }

    /**
     * Native code allocates the array here with every slot null and must fill each one before
     * passing it to createPageInfo.
     */
    @CalledByNative
    private static MatchedURLInfo[] createMatchedURLInfoArray(int size){
        return new MatchedURLInfo[size];
    }

    @CalledByNative
    private static MatchedURLInfo createMatchedURLInfo(String url, String suggestedUrl,
            String host,String path, int query, int status){
        return new MatchedURLInfo(url, suggestedUrl, host, path, query, status);
    }

    @CalledByNative
    private static PageInfo createPageInfo(MatchedURLInfo[] logArray, int totalURLCount,
            int blockedURLCount, int redirectedURLCount){
        return new PageInfo(logArray, totalURLCount, blockedURLCount, redirectedURLCount);
    }

    /**
     * Native code calls this when a page session finishes; the event reaches Java only if a
     * listener has been set.
     */
    @CalledByNative
    protected static void onPageSessionEnded(String host, long sessionStartTime,
            int numBlocked, int numProcessed) {
        if (mListener != null) {
            mListener.onPageSessionEnded(host, sessionStartTime, numBlocked, numProcessed);
        }
    }

    /**
     * Returns true only when the Java version string equals the native one and the native side
     * reports a supported platform. On a version mismatch, nativeIsSupportedPlatform is never
     * called. emitLogs only controls whether the reason is logged.
     */
    @CalledByNative
    protected static boolean checkCompatibility(boolean emitLogs) {
        int nCompatible = 0;
        String jVer = WebRefinerVersion.getVersion();
        String nVer = nativeGetVersion();

        if (jVer.equals(nVer)) {
            nCompatible = nativeIsSupportedPlatform() ? 1 : 0;
            if (nCompatible == 0 && emitLogs) {
                Log.e(LOGTAG, "Unsupported platform!");
            }
        } else if (emitLogs) {
            Log.e(LOGTAG, "Library version mismatch: Java: " + jVer + " Native: " + nVer);
        }

        return (nCompatible != 0);
    }

    /**
     * The outcome depends on the switches and ruleSetPath. With disable-web-refiner and
     * record-web-refiner-stats, it succeeds without loading rules. With disable-web-refiner alone,
     * it fails. With neither switch and a null path, it succeeds with no rules. With a non-null
     * path, it succeeds only if loadWebRefinerRuleSets returns true.
     */
    public WebRefinerImpl(Context context, String ruleSetPath) throws Exception {
        boolean bInitializationSuccess = false;

        long mStartTime = SystemClock.uptimeMillis();

        mContext = context;
        if (checkCompatibility(true)) {
            // Allow only "statistics collection" from command line
            if (CommandLine.getInstance().hasSwitch(DISABLE_WEB_REFINER)) {
                if (CommandLine.getInstance().hasSwitch(RECORD_STATS)) {
                    Log.d(LOGTAG,
                        "Initializing WebRefiner 'Statistics collection only' mode");
                    bInitializationSuccess = true;
                } else {
                    Log.e(LOGTAG,
                        "WebRefiner disabled in commandline '--" + DISABLE_WEB_REFINER + "'");
                }
            } else {

                // If no metadata file path is received, then initialize the library anyway so that
                // the stats collection component gets initialized !
                if (null != ruleSetPath) {
                    WebRefinerRuleSetManager wrm = WebRefinerRuleSetManager.getInstance(mContext);
                    bInitializationSuccess = wrm.loadWebRefinerRuleSets(ruleSetPath);
                    if (!bInitializationSuccess) {
                        Log.e(LOGTAG, "FAILURE : Unable to load WebRefiner filter configuration!");
                    }
                } else {
                    bInitializationSuccess = true;
                }
            }
        }

        // Don't allow WR methods to be called if, for whatever reason, we are not able to
        // initialize the WR library successfully
        if (!bInitializationSuccess) {
            // This must come before the throw so the native side rejects later calls even though
            // no instance is returned.
            nativeSetWrDisabledInJava(true);
            throw new Exception("Initialization Failed!");
        }

        Log.d(LOGTAG, "Initialization time: " + (SystemClock.uptimeMillis() - mStartTime) + " ms");
    }

    public void setListener(WebRefinerListener listener){
        mListener = listener;
    }

    /**
     * A rule set that fails validation is neither recorded nor sent to native code. A valid one is
     * recorded and sent with flags 0, which marks it as not transient.
     */
    public boolean addRuleSet(RuleSet ruleSet) {
        ThreadUtils.assertOnUiThread();
        boolean bSuccess = false;
        if (IsValidRuleSet(ruleSet)){
            addRuleSetToActiveList(ruleSet);
            nativeAddRules(ruleSet.mName, ruleSet.mPath, ruleSet.mCategory, ruleSet.mPriority, 0);
            bSuccess = true;
        }
        return bSuccess;
    }

    /**
     * No validation is done here, and the method always returns true. A non-zero flags value
     * reaches native code but is not added to gActiveRuleSets, so getActiveRuleSets never reports
     * it.
     */
    static boolean addRuleSetInternal(String name, String path, int category, int
            priority, int flags) {
        ThreadUtils.assertOnUiThread();
        if (flags == 0 /* not transient */) {
            addRuleSetToActiveList(new RuleSet(name, path, category, priority));
        }

        nativeAddRules(name, path, category, priority, flags);
        return true;
    }

    /**
     * Validation is the same as for addRuleSet; the active-list entry for the same path is
     * replaced by the new object.
     */
    public boolean updateRuleSet(RuleSet ruleSet) {
        ThreadUtils.assertOnUiThread();
        boolean bSuccess = false;
        if (IsValidRuleSet(ruleSet)){
            updateRuleSetInActiveList(ruleSet);
            nativeUpdateRules(ruleSet.mName, ruleSet.mPath, ruleSet.mCategory, ruleSet.mPriority, 0);
            bSuccess = true;
        }
        return bSuccess;
    }

    static boolean updateRuleSetInternal(String name, String path, int category,
            int priority, int flags) {
        ThreadUtils.assertOnUiThread();

        if (flags == 0 /* not transient */) {
            updateRuleSetInActiveList(new RuleSet(name, path, category, priority));
        }

        nativeUpdateRules(name, path, category, priority, flags);
        return true;
    }

    /**
     * Removal also goes through IsValidRuleSet. If the file is gone, unreadable, unwritable or too
     * large, or the priority is out of range, nothing is removed and false is returned. The native
     * side removes by path and category only.
     */
    public boolean removeRuleSet(RuleSet ruleSet) {
        ThreadUtils.assertOnUiThread();
        boolean bSuccess = false;
        if (IsValidRuleSet(ruleSet)) {
            removeRuleSetFromActiveList(ruleSet);
            nativeRemoveRules(ruleSet.mPath, ruleSet.mCategory, 0);
            bSuccess = true;
        }
        return bSuccess;
    }

    /**
     * Returns a new array whose order follows HashMap iteration, not the order the rule sets were
     * added.
     */
    public RuleSet[] getActiveRuleSets() {
        return gActiveRuleSets.values().toArray(new RuleSet[0]);
    }

    public void setDefaultPermission(boolean allow) {
        ThreadUtils.assertOnUiThread();
        nativeSetDefaultRestriction(allow);
    }

    public void setPermissionForOrigins(String[] hosts, int elementType, boolean allow) {
        ThreadUtils.assertOnUiThread();
        // Only element types 0, 1 and 2 are forwarded; anything else returns quietly without
        // telling native code.
        if (elementType < 0 || elementType > 2) {
            return;
        }

        nativeSetRestrictionForOrigins(hosts, elementType, allow);
    }

    public void resetAllIncognitoPermissions() {
        ThreadUtils.assertOnUiThread();
        nativeResetAllIncognitoRestrictions();
    }

    public void ensurePendingRuleSetsApplied() {
        ThreadUtils.assertOnUiThread();
        nativeEnsurePendingWRRuleSetsApplied();
    }

    public FeatureName getFeatureName() {
        return new FeatureName("Smart Protect - Web", "Web Refiner");
    }

    /**
     * A rule set is valid when its priority is in 0..99 and its file exists, is readable and
     * writable, and is at most MAX_FILTER_FILE_SIZE bytes. For example, priority 100 fails, and so
     * does a 16,777,217-byte file.
     */
    private boolean IsValidRuleSet(RuleSet ruleSet) {
        boolean bValid = false;
        if ((ruleSet.mPriority >= 0) && (ruleSet.mPriority <= 99)) {
            File ruleSetFile = new File(ruleSet.mPath);
            if ((ruleSetFile.exists()) && (ruleSetFile.canRead()) && (ruleSetFile.canWrite())) {
                if (ruleSetFile.length() <= MAX_FILTER_FILE_SIZE) {
                    bValid = true;
                }
            }
        }
        return bValid;
    }

    private static void addRuleSetToActiveList(RuleSet ruleSet) {
        gActiveRuleSets.put(ruleSet.mPath, ruleSet);
    }

    private static void removeRuleSetFromActiveList(RuleSet ruleSet) {
        gActiveRuleSets.remove(ruleSet.mPath);
    }

    /**
     * Both steps key on mPath, so afterwards the entry for that path holds the new RuleSet object
     * whether or not one existed before.
     */
    private static void updateRuleSetInActiveList(RuleSet ruleSet) {
        removeRuleSetFromActiveList(ruleSet);
        addRuleSetToActiveList(ruleSet);
    }

    private static native String nativeGetVersion();
    private static native boolean nativeIsSupportedPlatform();
    private static native int nativeGetURLCountByType(ContentViewCore contentViewCore, int type);
    private static native void nativeAddRules(String name, String path, int category, int priority,
            int flags);
    private static native void nativeUpdateRules(String name, String path, int category,
            int priority, int flags);
    private static native void nativeRemoveRules(String path, int category, int flags);
    private static native PageInfo nativeGetPageInfo(ContentViewCore contentViewCore);
    private static native void nativeSetDefaultRestriction(boolean allow);
    private static native void nativeSetRestrictionForOrigins(String[] hosts, int elementType,
            boolean allow);
    private static native void nativeResetAllIncognitoRestrictions();
    private static native void nativeSetWrDisabledInJava(boolean isDisabled);
    private static native void nativeEnsurePendingWRRuleSetsApplied();
}
