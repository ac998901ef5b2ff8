package com.daltedex.module_idiomhero.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.c;
import com.bumptech.glide.manager.d;

public class NoConnectivityMonitorFactory implements d {
    @NonNull
    @Override
    public c build(@NonNull Context context, @NonNull c.a listener) {
        return new c() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }
        };
    }
}
