/*
 * Stand-in for the xlog library's XLog facade (com.elvishew:xlog, not on Maven Central):
 * a global Logger set up by init(LogConfiguration, Printer...).
 */
package com.elvishew.xlog;

import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;

public class XLog {
    /**
     * Logging before init prints every level to logcat here; xlog itself throws
     * IllegalStateException until initialized.
     */
    private static LogConfiguration sConfig = new LogConfiguration.Builder().build();
    private static Printer[] sPrinters = {new AndroidPrinter()};
    private static Logger sLogger = new Logger(sConfig, sPrinters);

    public static synchronized void init(LogConfiguration config, Printer... printers) {
        sConfig = config;
        sPrinters = printers;
        sLogger = new Logger(config, printers);
    }

    public static synchronized Logger.Builder tag(String tag) {
        return new Logger.Builder(sConfig, sPrinters).tag(tag);
    }

    public static void v(String msg) {
        sLogger.v(msg);
    }

    public static void d(String msg) {
        sLogger.d(msg);
    }

    public static void i(String msg) {
        sLogger.i(msg);
    }

    public static void e(String format, Object... args) {
        sLogger.e(format, args);
    }
}
