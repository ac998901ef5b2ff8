package com.velrovo.naga.plugini;

import android.app.Activity;
import android.content.Context;

import com.velrovo.naga.ads.NagaAdLoader;

/** What the plugin hands the SDK; the plugin's class com.velrovo.naga.plugin.PluginFactoryImpl implements it. */
public interface PluginFactory {
    NagaAdLoader getAdLoader(Context context);

    String getVersion();

    /** The delegate known by that name, or null. */
    ActivityDelegate getActivityDelegate(Activity activity, String name);
}
