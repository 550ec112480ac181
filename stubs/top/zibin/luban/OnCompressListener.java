// Stand-in for the Luban picture compressor's callback type (top.zibin.luban, not served).
package top.zibin.luban;

import java.io.File;

/**
 * Progress of one Luban job: started, finished with the written file, or failed.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable t);
}
