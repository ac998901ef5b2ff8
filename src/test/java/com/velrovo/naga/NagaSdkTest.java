/*
 * Checks NagaSdk start-up against AdService. init sends typed reports to /adx/sspstat and fetches
 * /sdk/config; on a first start it installs the plugin the config names into the app's
 * com.velrovo.naga directory, using update_lc as a lock file. A later start loads that plugin and
 * lets RewardedVideoActivity host its delegates. The SDK keeps its state in statics and in the
 * ProcessLock instance, so newProcess() resets them between starts within a test. Skipped reports
 * are lost, so each test awaits report types in the order they are sent.
 */
package com.velrovo.naga;

import static com.daltedex.module_idiomhero.Fixtures.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.module_idiomhero.Fixtures;
import com.velrovo.naga.app.RewardedVideoActivity;
import com.velrovo.naga.core.NagaAdLoaderImpl;
import com.velrovo.naga.core.PluginManager;
import com.velrovo.naga.core.ProcessLock;
import com.velrovo.naga.core.util.Request;
import com.velrovo.naga.core.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AdService;

@RunWith(RobolectricTestRunner.class)
public class NagaSdkTest {
    /**
     * The config names plugin version 2.0.1 and a file under /files/, which setUp writes with
     * data().
     */
    private static final String CONFIG = "{\"code\":0,\"msg\":\"ok\",\"payload\":{\"plugin\":{\"version\":\"2.0.1\","
            + "\"url\":\"https://api.ad-service.example/files/naga-plugin.apk\"}}}";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final NagaSdkConfig config = new NagaSdkConfig("app", "channel", "");
    /**
     * The test reaches into the ProcessLock fields of the PluginManager singleton to reset and
     * watch them.
     */
    private final ProcessLock lock = (ProcessLock) PluginManager.Holder.INSTANCE;
    private AdService service;

    @Before
    public void setUp() throws Exception {
        data(folder.getRoot(), "config.json", CONFIG, "naga-plugin.apk", "plugin bytes");
        service = AdService.start(folder.getRoot());
        newProcess();
    }

    /** Clears the SDK's static state as a new process would have it; the app's files stay. */
    private void newProcess() throws IOException {
        // A false flag lets the next init run its full start again.
        NagaSdk.initialized.set(false);
        lock.pluginFactory = null;
        lock.pluginEnvironment = null;
        if (lock.lockFile != null) {
            // Closing the file's channel also releases any lock the SDK held on update_lc.
            lock.lockFile.close();
        }
        lock.lockFile = null;
        lock.fileLock = null;
    }

    /** The body of the next report of that type; other reports are skipped. */
    private String await(String type) throws InterruptedException {
        // Waits up to 20 s for each report; reports of other types are taken off the queue and
        // dropped, so a later await cannot find them.
        for (String report; (report = service.reports.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (report.startsWith(type + " ")) {
                return report;
            }
        }
        // Reached only when 20 s pass with no report; fail() throws, so the return below never
        // runs.
        fail("no report " + type);
        return null;
    }

    /** The types reported before a report sent now. */
    private List<String> typesSoFar() throws InterruptedException {
        Request marker = new Request();
        // Type 999 works as a marker: the reports queued before it are the ones sent before this
        // one.
        marker.url = "https://api.ad-service.example/adx/sspstat?type=999";
        marker.body = "{}";
        Utils.send(marker);
        List<String> types = new ArrayList<>();
        // Each report reads "type body", so the first space-separated word is its type.
        for (String report; !(report = service.reports.poll(20, TimeUnit.SECONDS)).startsWith("999 "); ) {
            types.add(report.split(" ")[0]);
        }
        return types;
    }

    private Activity rewardedVideo(String name) {
        // The extra names the delegate that RewardedVideoActivity asks the plugin for.
        Intent intent = new Intent(context, RewardedVideoActivity.class).putExtra("naga_activity_delegate_name", name);
        return Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup().get();
    }

    @Test
    public void initReportsStartAndLoadsOnceThenOnlyReplacesConfig() throws Exception {
        NagaSdk.init(context, config);
        // The 200 report carries the config's app id as aid.
        assertTrue(await("200").contains("\"aid\":\"app\""));
        NagaSdkConfig newer = new NagaSdkConfig("app2", "channel", "");
        NagaSdk.init(context, newer);
        // A second init swaps in the new config right away but does not start again, so no second
        // 200 comes before the marker.
        assertSame(newer, NagaSdk.getConfig());
        assertFalse(typesSoFar().contains("200"));
        // Waits for the first start's 204, so its background work is done before the test ends.
        await("204");
    }

    @Test
    public void firstStartFailsLoadTakesLockAndInstallsPlugin() throws Exception {
        NagaSdk.init(context, config);
        // Nothing is installed on a first start, so the load fails with a 202, and the update goes
        // on to a 203 and a 204 carrying the installed version.
        assertTrue(await("202").contains("no plugin installed"));
        await("203");
        assertTrue(await("204").contains("\"plv\":\"2.0.1\""));
        assertTrue(new File(context.getDir("com.velrovo.naga", 0), "plugin.apk").isFile());
        // The plugin was only installed in this process, not loaded, so the loader is the SDK's
        // own NagaAdLoaderImpl.
        assertTrue(NagaSdk.getAdLoader(context) instanceof NagaAdLoaderImpl);
    }

    @Test
    public void laterStartLoadsInstalledPluginAndHostsItsDelegate() throws Exception {
        // With no plugin loaded there is no delegate, and the activity finishes at once.
        assertTrue(rewardedVideo("rewarded_video").isFinishing());
        NagaSdk.init(context, config);
        await("204");
        newProcess();
        NagaSdk.init(context, config);
        // The second start finds plugin.apk and reports 201; the factory is set in the background,
        // so the test waits for it.
        await("201");
        Fixtures.await(() -> lock.pluginFactory != null);
        // The loader now comes from the plugin, not from NagaAdLoaderImpl.
        assertFalse(NagaSdk.getAdLoader(context) instanceof NagaAdLoaderImpl);

        Activity activity = rewardedVideo("rewarded_video");
        assertFalse(activity.isFinishing());
        // The delegate's onCreate set a TextView as the content view.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof TextView);
        // A name the plugin has no delegate for finishes the activity.
        assertTrue(rewardedVideo("no_such_delegate").isFinishing());
        await("204");
    }

    @Test
    public void configErrorsReport205() throws Exception {
        data(folder.getRoot(), "config.json", "{\"code\":3,\"msg\":\"closed\"}");
        NagaSdk.init(context, config);
        // The 205 body carries the config's code and msg.
        assertTrue(await("205").contains("3: closed"));
        newProcess();
        data(folder.getRoot(), "config.json", "not json");
        NagaSdk.init(context, config);
        await("205");
        // Neither config error leads to a plugin download.
        assertFalse(new File(context.getDir("com.velrovo.naga", 0), "plugin.apk").exists());
    }

    @Test
    public void lockHeldElsewhereRunsNoConfigUpdate() throws Exception {
        File lockFile = new File(context.getDir("com.velrovo.naga", 0), "update_lc");
        // Another channel in this JVM holds the lock on update_lc while init runs.
        try (RandomAccessFile other = new RandomAccessFile(lockFile, "rw"); FileLock held = other.getChannel().lock()) {
            NagaSdk.init(context, config);
            await("202");
            // The SDK opened update_lc and closed it again without keeping a lock.
            Fixtures.await(() -> lock.lockFile != null && !lock.lockFile.getChannel().isOpen());
            // A short pause lets any late report be sent before typesSoFar reads the queue.
            Thread.sleep(200);
            assertNull(lock.fileLock);
            // No 203 arrives, so the config update never ran while the lock was held elsewhere.
            assertFalse(typesSoFar().contains("203"));
        }
    }
}
