package com.velrovo.naga.base;

import android.os.Bundle;

/** The lifecycle that a BaseDelegateActivity hands on. */
public interface BaseActivityDelegate {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();
}
