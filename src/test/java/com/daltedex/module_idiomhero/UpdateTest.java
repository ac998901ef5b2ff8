/*
 * Checks the update flow around QzhUpdateDialog. At start-up the app asks GameApi's /version/check
 * and shows the dialog under the tag ForceUpdateDialog when the answer has res true. Tapping
 * tv_submit asks for storage permission through PermissionActivity, downloads the APK with
 * DownloadManager and starts an install intent through the FileProvider. Each test writes its
 * server answers with data(), then drives the dialog and reads the intents and toasts that
 * Robolectric records.
 */
package com.daltedex.module_idiomhero;

import static com.daltedex.module_idiomhero.Fixtures.await;
import static com.daltedex.module_idiomhero.Fixtures.data;
import static com.daltedex.module_idiomhero.Fixtures.showDialog;
import static com.daltedex.module_idiomhero.Fixtures.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.daltedex.module_idiomhero.version.download.DownloadManager;
import com.daltedex.permission.checker.PermissionActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String APK = "https://api.idiomhero.example/files/idiomhero.apk";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The APK URL's path ends in /files/idiomhero.apk, so the servers answer it with these
        // bytes from the test's folder.
        data(folder.getRoot(), "idiomhero.apk", "apk bytes");
        // FileProvider keeps its roots across tests, and each test has its own storage folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Skips any other activity started for a result until an ACTION_VIEW one comes; null means the
     * queue ran dry without an install.
     */
    private static ShadowActivity.IntentForResult nextInstall(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && !Intent.ACTION_VIEW.equals(next.intent.getAction()));
        return next;
    }

    private File apkFile() {
        // Plain string concatenation, so the file name lands right after whatever
        // getDefaultDirectory() returns.
        return new File(DownloadManager.getInstance().getDefaultDirectory() + "idiomhero.apk");
    }

    @Test
    public void updateFromStartShowsDialogAndInstallsTheDownload() throws Exception {
        data(folder.getRoot(), "version.json", "{\"res\":true,\"download_url\":\"" + APK + "\"}");
        FragmentActivity activity = startApp();
        // The version check answers off the main thread, so the dialog appears only after await
        // has idled the looper.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("ForceUpdateDialog") != null);
        TextView submit = activity.getSupportFragmentManager().findFragmentByTag("ForceUpdateDialog")
                .getView().findViewById(R.id.tv_submit);

        submit.performClick();
        // The permission request is started through the application, so it is read from the
        // application's shadow and not the activity's.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric shows no system prompt, so the test builds PermissionActivity from that
        // intent itself and hands it a granted result for request code 1.
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The download runs in the background; await idles the looper until the file exists under
        // its final name.
        await(apkFile()::isFile);
        ShadowActivity.IntentForResult install = nextInstall(activity);
        // A request started from a fragment carries the fragment's index in the high 16 bits of
        // the code, so only the low 16 bits hold the code asked for.
        assertEquals(666, install.requestCode & 0xffff);
        assertEquals("com.daltedex.module_idiomhero.fileprovider", install.intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The label ends at 100% once the download is done.
        assertEquals("下载中 100%", submit.getText().toString());
    }

    @Test
    public void noUpdateOrServerErrorShowsNoDialog() throws Exception {
        for (String answer : new String[]{"{\"res\":false,\"download_url\":\"" + APK + "\"}", "not json"}) {
            data(folder.getRoot(), "version.json", answer);
            FragmentActivity activity = startApp();
            // There is no event to wait for when no dialog should come, so about a second of
            // idling gives the check time to end before absence is asserted.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("ForceUpdateDialog"));
        }
    }

    @Test
    public void emptyOrInvalidUrlDoesNothing() {
        for (String url : new String[]{"", "not a url"}) {
            showDialog(startApp(), url).getView().findViewById(R.id.tv_submit).performClick();
            // Neither URL starts anything, not even the permission request.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void deniedPermissionAsksForSdCard() {
        showDialog(startApp(), APK).getView().findViewById(R.id.tv_submit).performClick();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get().onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result ends in this toast instead of a download.
        assertEquals("请打开sd卡权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedBranches() throws Exception {
        // Granted up front, so each click below goes on without PermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity activity = startApp();

        // a download that breaks half way leaves nothing under the final name
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler promises 1000 bytes, writes 100 and stops the server, so the connection
        // breaks in the middle of the body.
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getHttpContext().getServer().stop(0);
        });
        broken.start();
        // Port 0 gave the server a free port, which is read back here.
        String url = "http://127.0.0.1:" + broken.getAddress().getPort() + "/broken.apk";
        showDialog(activity, url).getView().findViewById(R.id.tv_submit).performClick();
        // Once DownloadManager no longer reports the URL as downloading, the failed attempt has
        // ended.
        await(() -> !DownloadManager.getInstance().isDownloading(url));
        assertFalse(new File(DownloadManager.getInstance().getDefaultDirectory() + "broken.apk").exists());
        assertNull(nextInstall(activity));

        // no network
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click shows a toast and downloads nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        showDialog(activity, APK).getView().findViewById(R.id.tv_submit).performClick();
        assertEquals("网络异常，请稍候重试", ShadowToast.getTextOfLatestToast());

        // the file already there goes straight to install
        apkFile().getParentFile().mkdirs();
        // The network is still off here, so an install starting proves the file already present is
        // used without the network check stopping it.
        assertTrue(apkFile().createNewFile());
        showDialog(activity, APK).getView().findViewById(R.id.tv_submit).performClick();
        assertEquals(666, nextInstall(activity).requestCode & 0xffff);
    }
}
