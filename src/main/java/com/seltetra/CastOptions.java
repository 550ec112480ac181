/*
 * Cast settings holding the receiver application id; the private constructor leaves Builder as the
 * only way to create one.
 */
package com.seltetra;

/**
 * Cast配置，通过Builder创建
 */
public class CastOptions {

    public String appId;

    private CastOptions() {
    }

    public static class Builder {
        CastOptions mCastOptions;
        String mAppId;

        public Builder setReceiverApplicationId(String appId) {
            mAppId = appId;
            return this;
        }

        /**
         * Each build creates a new CastOptions, and an id that was never set stays null.
         */
        public CastOptions build() {
            mCastOptions = new CastOptions();
            mCastOptions.appId = mAppId;
            return mCastOptions;
        }
    }

}
