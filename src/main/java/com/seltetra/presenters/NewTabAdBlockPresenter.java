/*
 * Keeps an in-memory set of blocked new-tab URLs in step with a server list. syncServerData sends
 * the locally stored list version. When the reply carries a different version, it stores that
 * version and writes the returned URLs to NewTabAdBlockManager; after any response it reloads the
 * set from the database. isBlock checks only that set, which stays empty until the first response
 * arrives, so nothing is blocked before then.
 */
package com.seltetra.presenters;

import com.seltetra.databases.NewTabAdBlockManager;
import com.seltetra.util.SharePreferenceDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTabAdBlockPresenter {

    private static Set<String> sTabAdList = new HashSet<>();

    public static void syncServerData() {
        // The callback captures the version read here and compares it with the server's, so only a
        // changed version triggers a database write.
        final int version = SharePreferenceDataManager.getInt(ChromeApplication.getInstance(), "SETTING_PRE",
                SharePreferenceDataManager.SettingsXml.KEY_NEW_TAB_AD_BLOCK_VERSION.key,
                SharePreferenceDataManager.SettingsXml.KEY_NEW_TAB_AD_BLOCK_VERSION.defaultValue.intValue());
        String url = String.format("http://api.appvendor.example/tubicast/adblock_url?version=%d", version);
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ChromeApplication app = ChromeApplication.getInstance();
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply without a version field gives 0, which counts as a change unless the
                    // stored version is also 0.
                    int newVersion = jsonObject.optInt("version");
                    if (version != newVersion) {
                        SharePreferenceDataManager.setInt(app, "SETTING_PRE",
                                SharePreferenceDataManager.SettingsXml.KEY_NEW_TAB_AD_BLOCK_VERSION.key, newVersion);
                        List<String> urlList = new ArrayList<>();
                        JSONArray urls = jsonObject.optJSONArray("urls");
                        // A missing urls array gives an empty list instead of failing.
                        int length = urls == null ? 0 : urls.length();
                        for (int i = 0; i < length; i++) {
                            urlList.add(urls.optString(i));
                        }

                        try {
                            urlList.add("onclicksuper.com");
                            // Any exception from the insert is swallowed here, and by this point
                            // the new version has already been saved above.
                            NewTabAdBlockManager.getInstance().insert(urlList);
                        } catch (Exception e) {
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every response, whether or not the version changed and even after a
                // JSON error, so the set is refreshed from the database each time.
                sTabAdList = NewTabAdBlockManager.getInstance().getAllUrl();

            }
        });
    }

    /**
     * Lookups are exact string matches, so callers must pass the URL in the same encoded form as
     * the stored entries.
     */
    public static boolean isBlock(String base64Url) {
        return sTabAdList.contains(base64Url);
    }
}
