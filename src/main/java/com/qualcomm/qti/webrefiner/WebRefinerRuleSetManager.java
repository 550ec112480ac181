package com.qualcomm.qti.webrefiner;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the rule sets of WebRefiner and WebDefender into the native library at start-up.
 *
 * WebRefiner's rule sets are listed in a metadata file (the path WebRefinerImpl is given):
 * {"rule_sets":[{"name":"ads","path":"ads.txt","category":1,"priority":10}, ...]}; a relative
 * path is taken from the metadata file's folder. WebDefender's lists are files in the app's
 * "web_defender" folder, one per category of WebDefenderImpl.
 */
public class WebRefinerRuleSetManager {
    private static final String LOGTAG = "WebRefinerRuleSetManager";

    private static final String WEB_DEFENDER_DIR = "web_defender";
    /**
     * Rule sets with non-zero flags go to native code only, so WebDefender's lists never show
     * among WebRefiner's active rule sets.
     */
    private static final int FLAG_TRANSIENT = 1;
    private static final int WEB_DEFENDER_PRIORITY = 0;

    private static final String[] WEB_DEFENDER_LISTS = {
            "tp_domain_login_exceptions", "cookie_block_yellow_list",
            "dnt_policy_hash_list", "cdn_non_tracker_domain_list"};
    private static final int[] WEB_DEFENDER_CATEGORIES = {
            WebDefenderImpl.CATEGORY_TP_DOMAIN_LOGIN_EXCEPTIONS,
            WebDefenderImpl.CATEGORY_COOKIE_BLOCK_YELLOW_LIST,
            WebDefenderImpl.CATEGORY_DNT_POLICY_HASH_LIST,
            WebDefenderImpl.CATEGORY_CDN_NON_TRACKER_DOMAIN_LIST};

    private static WebRefinerRuleSetManager sInstance;
    private final Context mContext;

    private WebRefinerRuleSetManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WebRefinerRuleSetManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebRefinerRuleSetManager(context);
        }
        return sInstance;
    }

    /**
     * Adds every rule set the metadata file lists whose file can be read. Returns false when the
     * metadata file cannot be read or parsed.
     */
    public boolean loadWebRefinerRuleSets(String metadataPath) {
        File metadata = new File(metadataPath);
        JSONArray ruleSets;
        try {
            ruleSets = new JSONObject(readFile(metadata)).getJSONArray("rule_sets");
        } catch (IOException | JSONException e) {
            Log.e(LOGTAG, "Cannot read rule set metadata " + metadataPath + ": " + e);
            return false;
        }
        for (int i = 0; i < ruleSets.length(); i++) {
            JSONObject ruleSet = ruleSets.optJSONObject(i);
            if (ruleSet == null) {
                continue;
            }
            File file = new File(ruleSet.optString("path"));
            if (!file.isAbsolute()) {
                file = new File(metadata.getParentFile(), ruleSet.optString("path"));
            }
            if (!file.canRead()) {
                Log.e(LOGTAG, "Rule set file missing: " + file);
                continue;
            }
            WebRefinerImpl.addRuleSetInternal(ruleSet.optString("name"), file.getAbsolutePath(),
                    ruleSet.optInt("category"), ruleSet.optInt("priority"), 0);
        }
        return true;
    }

    /**
     * Adds each of WebDefender's lists found in the app's "web_defender" folder. Returns false
     * when none is there.
     */
    public boolean loadWebDefenderRuleSets() {
        File dir = new File(mContext.getFilesDir(), WEB_DEFENDER_DIR);
        int loaded = 0;
        for (int i = 0; i < WEB_DEFENDER_LISTS.length; i++) {
            File file = new File(dir, WEB_DEFENDER_LISTS[i]);
            if (file.canRead()) {
                WebRefinerImpl.addRuleSetInternal(WEB_DEFENDER_LISTS[i], file.getAbsolutePath(),
                        WEB_DEFENDER_CATEGORIES[i], WEB_DEFENDER_PRIORITY, FLAG_TRANSIENT);
                loaded++;
            }
        }
        return loaded > 0;
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
