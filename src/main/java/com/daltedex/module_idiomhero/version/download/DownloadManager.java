package com.daltedex.module_idiomhero.version.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads in the background, reporting on the main thread. A file is written under a temporary
 * name and renamed when complete, so a half file is never taken for a finished one.
 */
public class DownloadManager {
    private static final DownloadManager sInstance = new DownloadManager();
    private final Set<String> mRunning = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public String getDefaultDirectory() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
    }

    public boolean isDownloading(String url) {
        return mRunning.contains(url);
    }

    /** overwrite: replace a file already under that name. */
    public void add(final String url, final String directory, final String fileName,
                    final DownloadListener listener, final boolean overwrite) {
        if (!mRunning.add(url)) {
            return;
        }
        mExecutor.execute(() -> {
            File target = new File(directory, fileName);
            File temp = new File(directory, fileName + ".tmp");
            try {
                target.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long size = done;
                        final float percent = total > 0 ? (float) done / total : 0f;
                        mMainHandler.post(() -> listener.onProgress(percent, size));
                    }
                }
                if (total > 0 && done != total) {
                    throw new IOException("incomplete: " + done + " of " + total);
                }
                if (overwrite) {
                    target.delete();
                }
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot rename " + temp);
                }
                mMainHandler.post(listener::onFinished);
            } catch (Exception e) {
                Log.w("DownloadManager", "download failed: " + url, e);
                temp.delete();
                mMainHandler.post(listener::onCancel);
            } finally {
                mRunning.remove(url);
            }
        });
    }
}
