/*
 * Forced-update dialog that keeps the base class's embedded ad slot and offers two buttons. The
 * close button ends the app, and the submit button downloads the package at the URL passed to
 * newInstance. Downloading needs the external storage write permission, and progress is written
 * into the submit button. When the download finishes, or the file already exists, the package
 * installer is opened. mDownFileName carries the file name from startDownload to the download
 * listener.
 */
package com.daltedex.module_idiomhero.version;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_idiomhero.R;
import com.daltedex.module_idiomhero.commercial.AdConstants;
import com.daltedex.module_idiomhero.crosswords.utils.StringUtils;
import com.daltedex.module_idiomhero.crosswords.view.StrokeGradientColorFontTextView;
import com.daltedex.module_idiomhero.utils.NetworkUtil;
import com.daltedex.module_idiomhero.version.download.DownloadListener;
import com.daltedex.module_idiomhero.version.download.DownloadManager;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class QzhUpdateDialog extends EmbedAdDialogFragment {

    private static final String KEY_DOWN_URL = "down_url";
    private StrokeGradientColorFontTextView mSubmitTv;

    private String mDownUrl, mDownFileName;

    public static QzhUpdateDialog newInstance(String downUrl) {
        QzhUpdateDialog dialog = new QzhUpdateDialog();
        Bundle bundle = new Bundle();
        // Stored as an argument so the URL survives fragment recreation; onViewCreated reads it
        // back.
        bundle.putString(KEY_DOWN_URL, downUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_force_update;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mDownUrl = bundle.getString(KEY_DOWN_URL);
        }

        // Closing finishes every activity in the task affinity and then ends the process, so the
        // app cannot be used without updating.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finishAffinity();
            }
            System.exit(0);
        });
        mSubmitTv = view.findViewById(R.id.tv_submit);
        mSubmitTv.setOnClickListener(v -> {
            // With no URL the button does nothing.
            if (StringUtils.isEmptyOrNullStr(mDownUrl)) {
                return;
            }
            startDownload(mDownUrl);
        });
    }

    @Override
    protected void initAdContainer(View rootView) {
        mAdContainer = rootView.findViewById(R.id.ad_view_container);
    }

    @Override
    protected int getEmbedAdTu() {
        return AdConstants.TU_FORCE_UPDATE;
    }

    @Override
    protected int getAdHolderResId() {
        return R.layout.ad_bbase_holder_force_update_dialog;
    }

    /**
     * One listener serves every download; onFinished installs whatever name mDownFileName holds at
     * that moment.
     */
    private final DownloadListener mListener = new DownloadListener() {
        @Override
        public void onProgress(float percent, long downloadedSize) {
            // Progress is shown on the button itself, formatted by StringUtils.getPercentage.
            mSubmitTv.setText(String.format(Locale.CHINESE, "下载中 %s", StringUtils.getPercentage(percent)));
        }

        @Override
        public void onFinished() {
            gotoInstall(mDownFileName);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onPause() {
        }
    };

    private void startDownload(String url) {
        // An invalid URL is ignored without any message.
        if (!StringUtils.isValidUrl(url)) {
            return;
        }

        // Set before the permission request so the listener's onFinished can find the file later.
        mDownFileName = getFileNameFromUrl(url);

        final String filename = mDownFileName;
        PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
            @Override
            public void onPermissionGranted(final String permission) {
                // The path is the default directory string plus the file name, joined without
                // adding a separator.
                File newFile = new File(DownloadManager.getInstance().getDefaultDirectory() + filename);

                // An existing file is installed straight away; a download already running with no
                // file yet does nothing, leaving its listener to finish.
                if (DownloadManager.getInstance().isDownloading(url) || newFile.exists()) {
                    if (newFile.exists()) {
                        gotoInstall(filename);
                    }
                } else {
                    // Without a connection only a toast is shown and nothing is queued.
                    if(!NetworkUtil.isConnected(getContext())) {
                        ToastUtil.showMessage(getContext(),"网络异常，请稍候重试");
                        return;
                    } else {
                        DownloadManager.getInstance().add(url, DownloadManager.getInstance().getDefaultDirectory(), filename, mListener, true);
                    }
                }
            }

            @Override
            public void onPermissionDenied(final String permission) {
                // A denied permission only shows a toast.
                ToastUtil.showMessage(BaseUtil.getAppContext(), "请打开sd卡权限");
            }

            @Override
            public void onRequestComplete(List<String> failedList, List<String> succeedList) {
            }
        });
    }

    private void gotoInstall(String fileName) {
        File file = new File(DownloadManager.getInstance().getDefaultDirectory() + fileName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(file);
            } else {
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(BaseUtil.getAppContext(),
                        BaseUtil.getAppContext().getPackageName() + ".fileprovider", file);
            }

            install.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivityForResult(install, 666);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".fileprovider", and it must match a provider
            // declared by the app.
            Uri uri = FileProvider.getUriForFile(BaseUtil.getAppContext(),BaseUtil.getAppContext().getPackageName() + ".fileprovider",file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivityForResult(intent, 666);
        }

    }

    private String getFileNameFromUrl(String url) {
        // Takes the text after the last '/', e.g. "dl/app/game.apk" gives "game.apk"; a URL with
        // no '/' gives index -1 + 1 = 0, so the whole string is used.
        int sp = url.lastIndexOf('/') + 1;
        if (sp < 0) {
            sp = 0;
        }
        return url.substring(sp);
    }
}
