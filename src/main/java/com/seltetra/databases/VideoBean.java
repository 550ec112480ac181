/*
 * Holds one play-history row; PlayHistoryManager fills every field except id, selected and
 * playing.
 */
package com.seltetra.databases;

public class VideoBean {
	public String name;// 视频名
	public String nameMd5;
	public String rowUrl;// 网页地址
	public String playUrl;// 播放地址
	public String picUrl;// 图片地址
	public long lastTime;// 添加、查看时间
	public boolean selected = false;
	public boolean playing = false;
	public int id;
}
