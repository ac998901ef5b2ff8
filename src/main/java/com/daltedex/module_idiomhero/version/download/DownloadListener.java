package com.daltedex.module_idiomhero.version.download;

public interface DownloadListener {
    /** percent is the fraction done, 0 to 1. */
    void onProgress(float percent, long downloadedSize);

    void onFinished();

    void onCancel();

    void onPause();
}
