/*
 * Static helper that closes any number of streams in one call. Each stream is closed on its own,
 * so a failure on one is printed and the rest still close.
 */
package com.seltetra.cable;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    private CloseUtils() {
        // Throwing here blocks creating an instance even through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeIO(Closeable... closeables) {
        // A null array, as in closeIO((Closeable[]) null), returns at once.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
