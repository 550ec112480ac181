/*
 * Stand-in for the xlog library's Printer (com.elvishew:xlog, not on Maven Central).
 */
package com.elvishew.xlog.printer;

public interface Printer {
    void println(int logLevel, String tag, String msg);
}
