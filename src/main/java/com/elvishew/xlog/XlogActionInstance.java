/*
 * Writes action and crash logs to two fixed files in a shared folder on external storage.
 * getInstance first makes sure XlogInstance is initialized, then creates the single instance and
 * runs init. init caps the action log at 2 MiB and builds both loggers, but only when the global
 * switch is on and storage permission is held. The static writers reach the loggers through
 * getInstance on every call and write nothing while a logger is still null.
 */
package com.elvishew.xlog;

import android.os.Environment;

import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.seltetra.config.AssembleConstants;
import com.seltetra.sdk.MemoTVCastSDK;

import java.io.File;
import java.io.IOException;

import org.chromium.chrome.browser.ChromeApplication;

public class XlogActionInstance {
    /**
     * Fixed name of the action log; the file-name generator below always returns it, so all action
     * records go to this one file.
     */
    public static final String sFileName = "TubiCastActions.txt";
    public static final String sCrashFileName = "TubiCastCrash.txt";
    private static XlogActionInstance sXlogActionInstance;
    private static final String TAG = "TubiAction";
    Logger mXLog;
    Logger mXLogCrash;

    /**
     * The XlogInstance check runs outside the lock, so two first callers may both call
     * XlogInstance.init.
     */
    public static XlogActionInstance getInstance() {
        if(!XlogInstance.getInstance().isInit()){
            XlogInstance.init(MemoTVCastSDK.getInstance());
        }
        synchronized (XlogActionInstance.class) {
            if (null == sXlogActionInstance){
                // The instance is stored before init runs because init calls getInstance again;
                // the lock is reentrant, so that inner call returns this same object instead of
                // building a second one.
                sXlogActionInstance = new XlogActionInstance();
                sXlogActionInstance.init();
            }
        }
        return sXlogActionInstance;
    }

    public String getLogFilePath() {
        return Environment.getExternalStorageDirectory() + "/" + XlogInstance.sDirName + "/" + sFileName;
    }

    public String getCrashFilePath() {
        return Environment.getExternalStorageDirectory() + "/" + XlogInstance.sDirName + "/" + sCrashFileName;
    }

    public void init() {
        if (AssembleConstants.sOpenXLog) {
            File file = new File(Environment.getExternalStorageDirectory(), XlogInstance.sDirName);
            if (file.exists()) {
                File logFile = new File(XlogActionInstance.getInstance().getLogFilePath());
                // 1024 * 1024 * 2 = 2,097,152 bytes; a larger log is deleted and recreated empty,
                // and a failed create is only printed. The check runs only when the folder already
                // exists.
                if (logFile.exists() && logFile.length() > 1024 * 1024 * 2) {
                    logFile.delete();
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                file.mkdirs();

            }
            // Without permission both loggers stay null, and i, d, i_video_name and crash then
            // silently drop every record.
            if (XlogInstance.hasPermission(ChromeApplication.getInstance())) {
                Logger.Builder tag = XLog.tag(TAG);
                FilePrinter printer = new FilePrinter
                        .Builder(new File(Environment.getExternalStorageDirectory(), XlogInstance.sDirName).getPath())
                        .fileNameGenerator(new FileNameGenerator() {
                            @Override
                            public boolean isFileNameChangeable() {
                                // Returning false with a constant name makes the printer append
                                // every record, whatever its level or time, to the same action
                                // file.
                                return false;
                            }

                            @Override
                            public String generateFileName(int logLevel, long timestamp) {
                                return sFileName;
                            }
                        }).build();
                // Action records go both to the file and to the Android log.
                tag.printers(printer, new AndroidPrinter());

                mXLog = tag.build();

                // The crash logger has only a file printer, so crash records never reach the
                // Android log.
                mXLogCrash = XLog.tag("XLog_Crash").printers(new FilePrinter
                        .Builder(new File(Environment.getExternalStorageDirectory(), XlogInstance.sDirName).getPath())
                        .fileNameGenerator(new FileNameGenerator() {
                            @Override
                            public boolean isFileNameChangeable() {
                                return false;
                            }

                            @Override
                            public String generateFileName(int logLevel, long timestamp) {
                                return sCrashFileName;
                            }
                        }).build()
                ).build();

            }
        }
    }

    public static void i(String log) {
        if (AssembleConstants.sOpenXLog) {
            // A newline is appended so each record ends its own line in the file.
            if (null != getInstance().mXLog) getInstance().mXLog.i(log + "\n");
        }
    }

    public static void i_video_name(String log) {
        if (AssembleConstants.sOpenXLog) {
            if (null != getInstance().mXLog) getInstance().mXLog.i(log + "\n");
        }
    }

    public static void d(String log) {
        if (AssembleConstants.sOpenXLog) {
            if (null != getInstance().mXLog) getInstance().mXLog.i(log + "\n");
        }
    }

    public static void crash(String log) {
        if (AssembleConstants.sOpenXLog) {
            if (null != getInstance().mXLogCrash) getInstance().mXLogCrash.i(log + "\n");
        }
    }
}
