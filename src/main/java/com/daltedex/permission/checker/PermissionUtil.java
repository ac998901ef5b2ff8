package com.daltedex.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.daltedex.dialer.base.baseutil.BaseUtil;

import java.util.Collections;
import java.util.List;

public class PermissionUtil {
    static PermissionListener sPending;

    /** Granted already: answers at once. Else {@link PermissionActivity} asks the user. */
    public static void requestPermission(String permission, PermissionListener listener) {
        Context context = BaseUtil.getAppContext();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            report(listener, permission, true);
            return;
        }
        sPending = listener;
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSION, permission)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static void report(PermissionListener listener, String permission, boolean granted) {
        List<String> list = Collections.singletonList(permission);
        List<String> none = Collections.emptyList();
        if (granted) {
            listener.onPermissionGranted(permission);
        } else {
            listener.onPermissionDenied(permission);
        }
        listener.onRequestComplete(granted ? none : list, granted ? list : none);
    }
}
