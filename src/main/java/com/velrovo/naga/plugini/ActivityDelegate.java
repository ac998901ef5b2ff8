package com.velrovo.naga.plugini;

import android.app.Activity;
import android.os.Bundle;

import com.velrovo.naga.base.BaseActivityDelegate;

/** A screen's logic supplied by the plugin, run by the activity that hosts it. */
public abstract class ActivityDelegate implements BaseActivityDelegate {
    protected final Activity activity;

    protected ActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
