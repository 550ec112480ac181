/*
 * Carries the details of one item to cast: play and raw URLs, title, author, cover image, content
 * id and type, a token, and account name and password. Builder fills a single instance through
 * chained setters, and build returns it. Because the class is Serializable and its fields are
 * written one by one, any field added must itself be serializable or marked transient.
 */
package com.seltetra;

import java.io.Serializable;

/**
 * Media castable information
 * such as
 * media url
 * media name
 */
public class CastMediaInfo implements Serializable {
    public String fbToken;
    public String contentID;
    public String contentType;
    /**
     * resolution, extension and picUrl have no Builder setter and can only be assigned directly on
     * the object.
     */
    public String resolution;
    public String userName;
    public String userPsw;
    public String extension;
    //视频播放URL
    public String realUrl;
    public String rawUrl;
    //视频名字
    public String name;
    //作者名字
    public String author;
    //作者头像
    public String authorAvater;
    //视频封面
    public String coverUrl;
    public String picUrl;
    public boolean isNew;

    public static class Builder {
        /**
         * One instance per Builder: build returns this same object without copying, so setters
         * called after build still change it, and calling build twice yields the same object.
         */
        CastMediaInfo mMediaInfo;

        public Builder() {
            mMediaInfo = new CastMediaInfo();
        }

        public Builder setPlayUrl(String playUrl) {
            mMediaInfo.realUrl = playUrl;
            return this;
        }

        public Builder setVideoName(String videoName) {
            mMediaInfo.name = videoName;
            return this;
        }

        public Builder setVideoAuthorName(String authorName) {
            mMediaInfo.author = authorName;
            return this;
        }

        public Builder setVideoAvater(String avaterUrl) {
            mMediaInfo.authorAvater = avaterUrl;
            return this;

        }

        public Builder setVideoCover(String coverUrl) {
            mMediaInfo.coverUrl = coverUrl;
            return this;
        }

        public Builder setRawUrl(String rawUrl) {
            mMediaInfo.rawUrl = rawUrl;
            return this;
        }
        public Builder setContentID(String contentID){
            mMediaInfo.contentID = contentID;
            return this;
        }
        public Builder setContentType(String contentType)
        {
            mMediaInfo.contentType = contentType;
            return this;
        }
        public Builder setFBToken(String token)
        {
            mMediaInfo.fbToken = token;
            return this;
        }
        public Builder setUName(String name)
        {
            mMediaInfo.userName = name;
            return this;
        }

        public Builder setUPsw(String psw)
        {
            mMediaInfo.userPsw = psw;
            return this;
        }
        public Builder setNew(boolean  isNew)
        {
            mMediaInfo.isNew = isNew;
            return this;
        }
        public CastMediaInfo build() {
            return mMediaInfo;
        }
    }
}
