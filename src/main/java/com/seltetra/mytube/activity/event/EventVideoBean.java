package com.seltetra.mytube.activity.event;

public class EventVideoBean {
    public static final int sTypeWillPlaying = 0;// video url have not been got
    public static final int sTypePlaying = 1;// video url got, will be casting
    public static final int sTypeGetVideoFail = 2;// get video url fail
    public int actionType; //type ,url parsing, playing, stop
    public String name;
    public String rawUrl; // video raw url

    /**
     * 状态,有0,1,2三个选择
     *
     * @param rawUrl     原始网址
     * @param actionType 0：将要播放; 1：已经播放（解析出播放地址)；2：播放失败
     */
    public EventVideoBean(String rawUrl, int actionType, String name) {
        this.actionType = actionType;
        this.rawUrl = rawUrl;
        this.name = name;
    }
}
