package com.velrovo.naga.app;

import com.velrovo.naga.base.BaseActivityDelegate;
import com.velrovo.naga.base.BaseDelegateActivity;
import com.velrovo.naga.core.PluginManager;
import com.velrovo.naga.plugini.ActivityDelegate;
import com.velrovo.naga.plugini.PluginFactory;

/**
 * Hosts a delegate supplied by the plugin, chosen by the "naga_activity_delegate_name" intent
 * extra.
 */
public class RewardedVideoActivity extends BaseDelegateActivity {
    @Override
    public BaseActivityDelegate onCreateDelegate() {
        String name = getIntent().getStringExtra("naga_activity_delegate_name");
        PluginFactory pluginFactory = PluginManager.Holder.INSTANCE.pluginFactory;
        // If no plugin is loaded, or it knows no delegate by that name, the activity finishes and
        // returns null.
        if (pluginFactory == null) {
            finish();
            return null;
        } else {
            ActivityDelegate delegate = pluginFactory.getActivityDelegate(this, name);
            if (delegate == null) {
                finish();
                return null;
            }
            return delegate;
        }
    }
}
