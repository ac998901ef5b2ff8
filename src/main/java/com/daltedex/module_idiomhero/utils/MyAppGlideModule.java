/*
 * Application-wide Glide setup. On Huawei devices below API 23 it swaps Glide's connectivity
 * monitor for one that does nothing. It also turns off scanning the manifest for older Glide
 * modules.
 */
package com.daltedex.module_idiomhero.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * GlideModule 相关内容
 */

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
    private static final String MANUFACTURER_HUAWEI = "huawei";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        if (needDisableNetCheck()) {
            Log.i("glide", "huawei 5.0 disable net monitor");
            builder.setConnectivityMonitorFactory(new NoConnectivityMonitorFactory());
        }
    }

    private boolean needDisableNetCheck() {
        // True only when both hold, e.g. a Huawei device on API 22; other makers, and API 23 and
        // up, keep the default monitor.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_HUAWEI);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        //禁用Manifest方式配置
        return false;
    }

}
