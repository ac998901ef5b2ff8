package com.velrovo.naga.core;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velrovo.naga.core.plugin.PluginEnvironment;
import com.velrovo.naga.core.plugin.PluginLoader;
import com.velrovo.naga.core.task.Task;
import com.velrovo.naga.core.util.Request;
import com.velrovo.naga.core.util.Utils;
import com.velrovo.naga.plugini.PluginFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the plugin in the background and reports the outcome. On success and on failure it then
 * tries the config-update lock.
 */
public class PluginLoadTask extends Task {
    public final ProcessLock owner;
    public final Context context;

    public PluginLoadTask(ProcessLock owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public Object call() {
        try {
            PluginEnvironment environment = owner.pluginEnvironment;
            // The class is looked up by name in the plugin's class loader, so the plugin must keep
            // this exact name. A class that does not implement PluginFactory fails the cast here.
            return (PluginFactory) new PluginLoader(environment.context, environment.config).call().classLoader
                    .loadClass("com.velrovo.naga.plugin.PluginFactoryImpl").newInstance();
        } catch (Throwable throwable) {
            // Any failure, checked or not, leaves call() as the original throwable, unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onSuccess(Object result) {
        PluginFactory factory = (PluginFactory) result;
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
        if (URLUtil.isNetworkUrl("https://api.ad-service.example/adx/sspstat?type=201")) {
            Request request = new Request();
            request.url = "https://api.ad-service.example/adx/sspstat?type=201";
            request.body = body;
            Utils.send(request);
        }
        // The factory is handed to the owner before the lock is tried, so a config update never
        // starts ahead of it.
        owner.init(factory);
        ProcessLock.acquireLock(owner, context);
    }

    @Override
    public void onError(Throwable throwable) {
        // The failure is recorded first. The lock is still tried below, so a config update can run
        // even after a failed load.
        owner.failed(throwable);
        Map<String, String> map = CommonParams.buildParams(context);
        // getMessage may be null. In that case the empty-value filter below drops the "error" key.
        map.put("error", throwable.getMessage());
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
        if (URLUtil.isNetworkUrl("https://api.ad-service.example/adx/sspstat?type=202")) {
            Request request = new Request();
            request.url = "https://api.ad-service.example/adx/sspstat?type=202";
            request.body = body;
            Utils.send(request);
        }
        ProcessLock.acquireLock(owner, context);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
