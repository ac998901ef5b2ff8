package com.velrovo.naga.core;

import android.util.Log;

import com.velrovo.naga.plugini.PluginFactory;

/** Holds the loaded plugin's factory; null until the plugin has loaded. */
public class PluginManager {
    public volatile PluginFactory pluginFactory;

    public void init(PluginFactory factory) {
        pluginFactory = factory;
    }

    public void failed(Throwable throwable) {
        Log.w("naga", "plugin load failed", throwable);
    }

    public static class Holder {
        public static final PluginManager INSTANCE = new ProcessLock();
    }
}
