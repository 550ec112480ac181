package com.seltetra.utils;

import com.elvishew.xlog.XlogActionInstance;
import com.elvishew.xlog.XlogInstance;

/**
 * The cast SDK's log calls. i() goes to XlogInstance's log (TubiCast.txt), iAction() to
 * XlogActionInstance's (TubiCastActions.txt); both write only while AssembleConstants.sOpenXLog
 * is on.
 */
public class TestXlog {

    public static void i(String msg) {
        XlogInstance.i(msg);
    }

    public static void i(String tag, String msg) {
        XlogInstance.i(tag + ": " + msg);
    }

    public static void iAction(String msg) {
        XlogActionInstance.i(msg);
    }
}
