package com.velrovo.naga.core;

import android.content.Context;

import com.velrovo.naga.ads.NagaAdLoader;

/** The built-in loader, used while no plugin is loaded. */
public class NagaAdLoaderImpl implements NagaAdLoader {
    public final Context context;

    public NagaAdLoaderImpl(Context context) {
        this.context = context;
    }
}
