/*
 * Creates an IVideoGetter by reflection from the plugin class loader, calling the static
 * two-String factory with ua and downloadFilePath. Any failure, including a plugin not loaded yet,
 * is printed and yields null.
 */
package com.seltetra.videoGetter;

import android.content.Context;

import com.quavavo.vg.interfaces.IVideoGetter;

public class VideoGetterProxy {
    public static final String fGetVideoMethod = "getVideoGetter";
    public static final String fVideoGetterClass = "com.quavavo.vg.VideoGetter";

    public static IVideoGetter getVideoGetter(Context activity,String ua,String downloadFilePath) {
        IVideoGetter videoGetter = null;
        try {
            videoGetter = (IVideoGetter) LoadPluginPresenter.getInstance().getClassLoader(activity).loadClass(fVideoGetterClass)
                    .getMethod(fGetVideoMethod,String.class,String.class).invoke(null,ua,downloadFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoGetter;
    }
}
