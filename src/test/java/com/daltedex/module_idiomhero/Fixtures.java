/*
 * Test helpers. data() writes a test's input files and points both servers at that folder.
 * startApp() and showDialog() bring up the screens the tests drive, and await() polls a condition
 * while running main-looper work.
 */
package com.daltedex.module_idiomhero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.daltedex.module_idiomhero.version.QzhUpdateDialog;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.AdService;
import standin.GameApi;

/** Shared by the tests: the stand-ins on a test's own input folder, and waiting on the main looper. */
public class Fixtures {
    /**
     * Arguments come in name, content pairs, and an odd count throws at the last i + 1. The
     * servers start on the first call and are only repointed later, and AdService's queued reports
     * are cleared so a test reads only its own.
     */
    public static File data(File dir, String... namesAndContents) throws Exception {
        for (int i = 0; i < namesAndContents.length; i += 2) {
            Files.write(new File(dir, namesAndContents[i]).toPath(), namesAndContents[i + 1].getBytes("UTF-8"));
        }
        GameApi.start(dir);
        AdService.start(dir).reports.clear();
        return dir;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; a condition that is already true returns
        // without sleeping.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    public static FragmentActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static QzhUpdateDialog showDialog(FragmentActivity activity, String url) {
        QzhUpdateDialog dialog = QzhUpdateDialog.newInstance(url);
        dialog.show(activity.getSupportFragmentManager(), "ForceUpdateDialog");
        // Idling commits the fragment transaction, so getView() is ready for the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
