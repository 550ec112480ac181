/*
 * Stand-in for the xlog library's ClassicFlattener (com.elvishew:xlog, not on Maven Central):
 * "date time L/tag: message".
 */
package com.elvishew.xlog.flattener;

import com.elvishew.xlog.LogLevel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicFlattener implements Flattener {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public CharSequence flatten(int logLevel, String tag, String message) {
        String time;
        synchronized (format) {
            time = format.format(new Date());
        }
        return time + " " + LogLevel.getShortLevelName(logLevel) + "/" + tag + ": " + message;
    }
}
