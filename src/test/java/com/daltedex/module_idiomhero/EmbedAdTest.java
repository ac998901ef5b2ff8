/*
 * Checks the ad shown inside QzhUpdateDialog, which fetches bbase's material for TU_FORCE_UPDATE.
 * With media type 0 it shows an image loaded with Glide, with any other type a banner view, and it
 * hides the container when no material comes or ads are off; the material is released on dismiss.
 * setUp serves banner.png from a fresh folder, empties the stock and starts MainActivity, and each
 * test stocks what it needs before showing the dialog. The last two tests check
 * GlideRoundTransform's cache keys and the Glide module's choice of connectivity monitor.
 */
package com.daltedex.module_idiomhero;

import static com.daltedex.module_idiomhero.Fixtures.await;
import static com.daltedex.module_idiomhero.Fixtures.data;
import static com.daltedex.module_idiomhero.Fixtures.showDialog;
import static com.daltedex.module_idiomhero.Fixtures.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.daltedex.business.bbase;
import com.daltedex.module_idiomhero.commercial.AdConstants;
import com.daltedex.module_idiomhero.common.IdiomHeroEntry;
import com.daltedex.module_idiomhero.utils.GlideRoundTransform;
import com.daltedex.module_idiomhero.utils.NoConnectivityMonitorFactory;
import com.daltedex.module_idiomhero.version.QzhUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class EmbedAdTest {
    private static final int TU = AdConstants.TU_FORCE_UPDATE;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // banner.png comes from the folder named by the standin.data system property and is copied
        // into the test's own folder, which data() below makes the servers' /files/ root.
        Files.copy(Paths.get(System.getProperty("standin.data"), "banner.png"), folder.getRoot().toPath().resolve("banner.png"));
        data(folder.getRoot());
        // Cleared after data() and before the app starts, so no material stocked by an earlier
        // test can be fetched.
        bbase.carrack().clear();
        activity = startApp();
    }

    @After
    public void tearDown() {
        // Both are process-wide: showing ads is turned back on after
        // failedFetchOrAdsOffHideTheContainer turns it off, and tearing Glide down makes the next
        // test build a new Glide instance.
        IdiomHeroEntry.setShowAd(true);
        Glide.tearDown();
    }

    private View container(QzhUpdateDialog dialog) {
        return dialog.getView().findViewById(R.id.ad_view_container);
    }

    @Test
    public void bannerShownThroughGlideAndReleasedOnDismiss() throws Exception {
        bbase.carrack().stock(TU, 0, "https://api.ad-service.example/files/banner.png");
        QzhUpdateDialog dialog = showDialog(activity, "https://api.idiomhero.example/files/idiomhero.apk");
        ImageView image = container(dialog).findViewById(R.id.ad_image);
        // The image loads off the main thread, so await keeps idling the main looper until Glide
        // has set the drawable.
        await(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, container(dialog).getVisibility());
        // True because the dialog fetched the material; after dismiss it must turn false, since
        // bbase's destroy() drops the TU from the fetched set.
        assertTrue(bbase.carrack().hasCache(TU));

        AtomicBoolean dismissed = new AtomicBoolean();
        dialog.setOnDismissListener(d -> dismissed.set(true));
        dialog.dismiss();
        // Runs the posted dismiss work, so the listener call and the material's release have
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed.get());
        assertFalse(bbase.carrack().hasCache(TU));
    }

    @Test
    public void otherMediaTypeShowsBanner() {
        // Media type 1 with no URL picks the banner view and hides the image view.
        bbase.carrack().stock(TU, 1, null);
        View container = container(showDialog(activity, ""));
        assertEquals(View.GONE, container.findViewById(R.id.ad_image).getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void failedFetchOrAdsOffHideTheContainer() {
        // Nothing is stocked yet, so the fetch returns null and the container stays hidden.
        assertEquals(View.GONE, container(showDialog(activity, "")).getVisibility());
        bbase.carrack().stock(TU, 0, "https://api.ad-service.example/files/banner.png");
        IdiomHeroEntry.setShowAd(false);
        assertEquals(View.GONE, container(showDialog(activity, "")).getVisibility());
        // With ads off the dialog never fetches, so the stocked material is not marked as cached.
        assertFalse(bbase.carrack().hasCache(TU));
    }

    @Test
    public void roundTransformsOfOtherRadiusKeepApartInGlideCaches() throws Exception {
        GlideRoundTransform small = new GlideRoundTransform(activity, 4);
        GlideRoundTransform large = new GlideRoundTransform(activity, 13);
        assertNotEquals(small, large);
        assertEquals(large, new GlideRoundTransform(activity, 13));
        // Glide tells keys apart by equals and hashCode in its memory cache and by the bytes from
        // updateDiskCacheKey on disk. Both must therefore take in the radius, or images rounded by
        // 4 and by 13 would share cache entries.
        assertFalse(Arrays.equals(diskKey(small), diskKey(large)));
    }

    private static byte[] diskKey(Key key) throws Exception {
        // Hashing what the key writes gives different digests for keys that write different bytes.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void glideModuleDropsNetworkMonitorOnOldHuawei() {
        ShadowBuild.setManufacturer("HUAWEI");
        // SDK_INT is a static final field, so reflection sets it to 22 for this check, with the
        // manufacturer string set above.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertTrue(ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()),
                    "connectivityMonitorFactory") instanceof NoConnectivityMonitorFactory);
        } finally {
            // Put back in finally, so a failed assertion does not leave SDK 22 in place for later
            // code in this run.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // A new Glide instance is built at SDK 35 with the manufacturer unchanged, so the second
        // check shows the monitor is dropped only when the SDK is old too.
        Glide.tearDown();
        assertFalse(ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()),
                "connectivityMonitorFactory") instanceof NoConnectivityMonitorFactory);
    }
}
