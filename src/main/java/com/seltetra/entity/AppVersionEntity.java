/*
 * Download bean describing an app update, filled from a JSON object by the second constructor.
 */
package com.seltetra.entity;

import com.seltetra.download.MulitDownloadBean;

import org.json.JSONObject;

public class AppVersionEntity extends MulitDownloadBean {

    public AppVersionEntity() {
    }

    public AppVersionEntity(JSONObject jsonObject) {
        super();
        // Sets the download's file type to 111 before the JSON fields are copied.
        setFiletype(111);
        optJsonData(jsonObject);
    }

    /**
     * Missing keys leave "" for the strings and 0 for foreUpdate; mCode, versioName and
     * versionCode are not set here.
     */
    private void optJsonData(JSONObject jsonObject) {
        setDownloadUrl(jsonObject.optString("url"));
        mUpdatelogs = jsonObject.optString("updatelogs");
        foreUpdate = jsonObject.optInt("foreupdate");
        pkgName = jsonObject.optString("pkg");
    }

    public  int    mCode;
    public  String versioName;
    public  int    versionCode;
    public  String mUpdatelogs;
    public  String pkgName;
    public  int    foreUpdate;
}
