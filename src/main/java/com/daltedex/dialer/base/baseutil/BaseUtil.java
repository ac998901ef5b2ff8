package com.daltedex.dialer.base.baseutil;

import android.content.Context;

public class BaseUtil {
    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
