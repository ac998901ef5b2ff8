package com.velrovo.naga.core.plugin;

public class PluginConfig {
    public final String packageName;
    public final String apiVersion;
    public final String versionName;

    public PluginConfig(Builder builder) {
        packageName = builder.packageName;
        apiVersion = builder.apiVersion;
        versionName = builder.versionName;
    }

    public static class Builder {
        public final String packageName;
        public String apiVersion;
        public String versionName;

        public Builder(String packageName) {
            this.packageName = packageName;
        }
    }
}
