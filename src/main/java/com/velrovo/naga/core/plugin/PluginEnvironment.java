package com.velrovo.naga.core.plugin;

import android.content.Context;

public class PluginEnvironment {
    public final Context context;
    public final PluginConfig config;

    public PluginEnvironment(Context context, PluginConfig config) {
        this.context = context;
        this.config = config;
    }
}
