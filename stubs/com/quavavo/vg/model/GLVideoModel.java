// The video-getter plug-in's API (com.quavavo.vg, the plug-in maker's API, not served): one video
// found in a page; realUrl is the address a player can fetch.
package com.quavavo.vg.model;

public class GLVideoModel {
    public String realUrl;
}
