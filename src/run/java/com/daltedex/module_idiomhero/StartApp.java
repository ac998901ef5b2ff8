package com.daltedex.module_idiomhero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.daltedex.business.bbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import standin.AdService;
import standin.GameApi;

/**
 * The README's start command, not a test: starts the stand-ins on stubs/data, stocks the ad
 * mediation stand-in from ads.properties, starts the manifest's launcher activity, prints the log
 * and saves a picture of the screen once the main looper settles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        File data = new File(System.getProperty("standin.data"));
        AdService.start(data);
        GameApi.start(data);
        Properties ads = new Properties();
        try (InputStream in = new FileInputStream(new File(data, "ads.properties"))) {
            ads.load(in);
        }
        for (String tu : ads.stringPropertyNames()) {
            String[] material = ads.getProperty(tu).split(",", 2);
            bbase.carrack().stock(Integer.parseInt(tu), Integer.parseInt(material[0]), material[1]);
        }

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("start: launcher " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("start: force-update dialog shown: " + (((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("ForceUpdateDialog") != null));
        File plugin = new File(app.getDir("com.velrovo.naga", 0), "plugin.apk");
        System.out.println("start: naga plugin installed: " + plugin.isFile() + " (" + plugin + ")");
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.drawARGB(204, 0, 0, 0);
            canvas.translate(0, (bitmap.getHeight() - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen saved to " + png);
    }
}
