package com.velrovo.naga.core.plugin;

public class PluginUpdateResult {
    public final PluginLoader.Plugin plugin;

    public PluginUpdateResult(PluginLoader.Plugin plugin) {
        this.plugin = plugin;
    }
}
