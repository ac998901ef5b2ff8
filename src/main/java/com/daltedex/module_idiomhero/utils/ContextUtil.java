package com.daltedex.module_idiomhero.utils;

import android.app.Activity;
import android.content.Context;

public class ContextUtil {
    public static boolean activityIsAlive(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
