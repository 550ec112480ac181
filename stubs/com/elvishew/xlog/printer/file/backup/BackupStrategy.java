/*
 * Stand-in for the xlog library's BackupStrategy (com.elvishew:xlog, not on Maven Central).
 */
package com.elvishew.xlog.printer.file.backup;

import java.io.File;

public interface BackupStrategy {
    boolean shouldBackup(File file);
}
