/*
 * Checks AdPreloadManager's ad preloading against bbase's carrack, which serves stocked materials
 * and remembers which TUs were fetched. setUp resets the manager singleton and stocks every level
 * TU except AD_EXTRA_TICKET_REWARD_TU, so a fetch of that one TU fails. Because restocking forgets
 * earlier fetches, hasCache then shows whether a later call fetched or skipped.
 */
package com.daltedex.module_idiomhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltedex.business.bbase;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_idiomhero.commercial.AdConstants;
import com.daltedex.module_idiomhero.preload.AdPreloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdPreloadTest {
    private AdPreloadManager manager;

    @Before
    public void setUp() {
        BaseUtil.setAppContext(RuntimeEnvironment.getApplication());
        // Clearing sInstance makes getInstance() build a new manager, so no preload record carries
        // over from an earlier test.
        ReflectionHelpers.setStaticField(AdPreloadManager.class, "sInstance", null);
        manager = AdPreloadManager.getInstance();
        stock(AdConstants.AD_EXTRA_TICKET_REWARD_TU);
    }

    /** Stocks every level TU but the one left out, and forgets what was fetched. */
    private void stock(int leftOut) {
        // clear() also empties the fetched set, so after this call hasCache(tu) turns true again
        // only on a fetch made later.
        bbase.carrack().clear();
        for (Integer tu : AdPreloadManager.levelTus) {
            if (tu != leftOut) {
                bbase.carrack().stock(tu, 0, "");
            }
        }
    }

    @Test
    public void startPreloadsEachLevelTuAndRecordsFailures() {
        Fixtures.startApp();
        for (Integer tu : AdPreloadManager.levelTus) {
            // Only the TU left out in setUp has no material, so it is the one whose fetch fails
            // and that is neither cached nor marked as preloaded.
            boolean stocked = tu != AdConstants.AD_EXTRA_TICKET_REWARD_TU;
            assertEquals(stocked, bbase.carrack().hasCache(tu));
            assertEquals(stocked, manager.isPreloadTu(tu));
        }
        // The failed fetch is seen only through the StatRecorder log, as a path_preload_ad event
        // naming that TU with preload_fail.
        assertTrue(ShadowLog.getLogsForTag("StatRecorder").stream().anyMatch(log ->
                log.msg.equals("path_preload_ad {tu=" + AdConstants.AD_EXTRA_TICKET_REWARD_TU + ", event=preload_fail}")));
    }

    @Test
    public void preloadedTuIsSkippedWithin55Minutes() {
        manager.preLoadAd(AdConstants.AD_MAGIC_PIECE_TU);
        // Restocking forgets the first call's fetch, so the assertion sees only what the second
        // call did: a repeat right after the first must not fetch again.
        stock(0);
        manager.preLoadAd(AdConstants.AD_MAGIC_PIECE_TU);
        assertFalse(bbase.carrack().hasCache(AdConstants.AD_MAGIC_PIECE_TU));
    }

    @Test
    public void consumePreloadReloadsOnlyContinuedTus() {
        manager.preloadLevelAll();
        // Restocking after preloadLevelAll clears the fetched set, so each hasCache below shows
        // whether consumePreload itself fetched anew.
        stock(0);
        manager.consumePreload(AdConstants.AD_MAGIC_PIECE_TU);
        manager.consumePreload(AdConstants.AD_SIGN_SUCCESS_REWARD);
        assertTrue(bbase.carrack().hasCache(AdConstants.AD_MAGIC_PIECE_TU));
        assertTrue(manager.isPreloadTu(AdConstants.AD_MAGIC_PIECE_TU));
        assertFalse(bbase.carrack().hasCache(AdConstants.AD_SIGN_SUCCESS_REWARD));
        assertFalse(manager.isPreloadTu(AdConstants.AD_SIGN_SUCCESS_REWARD));
    }
}
