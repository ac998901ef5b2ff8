package com.velrovo.naga;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.core.CommonParams;
import com.velrovo.naga.core.NagaAdLoaderImpl;
import com.velrovo.naga.core.PluginLoadTask;
import com.velrovo.naga.core.PluginManager;
import com.velrovo.naga.core.ProcessLock;
import com.velrovo.naga.core.plugin.PluginConfig;
import com.velrovo.naga.core.plugin.PluginEnvironment;
import com.velrovo.naga.core.util.Initializer;
import com.velrovo.naga.core.util.Request;
import com.velrovo.naga.core.util.Utils;
import com.velrovo.naga.plugini.PluginFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point that holds the context and config the rest of the SDK reads through getConfig
 * and getContext.
 */
public class NagaSdk {

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static Context context;

    public static NagaSdkConfig config;

    /**
     * Uses the plugin's loader once the plugin factory is set. Before the plugin has loaded, or if
     * loading failed, it falls back to the built-in NagaAdLoaderImpl.
     */
    public static NagaAdLoader getAdLoader(Context context) {
        PluginFactory pluginFactory = PluginManager.Holder.INSTANCE.pluginFactory;
        if (pluginFactory != null) {
            return pluginFactory.getAdLoader(context);
        }
        return new NagaAdLoaderImpl(context);
    }

    public static void init(Context context, NagaSdkConfig config) {
        // Context and config are replaced on every call, repeat calls included, so later parameter
        // maps use the newest config.
        NagaSdk.context = context;
        NagaSdk.config = config;
        // Constructed only for its side effects.
        new Initializer();
        // Only the first call goes on to set up and load the plugin. Later calls only update
        // context and config.
        if (initialized.get()) return;
        initialized.set(true);

        ProcessLock processLock = (ProcessLock) PluginManager.Holder.INSTANCE;
        // If the environment already exists, no start report is sent and no second load is
        // started.
        if (processLock.pluginEnvironment == null) {
            PluginConfig.Builder builder = new PluginConfig.Builder("com.velrovo.naga");
            builder.apiVersion = String.valueOf(6);
            builder.versionName = "1.4.2";
            PluginConfig pluginConfig = new PluginConfig(builder);
            processLock.pluginEnvironment = new PluginEnvironment(context, pluginConfig);

            // Report the SDK start, then load the plugin in the background.
            Map<String, String> map = CommonParams.buildParams(context);
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty or null key or value are left out of the report body.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    try {
                        object.put(key, value);
                    } catch (JSONException ignored) {
                    }
                }
            }
            String body = object.toString();
            if (URLUtil.isNetworkUrl("https://api.ad-service.example/adx/sspstat?type=200")) {
                Request request = new Request();
                request.url = "https://api.ad-service.example/adx/sspstat?type=200";
                request.body = body;
                Utils.send(request);
            }
            // Loading runs off the calling thread. PluginLoadTask then tries the update lock
            // whether the load succeeds or fails.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new PluginLoadTask(processLock, context));
        }
    }

    public static NagaSdkConfig getConfig() {
        return config;
    }

    public static String getVersion() {
        return "1.4.2";
    }

    public static Context getContext() {
        return context;
    }

}
