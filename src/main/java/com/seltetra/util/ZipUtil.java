/*
 * Unpacks a zip into a directory entry by entry, after checking each entry's target path, and
 * copies file contents with StreamUtil.copyStreams, which closes each entry stream and output
 * file.
 */
package com.seltetra.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Extracts every entry of the zip below targetDir; entries that would land outside it are
     * refused. The zip file is closed at the end.
     */
    public static void extractZip(ZipFile zipFile, File targetDir) throws IOException {
        try {
            String base = targetDir.getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(targetDir, entry.getName());
                String path = out.getCanonicalPath();
                // Canonical paths resolve names such as ../x and symlinks before the check, and
                // the separator suffix stops a sibling such as /data/outside from passing as
                // inside base /data/out.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // A zip need not list a file's directory entry before the file, so its parent
                    // folders are made here as well.
                    out.getParentFile().mkdirs();
                    StreamUtil.copyStreams(zipFile.getInputStream(entry), new FileOutputStream(out));
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
