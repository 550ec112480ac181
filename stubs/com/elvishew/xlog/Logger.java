/*
 * Stand-in for the xlog library's Logger (com.elvishew:xlog, not on Maven Central): hands each
 * message at or above the configured level to every printer.
 */
package com.elvishew.xlog;

import com.elvishew.xlog.printer.Printer;

public class Logger {
    private final LogConfiguration config;
    private final Printer[] printers;

    Logger(LogConfiguration config, Printer[] printers) {
        this.config = config;
        this.printers = printers;
    }

    public void v(String msg) {
        println(LogLevel.VERBOSE, msg);
    }

    public void d(String msg) {
        println(LogLevel.DEBUG, msg);
    }

    public void i(String msg) {
        println(LogLevel.INFO, msg);
    }

    public void e(String format, Object... args) {
        println(LogLevel.ERROR, args == null || args.length == 0 ? format : String.format(format, args));
    }

    void println(int logLevel, String msg) {
        if (logLevel < config.logLevel) {
            return;
        }
        for (Printer printer : printers) {
            printer.println(logLevel, config.tag, msg);
        }
    }

    public static class Builder {
        private final LogConfiguration.Builder configBuilder;
        private Printer[] printers;

        Builder(LogConfiguration base, Printer[] defaultPrinters) {
            configBuilder = new LogConfiguration.Builder(base);
            printers = defaultPrinters;
        }

        public Builder tag(String tag) {
            configBuilder.tag(tag);
            return this;
        }

        public Builder printers(Printer... printers) {
            this.printers = printers;
            return this;
        }

        public Logger build() {
            return new Logger(configBuilder.build(), printers);
        }
    }
}
