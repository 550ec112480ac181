package com.seltetra.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for paths on the external storage.
 */
public class FileUtil {

    /**
     * Creates the directory and any missing parents.
     */
    public static File createSDDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Creates the file (and its parent directory) if it does not exist yet.
     */
    public static File createSDFile(String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        file.createNewFile();
        return file;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Copies the stream into dir/fileName and closes it. Returns null if the copy failed.
     */
    public static File write2SDFromInput(String dir, String fileName, InputStream input) {
        if (input == null) {
            return null;
        }
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(dir);
            file = createSDFile(new File(dir, fileName).getPath());
            output = new FileOutputStream(file);
            StreamUtil.copyStreams(input, output);
            input = null;
            output = null;
        } catch (IOException e) {
            LogUtil.e(e);
            file = null;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
        return file;
    }

    /**
     * Opens an asset, or returns null if it cannot be opened.
     */
    public static InputStream getInputStreamFromAsset(Context context, String fileName) {
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * The whole content of the file, or an empty array if it cannot be read.
     */
    public static byte[] load(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.e(e);
            return new byte[0];
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void recursiveDelete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    recursiveDelete(child);
                }
            }
        }
        file.delete();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
