package com.seltetra.utils;

import com.elvishew.xlog.XlogInstance;
import com.elvishew.xlog.XlogInstance2;

/**
 * The cast SDK's log calls. i() goes to XlogInstance's log (TubiCast.txt), i2() to
 * XlogInstance2's (TubiCastActions.txt); both write only while AssembleConstants.sOpenXLog is on.
 */
public class TestXlog {

    public static void i(String msg) {
        XlogInstance.i(msg);
    }

    public static void i(String tag, String msg) {
        XlogInstance.i(tag + ": " + msg);
    }

    public static void i2(String msg) {
        XlogInstance2.i(msg);
    }
}
