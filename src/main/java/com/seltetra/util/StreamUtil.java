/*
 * Copies an input stream into an output stream in 8 KiB chunks until read returns -1, then flushes
 * the output.
 */
package com.seltetra.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    /**
     * Copies everything from in to out, then closes both.
     */
    public static void copyStreams(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }
}
