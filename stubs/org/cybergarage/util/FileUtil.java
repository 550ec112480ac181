package org.cybergarage.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Stand-in for CyberLink's org.cybergarage.util.FileUtil (not on Maven Central): the one member
 * the app calls.
 */
public final class FileUtil {
    /** The whole file's bytes, or an empty array if it cannot be read. */
    public static byte[] load(String fileName) {
        try {
            InputStream in = new FileInputStream(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
