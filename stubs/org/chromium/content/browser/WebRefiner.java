// Stand-in for the Chromium fork's org.chromium.content.browser.WebRefiner (a browser engine,
// not served): the base of the content filter (com.qualcomm.qti.webrefiner.WebRefinerImpl) and
// the value types it hands to and takes from the engine.
package org.chromium.content.browser;

public abstract class WebRefiner {

    /** A filter rule file: its name, path, category and priority (0..99). */
    public static class RuleSet {
        public final String mName;
        public final String mPath;
        public final int mCategory;
        public final int mPriority;

        public RuleSet(String name, String path, int category, int priority) {
            mName = name;
            mPath = path;
            mCategory = category;
            mPriority = priority;
        }
    }

    /** One URL a page requested that matched a rule, and what was done with it. */
    public static class MatchedURLInfo {
        public final String mUrl;
        public final String mSuggestedUrl;
        public final String mHost;
        public final String mPath;
        public final int mQuery;
        public final int mStatus;

        public MatchedURLInfo(String url, String suggestedUrl, String host, String path,
                int query, int status) {
            mUrl = url;
            mSuggestedUrl = suggestedUrl;
            mHost = host;
            mPath = path;
            mQuery = query;
            mStatus = status;
        }
    }

    /** The matched URLs of one page and its URL counts. */
    public static class PageInfo {
        public final MatchedURLInfo[] mMatchedURLInfoList;
        public final int mTotalUrls;
        public final int mBlockedUrls;
        public final int mRedirectedUrls;

        public PageInfo(MatchedURLInfo[] matchedURLInfoList, int totalUrls, int blockedUrls,
                int redirectedUrls) {
            mMatchedURLInfoList = matchedURLInfoList;
            mTotalUrls = totalUrls;
            mBlockedUrls = blockedUrls;
            mRedirectedUrls = redirectedUrls;
        }
    }

    /** The user-visible names of a feature: its group and its own name. */
    public static class FeatureName {
        public final String mGroupName;
        public final String mFeatureName;

        public FeatureName(String groupName, String featureName) {
            mGroupName = groupName;
            mFeatureName = featureName;
        }
    }
}
