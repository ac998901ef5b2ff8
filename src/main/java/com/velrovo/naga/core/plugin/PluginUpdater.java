package com.velrovo.naga.core.plugin;

import android.content.Context;

import com.velrovo.naga.core.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Installs the plugin that the config payload names ({"plugin":{"version":…,"url":…}}): it is
 * downloaded beside the installed one and renamed over it when complete, for the next start.
 */
public class PluginUpdater implements Callable<PluginUpdateResult> {
    private final Context context;
    private final PluginConfig config;
    private final String payload;

    public PluginUpdater(Context context, PluginConfig config, String payload) {
        this.context = context;
        this.config = config;
        this.payload = payload;
    }

    @Override
    public PluginUpdateResult call() {
        try {
            JSONObject info = new JSONObject(payload).getJSONObject("plugin");
            File target = PluginLoader.pluginFile(context, config);
            File temp = new File(target.getPath() + ".tmp");
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new URL(info.getString("url")).openStream();
                out = Utils.openOutputStream(temp);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                Utils.closeQuietly(in);
                Utils.closeQuietly(out);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot install " + target);
            }
            PluginLoader.Plugin plugin = new PluginLoader.Plugin();
            plugin.version = info.getString("version");
            return new PluginUpdateResult(plugin);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
