/*
 * Stand-in for the xlog library's FileNameGenerator (com.elvishew:xlog, not on Maven Central).
 */
package com.elvishew.xlog.printer.file.naming;

public interface FileNameGenerator {
    boolean isFileNameChangeable();

    String generateFileName(int logLevel, long timestamp);
}
