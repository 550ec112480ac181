package unnamed;

import java.io.File;

/**
 * Progress of one FileDownloader job: started, finished with the written file, or failed.
 */
public interface DownloadListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable t);
}
