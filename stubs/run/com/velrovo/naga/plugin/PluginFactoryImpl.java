// Stand-in for the naga plugin (ads are not rebuilt here). It lies on the run's and the tests'
// class path only, never in the app's classes: Robolectric reads no dex, so PluginLoader's
// DexClassLoader finds it through its parent.
package com.velrovo.naga.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.plugini.ActivityDelegate;
import com.velrovo.naga.plugini.PluginFactory;

public class PluginFactoryImpl implements PluginFactory {
    @Override
    public NagaAdLoader getAdLoader(Context context) {
        return new NagaAdLoader() {
        };
    }

    @Override
    public String getVersion() {
        return "2.0.1";
    }

    @Override
    public ActivityDelegate getActivityDelegate(Activity activity, String name) {
        if (!"rewarded_video".equals(name)) {
            return null;
        }
        return new ActivityDelegate(activity) {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                TextView text = new TextView(activity);
                text.setText("rewarded video (plugin stand-in)");
                activity.setContentView(text);
            }
        };
    }
}
