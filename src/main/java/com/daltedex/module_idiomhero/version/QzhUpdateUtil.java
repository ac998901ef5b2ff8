/*
 * Asks the server for an upgrade. When the response flags one with a download URL, it shows
 * QzhUpdateDialog on the given activity under the tag "ForceUpdateDialog". Errors are ignored, and
 * the returned Subscription lets the caller cancel the request.
 */
package com.daltedex.module_idiomhero.version;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.daltedex.module_idiomhero.crosswords.net.ApiService;
import com.daltedex.module_idiomhero.crosswords.utils.StringUtils;
import com.daltedex.module_idiomhero.utils.ContextUtil;

import rx.Subscription;

/**
 * 强更提示框
 */
public class QzhUpdateUtil {
    private static final int KEY_UPDATE_VERSION = 1;// 版本升级

    public static Subscription checkUpgrade(final Context context) {
        return ApiService.getInstance().checkUpgrade(new ApiService.ObserverCallBack<VersionBean>() {
            @Override
            public void onNext(VersionBean versionBean) {

                // The flag and a non-empty URL are both required, and the activity must still be
                // alive and be a FragmentActivity; otherwise nothing is shown.
                if (versionBean.isRes() && !StringUtils.isEmptyOrNullStr(versionBean.getDownloadUrl())) {
                    if (!ContextUtil.activityIsAlive(context)) {
                        return;
                    }
                    if (context instanceof FragmentActivity) {
                        QzhUpdateDialog dialog = QzhUpdateDialog.newInstance(versionBean.getDownloadUrl());
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(),"ForceUpdateDialog");
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        }, KEY_UPDATE_VERSION);
    }



}
