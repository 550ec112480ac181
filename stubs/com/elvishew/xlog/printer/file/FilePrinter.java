/*
 * Stand-in for the xlog library's FilePrinter (com.elvishew:xlog, not on Maven Central):
 * appends each flattened log line to folder/fileName; when the backup strategy asks for it,
 * the file is renamed to fileName.bak and a new one started.
 */
package com.elvishew.xlog.printer.file;

import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.backup.BackupStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FilePrinter implements Printer {
    private final String folderPath;
    private final FileNameGenerator fileNameGenerator;
    private final BackupStrategy backupStrategy;
    private final Flattener flattener;

    FilePrinter(Builder builder) {
        folderPath = builder.folderPath;
        fileNameGenerator = builder.fileNameGenerator;
        backupStrategy = builder.backupStrategy;
        flattener = builder.flattener;
    }

    @Override
    public synchronized void println(int logLevel, String tag, String msg) {
        long now = System.currentTimeMillis();
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, fileNameGenerator.generateFileName(logLevel, now));
        if (file.exists() && backupStrategy.shouldBackup(file)) {
            File backup = new File(folder, file.getName() + ".bak");
            backup.delete();
            file.renameTo(backup);
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(flattener.flatten(logLevel, tag, msg).toString());
            writer.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static class Builder {
        private final String folderPath;
        private FileNameGenerator fileNameGenerator = new FileNameGenerator() {
            @Override
            public boolean isFileNameChangeable() {
                return false;
            }

            @Override
            public String generateFileName(int logLevel, long timestamp) {
                return "log";
            }
        };
        private BackupStrategy backupStrategy = new BackupStrategy() {
            @Override
            public boolean shouldBackup(File file) {
                return file.length() > 1024 * 1024;
            }
        };
        private Flattener flattener = new ClassicFlattener();

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder backupStrategy(BackupStrategy backupStrategy) {
            this.backupStrategy = backupStrategy;
            return this;
        }

        public Builder logFlattener(Flattener flattener) {
            this.flattener = flattener;
            return this;
        }

        public FilePrinter build() {
            return new FilePrinter(this);
        }
    }
}
