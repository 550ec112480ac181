/*
 * Enumerates cacheable request kinds, each tagged with a fixed numeric id returned by getId; the
 * ids are grouped by hundreds, such as 101 to 104 and 201 to 204.
 */
package com.seltetra.http;

public enum HttpCacheModel {
	HOME_PAGE(1),  /* 首页 */
	APP_CATEGORY(101),  /* 应用分类 */
	APP_FEATURE(102),  /* 应用精品 */
	APP_TOP(103),
	APP_COLLECTION(104),
	GAME_CATEGORY(201),
	GAME_FEATURE(202),
	GAME_TOP(203),
	GAME_COLLECTION(204),
	MUSIC_DISCOVERT(401),
	MUSIC_COLLECTON(402),
	MUSIC_TOP(403),
	MUSIC_ARTIST(404),
	MUSIC_QURAN(405),
	RINGTONE_HOT(406),
	RINGTONE_CATEGORIES(407),
	RINGTONE_TOP(408),
	RINGTONE_CATEGORY_HOT(409),
	RINGTONE_CATEGORY_NEW(410),
	VIDEO_DISCOVER(501);
	
	private int id;
	
	private HttpCacheModel(int id){
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
}
