/*
 * Presenter for the default site list and for site search. initSiteList makes a blocking request
 * that reports the package name and the plugin, channel and app versions. The reply may name a
 * plugin update, which is handed to LoadPluginPresenter, and a list of sites, which are inserted
 * through DefaultSitesManager; stored sites missing from the reply are then deleted. getSitesASync
 * runs this on a named thread and then notifies the view, while getSitesSync runs it on the
 * caller's thread. Search and upload are blocking calls as well and need a background thread.
 */
package com.seltetra.presenters;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.seltetra.databases.DefaultSitesManager;
import com.seltetra.entity.SearchSiteEntity;
import com.seltetra.entity.Site;
import com.seltetra.interfaces.contract.ISitesContract;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.Utils;
import com.seltetra.videoGetter.LoadPluginPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SitesPresenter implements ISitesContract.ISitesPresenter {
    private ISitesContract.ISitesView mView;

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        this.mView = null;
    }

    @Override
    public void init(ISitesContract.ISitesView view) {
        this.mView = view;
    }

    /**
     * 访问后台，更新地址列表，检查插件是否有更新
     */
    private void initSiteList() {
        String url = String.format("http://api.appvendor.example/tubicast_videosdk__upgrade?p3=%s&p6=%d&channal=%s&p8=%d",
                ChromeApplication.getInstance().getPackageName(),
                LoadPluginPresenter.getInstance().getVerCode(),
                ManifestUtil.getUMengChannelId(ChromeApplication.getInstance()),
                Utils.getVersionCode(ChromeApplication.getInstance()));
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .build();
        // This blocking call uses short timeouts; an I/O failure or a non-success status leaves
        // the stored sites unchanged.
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject version = jsonObject.optJSONObject("version");
                    if (version != null) {
                        String updateUrl = version.optString("sdkUrl");
                        int verCode = version.optInt("versionCode");
                        if (!TextUtils.isEmpty(updateUrl) && !updateUrl.startsWith("http")) {
                            updateUrl = "http://" + updateUrl;
                        }
                        if (!TextUtils.isEmpty(updateUrl)) {
                            LoadPluginPresenter.getInstance().update(updateUrl, verCode);
                        }
                    }
                    // A reply without the site array returns here, after any update check, and
                    // deletes nothing.
                    JSONArray sites = jsonObject.optJSONArray("vieoUrls");
                    if (sites == null) {
                        return;
                    }
                    // Stored sites are read before inserting, so the cleanup loop below looks only
                    // at entries that existed before this sync.
                    List<Site> existedSites = DefaultSitesManager.getInstance().getAllDefaultSites();
                    List<String> newSitesName = new ArrayList<>();
                    int length = sites.length();
                    for (int i = 0; i < length; i++) {
                        // getJSONObject throws on an entry that is not an object, which ends the
                        // loop through the JSONException handler and also skips the deletion pass.
                        JSONObject obj = sites.getJSONObject(i);
                        String name = obj.optString("name");
                        String iconUrl = obj.optString("icon");
                        if (!iconUrl.startsWith("http")) {
                            iconUrl = "http://" + iconUrl;
                        }
                        String siteUrl = obj.optString("url");
                        // Only an isSex value of exactly 1 marks a site as porn; a missing field
                        // reads as 0.
                        boolean isPorn = obj.optInt("isSex") == 1;
                        try {
                            DefaultSitesManager.getInstance().insert(siteUrl, iconUrl, name, isPorn);
                            // A name counts as current only if its insert succeeded, so a site
                            // whose insert throws is deleted below if it was stored before.
                            newSitesName.add(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Matching is by name, so a site renamed on the server is deleted under its
                    // old name and inserted under the new one.
                    for (Site site : existedSites) {
                        // 旧列表移除后台无记录的数据
                        if (!newSitesName.contains(site.name)) {
                            DefaultSitesManager.getInstance().delete(site.name);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSitesASync() {
        new Thread("getSitesThread") {
            @Override
            public void run() {
                initSiteList();
                // The view is notified even when the sync failed, because initSiteList reports no
                // outcome.
                if (mView != null) {
                    mView.getSitesComplete();
                }
            }
        }.start();
    }

    @Override
    public void getSitesSync() {
        initSiteList();
    }

    @Override
    public List<SearchSiteEntity> getSearchSitesResult(String sbKey) {
        // Returns an empty list on a network, status or JSON failure, and entries parsed before a
        // bad element are kept.
        List<SearchSiteEntity> sites = new ArrayList<>();
        // The query is URI-encoded so that spaces and reserved characters survive; for example, a
        // b becomes a%20b.
        String url = String.format("http://searchapi.appvendor.example/site/search?q=%s", Uri.encode(sbKey));
        Request request = new Request.Builder().url(url).build();
        Call call = Utils.sOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String sUrl = obj.optString("url");
                            String title = obj.optString("title");
                            sites.add(new SearchSiteEntity(sUrl, title));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sites;
    }

    @Override
    public void uploadSite(String domain, String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", domain);
            json.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON payload is Base64-encoded without line breaks and then URI-encoded, since
        // Base64 output can contain +, / and =.
        String data = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
        String url = String.format("http://api.appvendor.example/site/upload?data=%s", Uri.encode(data));
        Request request = new Request.Builder().url(url).build();
        Call call = Utils.sOkHttpClient.newCall(request);
        try {
            // The success flag is discarded; only I/O exceptions are caught and logged.
            call.execute().isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
