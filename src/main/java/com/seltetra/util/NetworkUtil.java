package com.seltetra.util;

import com.seltetra.cable.CastParamsUtils;

public class NetworkUtil {

    /**
     * The nth usable address of this device's network interfaces, "" if there is none.
     */
    public static String getHostAddress(int nth) {
        return CastParamsUtils.getHostAddress(nth);
    }
}
