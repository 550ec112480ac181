/*
 * Callback contracts through which a host supplies CastMediaInfo, either returned directly or
 * delivered later to an AyncMediaInfoCallback.
 */
package com.seltetra;

public class CastMediaInfoConstract {
   public interface AyncMediaInfoCallback
    {
        void onResponseCastMediaInfo(CastMediaInfo mediaInfo);
    }
    public interface CastMediaInfoCallback {
        //获取同步的媒体信息接口
        CastMediaInfo getSyncCastMediaInfo();
        boolean isSyncPlayingInfo();
        //获取异步的媒体信息接口
        void getASyncCastMediaInfo(AyncMediaInfoCallback castMediaInfoCallback);
    }
}
