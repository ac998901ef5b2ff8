package com.daltedex.permission.checker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/** Asks the user for one permission and hands the answer to the pending listener. */
public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSION = "permission";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[]{getIntent().getStringExtra(EXTRA_PERMISSION)}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionListener listener = PermissionUtil.sPending;
        PermissionUtil.sPending = null;
        if (listener != null && permissions.length > 0) {
            PermissionUtil.report(listener, permissions[0],
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        finish();
    }
}
