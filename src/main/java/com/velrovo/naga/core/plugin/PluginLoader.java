package com.velrovo.naga.core.plugin;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

import dalvik.system.DexClassLoader;

/** Opens the installed plugin file. */
public class PluginLoader implements Callable<PluginLoader.Plugin> {
    private final Context context;
    private final PluginConfig config;

    public PluginLoader(Context context, PluginConfig config) {
        this.context = context;
        this.config = config;
    }

    /** Where PluginUpdater installs the plugin and this loader finds it. */
    public static File pluginFile(Context context, PluginConfig config) {
        return new File(context.getDir(config.packageName, Context.MODE_PRIVATE), "plugin.apk");
    }

    @Override
    public Plugin call() throws FileNotFoundException {
        File file = pluginFile(context, config);
        if (!file.isFile()) {
            throw new FileNotFoundException("no plugin installed: " + file);
        }
        Plugin plugin = new Plugin();
        plugin.classLoader = new DexClassLoader(file.getPath(), context.getCodeCacheDir().getPath(), null,
                PluginLoader.class.getClassLoader());
        return plugin;
    }

    public static class Plugin {
        public String version;
        public ClassLoader classLoader;
    }
}
