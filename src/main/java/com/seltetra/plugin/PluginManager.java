/*
 * Keeps a process-wide list of loaded video plugins and a list of listeners that are told about
 * each newly loaded one. copyPlugin copies a plugin zip into the plugin root and extracts it.
 * loadPlugin and loadPlugins build PluginLocal instances from extracted directories and append
 * them, and uninstallPlugin drops a plugin by name and deletes its directory. Both static lists
 * are plain ArrayLists with no locking of their own.
 */
package com.seltetra.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.seltetra.config.Constant;
import com.seltetra.util.FileUtil;
import com.seltetra.util.StreamUtil;
import com.seltetra.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * videoGetter plugin manager <br>
 * <p>
 * a static list holds all the video getter plugin
 */
public class PluginManager {

    // plugins list
    public static List<PluginLocal> sVideoPlugins = new ArrayList<>();
    // plugin loaded callback
    public static List<IPluginLoadedListener> sPluginLoadedListener = new ArrayList<>();

    public static void registPluginLoadedListen(IPluginLoadedListener listener) {
        sPluginLoadedListener.add(listener);
    }

    /**
     * Each call removes one entry, so a listener that was registered twice must be unregistered
     * twice.
     */
    public static void unRegistPluginLoadedListen(IPluginLoadedListener listener) {
        if (sPluginLoadedListener.contains(listener)) {
            sPluginLoadedListener.remove(listener);
        }
    }

    /**
     * copy plugin zip file to plugin root dir and extract it
     *
     * @return extracted plugin dir, or null on failure
     */
    public static String copyPlugin(String zipPath) {
        File file = new File(zipPath);
        // The copy target keeps the zip's file name, so /x/foo.zip becomes PLUGIN_PATH plus
        // foo.zip; PLUGIN_PATH is joined by plain concatenation, so it must end with a separator.
        String sdPluginTarget = Constant.PLUGIN_PATH + file.getName();
        // 1. create plugin root dir if not exist
        if (!FileUtil.isFileExist(Constant.PLUGIN_PATH))
            FileUtil.createSDDir(Constant.PLUGIN_PATH);
        // 2. copy plugin to root dir
        try {
            // The copy is skipped when the zip already sits at its target, because reading and
            // writing the same file would be attempted otherwise.
            if (!TextUtils.equals(zipPath, sdPluginTarget)) {
                StreamUtil.copyStreams(new FileInputStream(zipPath),
                        new FileOutputStream(sdPluginTarget));
            }

            // 3. de-zip plugin
            String tempArr[] = file.getName().split("\\."); // split plugin file
            // name without
            // .zip
            String targetPath = Constant.PLUGIN_PATH + tempArr[0];
            ZipFile zipFile = new ZipFile(new File(sdPluginTarget));
            ZipUtil.extractZip(zipFile, new File(targetPath));

            // The returned directory is named by the text before the first dot of the zip name, so
            // foo.v2.zip extracts to PLUGIN_PATH plus foo.
            return targetPath;
        } catch (IOException e) {
            e.printStackTrace();
            // Callers receive null for any I/O failure during the copy or the extraction.
            return null;
        }
    }

    /**
     * load plugins
     * do-nothing as long as plugins already exist
     */
    public static void loadPlugins(Context context) {
        // The root is scanned only while the list is empty, so once any plugin has loaded, newly
        // extracted directories are picked up only through loadPlugin.
        if (sVideoPlugins.isEmpty()) {
            File rootDir = new File(Constant.PLUGIN_PATH);
            File[] files = rootDir.listFiles();
            // listFiles returns null when the root is missing or is not a readable directory.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    try {
                        PluginLocal pluginLocal = new PluginLocal(context,
                                file.getAbsolutePath());
                        for (PluginLocal present : sVideoPlugins) {
                            if (present.mName
                                    .equalsIgnoreCase(pluginLocal.mName)) {
                            }
                        }

                        // Each plugin is added and announced before the next directory is read. A
                        // directory that fails to parse or load is logged and skipped without
                        // stopping the scan.
                        sVideoPlugins.add(pluginLocal);
                        for (IPluginLoadedListener listen : sPluginLoadedListener) {
                            listen.PluginLoaded(pluginLocal);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * only one plugin loaded
     */
    public static PluginLocal loadPlugin(Context context, String pluginPath) {
        File file = new File(pluginPath);
        // A path that is not a directory and a failed load both return null, and in those cases
        // nothing is added or announced.
        if (file.isDirectory()) {
            try {
                PluginLocal pluginLocal = new PluginLocal(context,
                        file.getAbsolutePath());
                sVideoPlugins.add(pluginLocal);
                for (IPluginLoadedListener listen : sPluginLoadedListener) {
                    listen.PluginLoaded(pluginLocal);
                }
                return pluginLocal;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static void uninstallPlugin(String pluginName) {
        // Walks from the end and stops at the first exact, case-sensitive name match; nothing is
        // deleted when no listed plugin matches. The deleted directory is PLUGIN_PATH plus the
        // given name, so that name must equal the extracted directory's name.
        for (int i = sVideoPlugins.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(sVideoPlugins.get(i).mName, pluginName)) {
                sVideoPlugins.remove(i);
                FileUtil.recursiveDelete(new File(Constant.PLUGIN_PATH
                        + pluginName));
                return;
            }
        }
    }


    /**
     * Called synchronously on the loading thread, right after a plugin is added to the list.
     */
    public interface IPluginLoadedListener {
        void PluginLoaded(PluginLocal plugin);
    }
}
