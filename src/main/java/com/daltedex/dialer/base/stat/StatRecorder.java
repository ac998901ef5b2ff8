package com.daltedex.dialer.base.stat;

import android.util.Log;

import java.util.Map;

public class StatRecorder {
    public static void record(String path, Map<String, Object> values) {
        Log.i("StatRecorder", path + " " + values);
    }
}
