/*
 * Holds one video item read from a JSON object, plus a per-instance viewed flag that starts false
 * and can only be set to true through setViewd.
 */
package com.seltetra.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoModel implements Serializable {

	public String  identity;              
	public String name;
	public String uploader;
	public String sourceSite;
	public String description;
	public String timeLong;
	public long viewTimes;
	public String picUrl;
	public String videoUrl;
	public String albumIdentity;
	public String categoryIdentity;
	public String channelIdentity;
	public int fitWidth;
	public int fitHeight;
	public String sourcePub;
	
	/**
	 * This flag is not read from the JSON, and no method sets it back to false.
	 */
	private boolean viewed = false;
	
	public void setViewd() {
		viewed = true;
	}
	
	public boolean getViewd() {
		return viewed;
	}

    /**
     * Missing keys give "" for the strings and 0 for viewTimes. The fields fitWidth, fitHeight and
     * sourcePub are not read here and stay 0 or null.
     */
    public VideoModel(JSONObject json) {
        identity = json.optString("identity");
        name = json.optString("name");
        description = json.optString("description");
        uploader = json.optString("uploader");
        sourceSite= json.optString("sourceSite");
        timeLong = json.optString("timeLong");
        viewTimes = json.optLong("viewTimes");
        picUrl = json.optString("picUrl");
        videoUrl = json.optString("videoUrl");
        albumIdentity = json.optString("albumIdentity");
        categoryIdentity = json.optString("categoryIdentity");
        channelIdentity=json.optString("channelIdentity");
	}

}
