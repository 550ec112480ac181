/*
 * Keeps one process-wide class loader for a plugin APK stored under the app's files directory, in
 * folders named by version code. Construction reads the plugin name and version from a bundled
 * properties asset, the stored preference and any existing version folders to pick mPluginPath. It
 * then loads that file directly or, if the file is absent, first copies the bundled asset there on
 * a new thread. update downloads a given version into its own folder through the shared OkHttp
 * client and, on success, switches mVerCode, mPluginPath and mClassLoader to it. These fields are
 * written from the copy thread and the OkHttp callback as well as from the caller's thread.
 */
package com.seltetra.videoGetter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ChromeApplication;

public class LoadPluginPresenter {
    /**
     * Version code whose folder getPluginPath() names; set in configProperty and after a
     * successful download.
     */
    private int mVerCode;
    private String mName;
    /**
     * Stays empty until configProperty picks a path; the constructor's exists check depends on
     * that having run.
     */
    private String mPluginPath = "";
    private DexClassLoader mClassLoader;
    private Property mProperty = new Property();

    private static volatile LoadPluginPresenter instance = null;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance is
     * published.
     */
    public static LoadPluginPresenter getInstance() {
        if (instance == null) {
            synchronized (LoadPluginPresenter.class) {
                if (instance == null) {
                    instance = new LoadPluginPresenter();
                }
            }
        }
        return instance;
    }

    private LoadPluginPresenter() {
        // Must run first, because it sets mName, mVerCode and mPluginPath, which initFile and
        // loadPlugin read.
        mProperty.configProperty(ChromeApplication.getInstance());
        if (!new File(mPluginPath).exists()) {
            // The asset copy runs off the calling thread, so mClassLoader can still be null when
            // the constructor returns.
            new Thread() {
                @Override
                public void run() {
                    try {
                        initFile();
                        loadPlugin(ChromeApplication.getInstance());
                    } catch (IOException ignored) {

                    }
                }
            }.start();
        } else {
            loadPlugin(ChromeApplication.getInstance());
        }
    }


    public int getVerCode() {
        return mVerCode;
    }

    private int getVerCodePrefer() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ChromeApplication.getInstance());
        // -1 marks that no version has been stored yet, which configProperty treats as "use the
        // asset version".
        return sp.getInt("getvideo_code", -1);
    }

    private void setVerCodePrefer(int verCode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ChromeApplication.getInstance());
        // commit writes before returning, so the stored code is in place before the caller
        // continues.
        sp.edit().putInt("getvideo_code", verCode).commit();
    }


    public DexClassLoader getClassLoader(Context activity) {

        // Retries loading when nothing is loaded yet; this still returns null while the plugin
        // file does not exist.
        if (mClassLoader == null) {
            loadPlugin(activity);
        }
        return mClassLoader;
    }

    private String getPluginPath() {
        // Example: with mVerCode 3 this yields <filesDir>/<mName>/3/<mName>.apk, the same layout
        // configProperty scans.
        return String.format("%s/%s/%d/%s.apk", ChromeApplication.getInstance().getFilesDir(), mName, mVerCode, mName);
    }
    private String getPluginPath(int verCode) {
        return String.format("%s/%s/%d/%s.apk", ChromeApplication.getInstance().getFilesDir(), mName, verCode, mName);
    }

    private void initFile() throws IOException {
        File resPluginFile = new File(mPluginPath);
        // create dir
        resPluginFile.getParentFile().mkdirs();
        // copy plugin from assets
        if (!resPluginFile.exists()) {
            InputStream is = ChromeApplication.getInstance().getAssets().open("videoGetterDex.jar");
            // Writing to a .tmp sibling and renaming afterwards keeps a partial copy from
            // appearing at the path loadPlugin tests for existence.
            File tmpPluginFile = new File(mPluginPath + ".tmp");
            FileOutputStream fos = new FileOutputStream(tmpPluginFile);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();
            is.close();
            tmpPluginFile.renameTo(resPluginFile);
        }
    }

    private void loadPlugin(Context context) {
        LogUtil.e("gggl",mPluginPath);
        HashMap<String, String> params = new HashMap<>();

        params.put("version", String.valueOf(mVerCode));

        // The loader is replaced only when the file is present; otherwise any earlier loader stays
        // in mClassLoader. Optimized dex output goes to the app's private "dex" directory.
        if (new File(mPluginPath).exists()) {
            mClassLoader = DynamicJarLoader.INSTANCE.getDexClassLoader(mPluginPath,
                    context.getDir("dex", 0).getAbsolutePath(), null, context.getClassLoader());
        }
    }

    public void update(String url, int code) {
        download(url, code);
    }

    private void download(String url, final int ver) {
        LogUtil.e("gggl", "start download plugin");
        // The target path comes from ver, not mVerCode, so for a new version the current plugin's
        // file is left in place until the download completes.
        String newPluginPath = getPluginPath(ver);
        final File newPluginFile = new File(newPluginPath);

        // A previous file for this same version is removed before downloading.
        if (newPluginFile.exists()) {
            newPluginFile.delete();
        }
        newPluginFile.getParentFile().mkdirs();

        final File tmpNewPluginFile = new File(newPluginPath + ".tmp");
        if (tmpNewPluginFile.exists()) {
            tmpNewPluginFile.delete();
        } else {
            try {
                tmpNewPluginFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Request request = new Request.Builder().url(url).build();

        // enqueue returns at once; the response body is read on an OkHttp worker thread.
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Non-2xx responses are closed and dropped, leaving version state unchanged.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // 获取文件总大小
                    long total = response.body().contentLength();
                    LogUtil.e("gggl", "total------>" + total);
                    long current = 0;

                    byte[] buffer = new byte[2048];
                    int len;

                    in = response.body().byteStream();
                    out = new FileOutputStream(tmpNewPluginFile);

                    while ((len = in.read(buffer)) != -1) {
                        current += len;
                        out.write(buffer, 0, len);
                        LogUtil.e("gggl", "current------>" + current);
                    }
                    out.flush();
                    // Reached only after the whole body is written. mVerCode must be set before
                    // getPluginPath() below, because that method reads it; the rename puts the
                    // file at that path so loadPlugin finds it.
                    setVerCodePrefer(ver);
                    mVerCode = ver;
                    tmpNewPluginFile.renameTo(newPluginFile);
                    mPluginPath = getPluginPath();
                    loadPlugin(ChromeApplication.getInstance());
                    LogUtil.e("gggl", "end download plugin");
                } catch (IOException e) {
                    // An IOException while copying skips the version switch, since
                    // setVerCodePrefer is never reached.
                    LogUtil.e("gggl", e.toString());
                } finally {
                    try {
                        if (in != null)
                            in.close();
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        LogUtil.e("gggl", e.toString());
                    }
                }
            }
        });
    }

    /**
     * Inner class so configProperty can set the outer presenter's mName, mVerCode and mPluginPath
     * directly.
     */
    class Property {


        private final String fPluginPath = "plugin/videogetter_plugin.propertys";

        private Property() {
        }

        /**
         * The stored code wins unless the asset version is higher. Example: stored 5 with asset 3
         * keeps 5; stored 2 with asset 3 gives 3 and stores it; nothing stored with asset 3 gives
         * 3 without storing it.
         */
        public void configProperty(Context context) {
            Properties prop = new Properties();
            InputStream inputStream = null;

            try {
                if (null == context) {
                    Log.e("gggl","what context is null?");
                }
                // If the asset cannot be opened, inputStream stays null, no field is set and
                // mPluginPath stays empty.
                inputStream = context.getAssets().open(fPluginPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                try {
                    prop.load(inputStream);
                    mName = prop.getProperty("plugin_name");
                    mVerCode = getVerCodePrefer();

                    int verCode = Integer.valueOf(prop.getProperty("version"));
                    if (-1 == mVerCode) {
                        mVerCode = verCode;
                    } else if (verCode > mVerCode) {
                        mVerCode = verCode;
                        setVerCodePrefer(mVerCode);
                    }
                    // mPluginPath defaults to the mVerCode folder, and a numerically higher folder
                    // replaces it when its apk exists. Example: mVerCode 5 with folders 3, 7 and
                    // tmp gives the 7 path if 7/<mName>.apk exists; tmp fails to parse and is
                    // skipped.
                    String dirPath = String.format("%s/%s", context.getFilesDir(), mName);
                    String[] list = new File(dirPath).list();
                    if (list != null) {
                        int max = mVerCode;
                        mPluginPath = getPluginPath();
                        for (String s : list) {
                            try {
                                int tmpVerCode = Integer.valueOf(s);
                                // max rises to every larger number seen, whether or not that
                                // folder holds an apk, so each later folder must exceed all
                                // earlier numbers.
                                if (tmpVerCode > max) {
                                    max = tmpVerCode;
                                    String tmpPath = getPluginPath(tmpVerCode);
                                    if (new File(tmpPath).exists()) {
                                        mPluginPath = tmpPath;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // No folder exists yet, so this points at the mVerCode path, which the
                        // constructor then fills from the asset.
                        mPluginPath = getPluginPath();
                    }

                    inputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
