/*
 * Stand-in for the xlog library's Flattener (com.elvishew:xlog, not on Maven Central): turns a
 * log into the line written to a file.
 */
package com.elvishew.xlog.flattener;

public interface Flattener {
    CharSequence flatten(int logLevel, String tag, String message);
}
