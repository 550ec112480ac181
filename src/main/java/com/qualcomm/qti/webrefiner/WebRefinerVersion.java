package com.qualcomm.qti.webrefiner;

/**
 * Version of this Java side of WebRefiner. WebRefinerImpl.checkCompatibility compares it with the
 * native library's version, and the two must be equal for the library to be used.
 */
public final class WebRefinerVersion {
    private static final String VERSION = "1.0.0";

    private WebRefinerVersion() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
