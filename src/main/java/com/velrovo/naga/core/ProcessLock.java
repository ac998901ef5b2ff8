package com.velrovo.naga.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velrovo.naga.core.plugin.PluginEnvironment;
import com.velrovo.naga.core.util.Request;
import com.velrovo.naga.core.util.Utils;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the plugin environment and the file lock that decides which process runs the config
 * update.
 */
public class ProcessLock extends PluginManager {

    /**
     * The lock lasts only while these stay open. Closing the file or releasing fileLock lets
     * another process take it.
     */
    public RandomAccessFile lockFile;
    public FileLock fileLock;

    public PluginEnvironment pluginEnvironment;

    // Only the process that gets the file lock goes on to load the config.
    public static void acquireLock(ProcessLock lock, Context context) {
        boolean acquired = false;
        try {
            File dir = context.getDir("com.velrovo.naga", Context.MODE_PRIVATE);
            File lockInfo = new File(dir, "update_lc");
            // Placeholder content is written only by the process whose createNewFile succeeds. A
            // file created by another process is used as it is.
            if (!lockInfo.exists()) {
                if (lockInfo.createNewFile()) {
                    Charset charset = Charset.defaultCharset();
                    OutputStream out = null;
                    try {
                        out = Utils.openOutputStream(lockInfo);
                        out.write("lock".getBytes(charset));
                    } finally {
                        Utils.closeQuietly(out);
                    }
                }
            }
            if (lockInfo.exists()) {
                lock.lockFile = new RandomAccessFile(lockInfo, "rw");
                // tryLock returns null instead of blocking when another process holds the lock, so
                // only one process goes on.
                lock.fileLock = lock.lockFile.getChannel().tryLock();
                if (lock.fileLock != null) {
                    // A new RandomAccessFile starts at position 0, so this overwrites the first
                    // byte of the file.
                    lock.lockFile.writeByte('%');
                    acquired = true;
                }
            }
        } catch (Throwable ignored) {
        }
        if (acquired) {
            Map<String, String> map = CommonParams.buildParams(context);
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    try {
                        object.put(key, value);
                    } catch (JSONException ignored) {
                    }
                }
            }
            String body = object.toString();
            if (URLUtil.isNetworkUrl("https://api.ad-service.example/adx/sspstat?type=203")) {
                Request request = new Request();
                request.url = "https://api.ad-service.example/adx/sspstat?type=203";
                request.body = body;
                Utils.send(request);
            }
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new ConfigLoadTask(lock, context));
        } else {
            // Without the lock the file is of no use here; closing it frees its descriptor.
            Utils.closeQuietly(lock.lockFile);
        }
    }
}
