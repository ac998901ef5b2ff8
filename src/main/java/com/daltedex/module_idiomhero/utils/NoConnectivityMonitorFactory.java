/*
 * Gives Glide a connectivity monitor whose lifecycle hooks are empty and which never calls the
 * given listener, so nothing reacts to connectivity changes.
 */
package com.daltedex.module_idiomhero.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;

public class NoConnectivityMonitorFactory implements ConnectivityMonitorFactory {
    @NonNull
    @Override
    public ConnectivityMonitor build(@NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener) {
        // Each build call returns a new no-op instance.
        return new ConnectivityMonitor() {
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
