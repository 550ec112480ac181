// Stand-in for the Chromium fork's org.chromium.content.browser.WebDefender (a browser engine,
// not served): the base of the tracker protection (com.qualcomm.qti.webrefiner.WebDefenderImpl)
// and the value types it hands to and takes from the engine.
package org.chromium.content.browser;

public abstract class WebDefender {

    /** Tracker counts of one page, and whether protection is on. */
    public static class TrackerDomainStats {
        public final int mCount;
        public final int mBlocked;
        public final int mAllowed;
        public final int mTabbedIntoYellowList;
        public final boolean mEnabled;

        public TrackerDomainStats(int count, int blocked, int allowed, int tabbedIntoYellowList,
                boolean enabled) {
            mCount = count;
            mBlocked = blocked;
            mAllowed = allowed;
            mTabbedIntoYellowList = tabbedIntoYellowList;
            mEnabled = enabled;
        }
    }

    /** One tracker domain and the action taken on it. */
    public static class TrackerDomain {
        public final String mName;
        public final int mId;
        public final int mProtectiveAction;
        public final boolean mBlockedByDefault;
        public final int mNetworkType;
        public final boolean mDoNotTrack;

        public TrackerDomain(String name, int id, int protectiveAction, boolean blockedByDefault,
                int networkType, boolean doNotTrack) {
            mName = name;
            mId = id;
            mProtectiveAction = protectiveAction;
            mBlockedByDefault = blockedByDefault;
            mNetworkType = networkType;
            mDoNotTrack = doNotTrack;
        }
    }

    /** The tracker domains of one page, and whether protection is on. */
    public static class ProtectionStatus {
        public final TrackerDomain[] mTrackerDomains;
        public final boolean mEnabled;

        public ProtectionStatus(TrackerDomain[] trackerDomains, boolean enabled) {
            mTrackerDomains = trackerDomains;
            mEnabled = enabled;
        }
    }
}
