/*
 * Holds a media item's name and duration, both as strings.
 */
package com.seltetra.cable;

public class MediaInfo {
	public String name;
	public String duration;

	public MediaInfo() {

	}

	public MediaInfo(String name, String duration) {
		this.name = name;
		this.duration = duration;
	}
}
