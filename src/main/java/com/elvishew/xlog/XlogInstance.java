/*
 * Sets up a process-wide logger that prints to logcat and, when external-storage write permission
 * is held, to a single fixed text file in a directory on external storage. The static
 * `AssembleConstants.sOpenXLog` switch gates almost every method. The level wrappers reach the
 * configured printers only after `init` has run, and `printBasic` calls `init` lazily.
 * `scanLocalFile` and `deleteLogs` keep the files small, and `uploadLog` sends them as a multipart
 * POST. The switch is cleared for the upload's duration and is turned back on only when there is
 * nothing to send or the upload fails.
 */
package com.elvishew.xlog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.BackupStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.seltetra.config.AssembleConstants;
import com.seltetra.connection.MemoWifiManager;
import com.seltetra.http.MyTask;
import com.seltetra.tats.ZBuildConfig;
import com.seltetra.util.LogUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class XlogInstance {

    /**
     * Directory under the external storage root, shared by init, scanLocalFile, uploadLog and
     * getLogFilePath.
     */
    public static final String sDirName = "xlog_tubi";
    /**
     * Every level and timestamp maps to this one name, so all file output lands in a single file.
     */
    public static final String sFileName = "TubiCast.txt";
    /**
     * Created on first getInstance call and reused afterwards.
     */
    private static XlogInstance mXlogInstance;
    /**
     * Non-null once init has run with logging enabled, which is what isInit reports.
     */
    static LogConfiguration config;
    /**
     * Stored even when permission was missing and the printer was not handed to XLog.init.
     */
    static Printer globalFilePrinter;
    private String TAG = XlogInstance.class.getSimpleName();

    public static XlogInstance getInstance() {
        // Locking on the class object stops two threads from each creating an instance.
        synchronized (XlogInstance.class) {
            if (null == mXlogInstance) mXlogInstance = new XlogInstance();
        }
        return mXlogInstance;
    }

    public boolean isInit() {
        return null != config;
    }

    public static void init(Context context) {
        // Does nothing unless one of the two flags is set; a second call builds a fresh
        // configuration and printers.
        if (AssembleConstants.sOpenXLog || ZBuildConfig.sdebug) {
            config = new LogConfiguration.Builder()
                    .logLevel(LogLevel.VERBOSE)
                    .tag("XlogInstance")
                    .nst()
                    .build();
            AndroidPrinter androidPrinter = new AndroidPrinter();
            File file = new File(Environment.getExternalStorageDirectory(), sDirName);
            // A fixed name that is never changeable, plus a backup strategy that always answers
            // false, means the file is never rotated; its size is bounded only by scanLocalFile
            // and the delete paths.
            FilePrinter filePrinter = new FilePrinter.Builder(file.getPath()).fileNameGenerator(new FileNameGenerator() {
                @Override
                public boolean isFileNameChangeable() {
                    return false;
                }

                @Override
                public String generateFileName(int logLevel, long timestamp) {
                    return sFileName;
                }
            })
                    .backupStrategy(new BackupStrategy() {
                        @Override
                        public boolean shouldBackup(File file) {
                            return false;
                        }
                    })
                    .logFlattener(new ClassicFlattener())
                    .build();
            // Without WRITE_EXTERNAL_STORAGE only the logcat printer is registered, although the
            // file printer is still built.
            if (hasPermission(context)) {
                XLog.init(config,//log configuration是log的基本配置，日志级别（分级），输出格式（时间、线程等信息），tag信息
                        androidPrinter, //android logcat 打印日志
                        filePrinter);//文件打印日志
                // Trimming runs only on the path where file output is active.
                scanLocalFile();//扫描本地文件 清除本地文件 多的重新生成

            } else {
                XLog.init(config,//log configuration是log的基本配置，日志级别（分级），输出格式（时间、线程等信息），tag信息
                        androidPrinter); //android logcat 打印日志

            }
            globalFilePrinter = filePrinter;
            XlogActionInstance.getInstance().init();
        }
    }


    /**
     * Caps the log file at 1024*1024*2 = 2,097,152 bytes. For example, a 3 MB file is deleted and
     * recreated empty, while a 1 MB file is left as is.
     */
    public static void scanLocalFile(){
        if(AssembleConstants.sOpenXLog) {
            File file = new File(Environment.getExternalStorageDirectory(), XlogInstance.sDirName);
            // If the directory is missing it is created instead, and no size check happens on that
            // call.
            if (file.exists()) {
                File logFile = new File(XlogInstance.getInstance().getLogFilePath());
                if (logFile.exists() && logFile.length()> 1024*1024*2) {
                    logFile.delete();
                    try {
                        // A failed recreate is only printed, leaving the file absent until the
                        // file printer writes again.
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                file.mkdirs();
            }
        }
    }

    /**
     * usage:
     * XLog.d("a");
     */
    public static void d(String log) {
        // The appended newline makes each entry end with a line break; nothing is logged while the
        // switch is off, even after init.
        if (AssembleConstants.sOpenXLog) {
            XLog.d(log + "\n");
        }
    }

    public static void i(String log) {
        if (AssembleConstants.sOpenXLog) {
            XLog.i(log + "\n");
        }
    }

    public static void e(String log, Throwable throwable) {
        if (AssembleConstants.sOpenXLog) {

            XLog.e(log, throwable + "\n");
        }

    }

    public static void v(String log) {
        if (AssembleConstants.sOpenXLog) {
            XLog.v(log + "\n");
        }
    }

    /**
     * True only when the permission is granted; init consults it once, so a later grant does not
     * add file output.
     */
    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Empties both loggers' files by deleting and recreating each one; a null activity or an off
     * switch leaves them untouched.
     */
    public void deleteLogs(Activity activity) {
        if (AssembleConstants.sOpenXLog) {
            if (activity != null) {
                String[] paths = {XlogInstance.getInstance().getLogFilePath(), XlogActionInstance.getInstance().getLogFilePath()};
                for (String path : paths) {
                    File file = new File(path);
                    file.delete();
                    try {
                        // An IOException here is printed and the loop moves on to the next path.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    activity.finish();
                }
            }
        }
    }

    /**
     * With the switch off, the dialog is only dismissed.
     */
    public void uploadLog(Dialog dialog) {
        if (!AssembleConstants.sOpenXLog) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }
        // Cleared before the background work, so the wrappers write nothing while the files are
        // being read and sent.
        AssembleConstants.sOpenXLog = false;
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    String url = String.format("%s/%s", "http://api.vendor.example", "collCrash");
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    // Holds the device model as a string and the log files as File values;
                    // prefixing keys with the file name keeps each file's entry distinct.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("model", android.os.Build.MODEL);// 手机型号

                    File file = new File(Environment.getExternalStorageDirectory(), XlogInstance.sDirName);
                    // listFiles returns null when the path is not a readable directory, so it is
                    // checked before the array is used.
                    if (file.exists() && file.listFiles() != null && file.listFiles().length != 0) {
                        for (File f : file.listFiles()) {
                            // Only three known file names are attached, compared without regard to
                            // case; any other file in the directory is skipped.
                            if (f.getName().equalsIgnoreCase(XlogInstance.sFileName) || f.getName().equalsIgnoreCase(XlogActionInstance.sFileName) || f.getName().equalsIgnoreCase(XlogActionInstance.sCrashFileName)) {
                                params.put("logFile_" + f.getName(), f);
                                LogUtil.d(TAG, "upload file:" + f.getAbsolutePath());
                            }
                        }
                    } else {
                        // Nothing to send: close the dialog and turn logging back on, as on failure.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AssembleConstants.sOpenXLog = true;
                        return;
                    }
                    // HashMap iteration order is not fixed, so the order of the parts can vary;
                    // strings become plain fields.
                    for (String key : params.keySet()) {
                        Object object = params.get(key);
                        if (!(object instanceof File)) {
                            builder.addFormDataPart(key, object.toString());
                        } else {
                            File logFile = (File) object;
                            // Every file part uses the same field name "logFile", and the server
                            // tells them apart by their file names.
                            builder.addFormDataPart("logFile", logFile.getName(), createProgressRequestBody(null, logFile));
                        }
                    }
                    RequestBody body = builder.build();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();
                    // newBuilder gives a separate client with a 50-second write timeout and leaves
                    // the shared client's settings unchanged.
                    Call call = Utils.sOkHttpClient.newBuilder()
                            .writeTimeout(50, TimeUnit.SECONDS)
                            .build().newCall(request);
                    // The request runs asynchronously, so the background runnable returns before
                    // any callback fires.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            LogUtil.d("uploadlogs", "upload fail");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AssembleConstants.sOpenXLog = true;
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                String strResult = response.body().string();
                                // Every file in the directory is emptied, not only the ones that
                                // were uploaded; the switch is not set back on in this branch.
                                for (File f : file.listFiles()) {
                                    f.delete();
                                    f.createNewFile();
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                LogUtil.d("uploadlogs", "response ----->" + strResult);
                                LogUtil.d("uploadlogs", "upload success");
                            } else {
                                LogUtil.d("uploadlogs", "upload fail");
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                AssembleConstants.sOpenXLog = true;
                            }

                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, e.toString());

                }
            }
        }, false);
    }

    /**
     * 创建上传文件用的RequestBody
     *
     * @param contentType MediaType
     * @param file        准备上传的文件
     */
    public RequestBody createProgressRequestBody(final MediaType contentType, final File file) {
        // uploadLog passes null here, so the file parts carry no content type of their own.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Reads the size from disk on each call, so growth between calls changes the
                // reported length.
                LogUtil.d("uploadlogs", "file:" + file.getName() + ",contentLength:" + file.length());
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                // try-with-resources closes the file source even when a read or write throws.
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    contentLength();
                    long read = 0;
                    // Moves at most 2048 bytes per pass from the file into the sink, until read
                    // returns -1 at end of file.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        read += readCount;
                    }

                } catch (Exception e) {
                    // Failures are printed and swallowed, so the request is not failed from here.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Writes a device, network and app-version summary to both loggers; it initialises on demand,
     * so it can run before explicit setup.
     */
    public static void printBasic(Context context) {
        if (!AssembleConstants.sOpenXLog) return;
        if (!XlogInstance.getInstance().isInit()) {
            XlogInstance.init(context);
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Wi-Fi strength and SSID are read through the connection helper at call time.
        int level = MemoWifiManager.getWifiStrength(context);
        String name = MemoWifiManager.getWifiSSID(context);

        stringBuilder.append("======================================MainActivity OnCreate()===================================================")
                .append("\n Phone model=" + android.os.Build.MODEL)
                .append("\n").append("Wifi SSID = ").append(name)
                .append("\n").append("WIFI strength = ").append(level)
                .append("\n").append("Android Version=").append(android.os.Build.VERSION.RELEASE)
                .append("\n").append("Android VersionCode =").append(Build.VERSION.SDK_INT)
                .append("\n").append("apk VersionName =").append(ManifestUtil.getVersionName(context))
                .append("\n").append("apk VersionCode =").append(ManifestUtil.getVersionCode(context))
                .append("\n").append("Carrier=").append(Build.BRAND);
        // The closing rule is appended without a newline, so it follows the carrier value on the
        // same line.
        stringBuilder.append("================================================================================================================");
        XLog.d(stringBuilder.toString());
        // The same summary is also sent to the action logger, so it appears in both files.
        XlogActionInstance.i(stringBuilder.toString());

    }

    /**
     * Builds the same path init gives the file printer, which is why scanLocalFile, deleteLogs and
     * the upload see the file that XLog writes.
     */
    public String getLogFilePath() {
        return Environment.getExternalStorageDirectory() + "/" + sDirName + "/" + sFileName;
    }
}
