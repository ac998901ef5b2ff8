package com.velrovo.naga.core;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velrovo.naga.core.plugin.PluginUpdateResult;
import com.velrovo.naga.core.plugin.PluginUpdater;
import com.velrovo.naga.core.task.Task;
import com.velrovo.naga.core.util.Request;
import com.velrovo.naga.core.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the remote config and passes it to PluginUpdater. It is started only by the process that
 * holds the update lock.
 */
public class ConfigLoadTask extends Task {
    public final ProcessLock owner;
    public final Context context;

    public ConfigLoadTask(ProcessLock owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public Object call() {
        // A fetch failure, such as a non-zero code, a network error or malformed JSON, propagates
        // out of call(), so PluginUpdater never runs.
        String config = new ConfigFetcher(context).call();
        // Relies on the environment set in NagaSdk.init. owner.pluginEnvironment must be non-null
        // before this task runs.
        return new PluginUpdater(owner.pluginEnvironment.context, owner.pluginEnvironment.config, config).call();
    }

    @Override
    public void onSuccess(Object result) {
        PluginUpdateResult updateResult = (PluginUpdateResult) result;
        Map<String, String> map = CommonParams.buildParams(context);
        // "plv" carries the version from the update result. A null or empty version is dropped
        // from the body like any other empty value.
        map.put("plv", updateResult.plugin.version);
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
        if (URLUtil.isNetworkUrl("https://api.ad-service.example/adx/sspstat?type=204")) {
            Request request = new Request();
            request.url = "https://api.ad-service.example/adx/sspstat?type=204";
            request.body = body;
            Utils.send(request);
        }
    }

    @Override
    public void onError(Throwable e) {
        Map<String, String> map = CommonParams.buildParams(context);
        // If e.getMessage is null, "error" is left out of the body.
        map.put("error", e.getMessage());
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
        if (URLUtil.isNetworkUrl("https://api.ad-service.example/adx/sspstat?type=205")) {
            Request request = new Request();
            request.url = "https://api.ad-service.example/adx/sspstat?type=205";
            request.body = body;
            Utils.send(request);
        }
    }
}
