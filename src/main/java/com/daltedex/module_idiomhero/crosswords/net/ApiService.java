package com.daltedex.module_idiomhero.crosswords.net;

import android.os.Handler;
import android.os.Looper;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_idiomhero.R;
import com.daltedex.module_idiomhero.version.VersionBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/** The game's API server; its address is the string resource api_server. Answers come on the main thread. */
public class ApiService {
    private static final ApiService sInstance = new ApiService();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static ApiService getInstance() {
        return sInstance;
    }

    public Subscription checkUpgrade(ObserverCallBack<VersionBean> callBack, int type) {
        String url = BaseUtil.getAppContext().getString(R.string.api_server) + "/version/check?type=" + type;
        TLog.i("ApiService", "checkUpgrade: " + url);
        return Observable.fromCallable(() -> {
            JSONObject json = new JSONObject(get(url));
            return new VersionBean(json.optBoolean("res"), json.optString("download_url"));
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(mMainHandler::post))
                .subscribe(callBack);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public abstract static class ObserverCallBack<T> extends Subscriber<T> {
        @Override
        public void onCompleted() {
        }
    }
}
