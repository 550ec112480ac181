/*
 * Describes a site entry with its name, address and icon, built by hand or from a JSON object.
 */
package com.seltetra.entity;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class Site {

    public String name;

    public String url;

    public String iconUrl;

    public boolean isSexy;

    public Bitmap iconBitmap;

    public int domainColor = 0;

    public boolean fromManual=false;

    public Site() {

    }

    public Site(String title, String url, String icon, boolean isSexy) {
        this.name = title;
        this.url = url;
        iconUrl = icon;
        this.isSexy = isSexy;
    }

    public Site(JSONObject json) {
        name = json.optString("name");
        iconUrl = json.optString("icon");
        if(!iconUrl.startsWith("http")) {
        	iconUrl = "http://"+iconUrl;
        }
        url = json.optString("url");
        // Only an isSex value of 1 gives true; a missing key reads as 0.
        isSexy = json.optInt("isSex") == 1;
    }

    public void setIconBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }
}
