package com.daltedex.module_idiomhero;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_idiomhero.preload.AdPreloadManager;
import com.daltedex.module_idiomhero.version.QzhUpdateUtil;
import com.velrovo.naga.NagaSdk;
import com.velrovo.naga.NagaSdkConfig;

/** The start: app context, the naga SDK, the update check and the level reward-ad preload. */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtil.setAppContext(this);
        NagaSdk.init(getApplicationContext(), new NagaSdkConfig("idiomhero", "official", ""));
        QzhUpdateUtil.checkUpgrade(this);
        AdPreloadManager.getInstance().preloadLevelAll();
    }
}
