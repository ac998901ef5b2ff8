package com.velrovo.naga.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velrovo.naga.NagaSdk;
import com.velrovo.naga.NagaSdkConfig;
import com.velrovo.naga.plugini.PluginFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the key/value parameters shared by every report and by the config request.
 */
public class CommonParams {

    public static Map<String, String> buildParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // A failure stops filling the map but still returns the entries added so far. Callers get
        // a partial map, never null.
        try {
            NagaSdkConfig config = NagaSdk.getConfig();

            // 应用相关
            if (config != null) {
                params.put("aid", config.getAppId());
                params.put("ch", config.getAppChannel());
                params.put("oaid", config.getOaid());
            }
            params.put("apiv", String.valueOf(6));
            {
                PluginFactory pluginFactory = PluginManager.Holder.INSTANCE.pluginFactory;
                // "sdkv" stays empty until the plugin factory is set.
                params.put("sdkv", pluginFactory != null ? pluginFactory.getVersion() : "");
            }
            params.put("ssdkv", "1.4.2");

            params.put("bundle", context.getPackageName());
            String version = "";
            try {
                PackageManager packageManager = context.getPackageManager();
                // versionName may be null, and a failed lookup leaves "appv" as an empty string.
                version = packageManager
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Throwable ignored) {
            }
            params.put("appv", version);

            // 设备相关
            params.put("dt", String.valueOf(1));
            params.put("mfr", Build.MANUFACTURER);
            params.put("model", Build.MODEL);

            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            params.put("sw", String.valueOf(widthPixels));
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            params.put("sh", String.valueOf(heightPixels));
            float density = context.getResources().getDisplayMetrics().density;
            params.put("density", String.valueOf(density));

            // 操作系统相关
            params.put("os", String.valueOf(1));
            params.put("osv", Build.VERSION.RELEASE);
            String language = "";
            try {
                // Gives values like "en-US". An empty country gives "en-".
                language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            } catch (Throwable ignored) {
            }
            params.put("lang", language);
            // Wall-clock milliseconds at build time, so no two calls are guaranteed to give equal
            // maps.
            params.put("prt", String.valueOf(System.currentTimeMillis()));
        } catch (Throwable ignored) {
        }
        return params;
    }
}
