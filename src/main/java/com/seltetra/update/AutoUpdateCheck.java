/*
 * Asks the update server whether a newer build exists and, if so, makes sure its package is on
 * local storage. autoCheck sends the installed version code, a fixed app id and the channel id on
 * a background task, and the response's data object becomes an AppVersionEntity that reaches
 * handleResult. For result code 100, handleResult derives a file path from the download URL. It
 * then either treats an existing file at the recorded download path as ready or starts an
 * HttpDownloader that reports back through this object's callbacks. mUrlStr and mFilePath are set
 * before the download starts, and onError relies on mUrlStr.
 */
package com.seltetra.update;

import android.content.Context;
import android.text.TextUtils;

import com.seltetra.config.Constant;
import com.seltetra.config.UIConfigManager;
import com.seltetra.entity.AppVersionEntity;
import com.seltetra.http.HttpDownloader;
import com.seltetra.http.HttpRequest;
import com.seltetra.http.HttpRequestListener;
import com.seltetra.http.MyTask;
import com.seltetra.util.FileUtil;
import com.seltetra.util.LogUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdateCheck implements HttpDownloader.DownloadCallBack {

    private String mUrlStr;
    private String mFilePath;
    private String mVersionName;

    public AutoUpdateCheck() {
    }

    public void autoCheck(Context context) {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("versionCode", String.valueOf(ManifestUtil.getVersionCode(context)));
        maps.put("phone_app_id", String.valueOf(900001));
        maps.put("channel_id", String.valueOf(ManifestUtil.getUMengChannelId(ChromeApplication.getInstance())));

        ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        final String url = "/tubecast_upgrade";
        HttpRequest httpRequest = new HttpRequest(context, null, url, Utils.convertMap2NameValuePair(maps, nvps), new HttpRequestListener() {
            @Override
            public Object parse(String strData) {
                LogUtil.d(UpdateManager.TAG, "【autoCheck】" + "json:" + strData);
                try {
                    if (!TextUtils.isEmpty(strData)) {
                        // optJSONObject yields null when data is missing or not an object, and
                        // that null goes to the AppVersionEntity constructor.
                        JSONObject data = (new JSONObject(strData)).optJSONObject("data");
                        return new AppVersionEntity(data);
                    }
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                // Empty input or a JSON error returns null, which handleResult logs as already up
                // to date.
                return null;
            }

            @Override
            public void action(int what, Object obj) {
                handleResult(what, obj);
            }
        }, false);
        MyTask.runInBackground(httpRequest, false);
    }

    private void handleResult(int what, Object obj) {
        if (HttpRequest.isSuccess(what) && obj != null) {
            LogUtil.d(UpdateManager.TAG, "【AutoUpdateCheck.handleResult()】" + " have new version.");
            AppVersionEntity versionObj = (AppVersionEntity) obj;
            // Only code 100 acts; any other code from a successful request is dropped without a
            // log.
            if (obj != null && versionObj.mCode == 100) {
                mUrlStr = versionObj.getDownloadUrl();
                mVersionName = versionObj.versioName;
                String fileName = getFileName(mUrlStr);
                mFilePath = Constant.TUBEMATE_PATH + fileName;
                // The earlier download is reused only when its path matches the one recorded in
                // UIConfigManager and the file still exists; otherwise the package is fetched
                // again.
                if (TextUtils.equals(mFilePath, UIConfigManager.getInstance().getDownloadFilePath()) && FileUtil.isFileExist(mFilePath)) {
                    notifyUpdate();
                } else {
                    new HttpDownloader(mUrlStr, mFilePath, this).start();
                }
            }
        } else {
            LogUtil.d(UpdateManager.TAG, "【AutoUpdateCheck.handleResult()】 have the latest version.");
        }
    }

    private void notifyUpdate() {

    }

    private String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Takes everything after the last slash, so a URL ending in /app/build.apk gives
        // build.apk; with no slash lastIndexOf returns -1 and the whole string is returned.
        int pos = url.lastIndexOf("/");
        return url.substring(pos + 1, url.length());
    }

    @Override
    public int onStart() {
        LogUtil.d(UpdateManager.TAG, "【CallBack】onStart");
        return 0;
    }

    @Override
    public int onProgress(int progress) {
        return 0;
    }

    @Override
    public int onComplete() {
        LogUtil.d(UpdateManager.TAG, "【CallBack】onComplete");
        notifyUpdate();
        return 0;
    }

    @Override
    public int onError() {
        LogUtil.d(UpdateManager.TAG, "【CallBack】onError");
        String fileName = getFileName(mUrlStr);
        // Deletes the partial file, whose name is the final file name with
        // HttpDownloader.FILE_NAME_TEMP appended.
        String filePath = Constant.TUBEMATE_PATH + fileName + HttpDownloader.FILE_NAME_TEMP;
        new File(filePath).delete();
        return 0;
    }
}
