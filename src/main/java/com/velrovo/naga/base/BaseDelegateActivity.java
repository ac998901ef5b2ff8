package com.velrovo.naga.base;

import android.app.Activity;
import android.os.Bundle;

/** An activity that creates its delegate in onCreate and hands it its lifecycle. */
public abstract class BaseDelegateActivity extends Activity {
    protected BaseActivityDelegate delegate;

    /** The delegate to run, or null. */
    public abstract BaseActivityDelegate onCreateDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = onCreateDelegate();
        if (delegate != null) {
            delegate.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (delegate != null) {
            delegate.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
        super.onDestroy();
    }
}
