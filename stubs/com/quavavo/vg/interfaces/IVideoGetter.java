// The video-getter plug-in's API (com.quavavo.vg, the plug-in maker's API, not served): the type
// the app casts the plug-in's getter to. The plug-in finds the playable video URLs of a page and
// reports them to the listener.
package com.quavavo.vg.interfaces;

import android.content.Context;

import com.quavavo.vg.model.GLVideoModel;

import java.util.List;

public interface IVideoGetter {

    void getVideoUrl(String url, VideoGetterListener listener, Context context);

    interface VideoGetterListener {
        void videoUrlComplete(List<GLVideoModel> models);

        void videoUrlGetFaild(String videoId);
    }
}
