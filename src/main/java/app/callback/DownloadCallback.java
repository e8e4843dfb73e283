/*
 * Receives download events: a start, integer percent progress, and the finished file.
 */
package app.callback;

import java.io.File;

public interface DownloadCallback {
    void onStart();

    void onProgress(int percent);

    void onSuccess(File file);
}
