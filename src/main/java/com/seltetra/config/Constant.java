package com.seltetra.config;

import android.os.Environment;

/**
 * The app's storage paths, all under "tubecast" on the external storage. Paths used as a prefix
 * for file names (IMAGE_PATH, TUBEMATE_PATH, PLUGIN_PATH) end with a separator.
 */
public class Constant {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tubecast/";
    /** Pictures the app writes itself, such as the share picture and the Wi-Fi name picture. */
    public static final String IMAGE_PATH = ROOT_PATH + "image/";
    /** Thumbnails and compressed copies of local pictures. */
    public static final String IMAGECACHE_PATH = ROOT_PATH + "imagecache";
    public static final String VIDEOCACHE_PATH = ROOT_PATH + "videocache";
    /** Downloads, including app updates. */
    public static final String TUBEMATE_SDPATH = ROOT_PATH + "download";
    public static final String TUBEMATE_PATH = TUBEMATE_SDPATH + "/";
    /** Video-getter plug-ins, each extracted into its own directory. */
    public static final String PLUGIN_PATH = ROOT_PATH + "plugin/";
}
