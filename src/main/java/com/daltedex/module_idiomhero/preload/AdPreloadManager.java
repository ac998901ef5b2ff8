/*
 * Preloads reward ads for a fixed set of ad slot ids ("tu" values) and throttles repeat preloads
 * per slot with a 55-minute window measured from the last successful fetch. preLoadAd first asks
 * isTimeValidForPreload, then builds a RewardAdPresenter and prefetches the slot. Only the success
 * callback stamps mPreLoadTimeMap, so a failed fetch may be retried at once. isPreloadTu reports a
 * slot as preloaded while its stamp is inside the window. consumePreload resets the stamp to zero
 * and preloads again at once for slots in continuePreloadAds, and all of this state lives in the
 * lazily created singleton.
 */
package com.daltedex.module_idiomhero.preload;

import android.util.Log;

import com.daltedex.base.tplog.TLog;
import com.daltedex.business.bbase;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_idiomhero.commercial.AdConstants;
import com.daltedex.module_idiomhero.commercial.ads.listener.IFetchAdListener;
import com.daltedex.module_idiomhero.commercial.ads.listener.IRewardPopListener;
import com.daltedex.module_idiomhero.commercial.ads.presenter.RewardAdPresenter;
import com.mobutils.android.mediation.api.IMaterial;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPreloadManager {
    /**
     * Slots that isPreloadTu treats as eligible; a tu outside this list never counts as preloaded.
     */
    public static Integer[] PRELOAD_AD_TUS = new Integer[]{
            AdConstants.AD_LOTTERY_RED_PACKET_TU,
            AdConstants.AD_NEW_BEE_BOOMB_TU,
            AdConstants.BENEFIT_TASK_WATCH_AD,
            AdConstants.AD_MAGIC_PIECE_TU,
            AdConstants.AD_SIGN_SUCCESS_REWARD,
            AdConstants.AD_EXTRA_TICKET_REWARD_TU,
            AdConstants.AD_HUNDRED_LOTTERY_TIME
    };

    private static AdPreloadManager sInstance;

    /**
     * Only one presenter is held; each preLoadAd call that passes the time check destroys the
     * previous presenter before creating the next.
     */
    private RewardAdPresenter rewardAdPresenter;

    /*
     * 55分钟一次
     * */
    private HashMap<Integer, Long> mPreLoadTimeMap;

    /**
     * Slots that consumePreload refills right after they are used.
     */
    public Integer[] continuePreloadAds = new Integer[]{
            AdConstants.AD_NEW_BEE_BOOMB_TU,
            AdConstants.BENEFIT_TASK_WATCH_AD,
            AdConstants.AD_MAGIC_PIECE_TU,
            AdConstants.AD_HUNDRED_LOTTERY_TIME
    };

    /**
     * Slots preloaded together by preloadLevelAll.
     */
    public static Integer[] levelTus = new Integer[]{
            AdConstants.AD_LOTTERY_RED_PACKET_TU,
            AdConstants.AD_NEW_BEE_BOOMB_TU,
            AdConstants.BENEFIT_TASK_WATCH_AD,
            AdConstants.AD_MAGIC_PIECE_TU,
            AdConstants.AD_SIGN_SUCCESS_REWARD,
            AdConstants.AD_EXTRA_TICKET_REWARD_TU,
            AdConstants.AD_HUNDRED_LOTTERY_TIME
    };

    private AdPreloadManager() {
    }

    /**
     * Lazily creates the single instance under a class lock, checking null again inside the lock
     * so two racing callers create only one.
     */
    public static AdPreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (AdPreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new AdPreloadManager();
                }
            }
        }
        return sInstance;
    }

    public void preloadLevelAll(){
        TLog.i("preload_ad", "preLoadAdAll");
        // Each slot goes through preLoadAd, so a slot still inside its window is skipped on its
        // own, and each new presenter replaces the one from the previous iteration.
        for (int i = 0; i < levelTus.length; i++) {
            preLoadAd(levelTus[i]);
        }
    }

    public void preLoadAd(final int tu) {
        TLog.i("preload_ad", "preLoadAd:" + tu);
        // Skips the fetch while a successful preload for this tu is under 55 minutes old.
        if (!isTimeValidForPreload(tu)) {
            return;
        }

        if (rewardAdPresenter != null) {
            rewardAdPresenter.onDestroy();
        }
        // The pop listener only records a stat on fetch failure; the display callbacks are empty
        // because nothing is shown here.
        rewardAdPresenter = new RewardAdPresenter(BaseUtil.getAppContext(), tu, new IRewardPopListener() {
            @Override
            public void onAdDisable() {

            }

            @Override
            public void onReward() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onFetchAdFailed() {
                Map<String, Object> map = new HashMap<>();
                map.put("event", "onFetchAdFailed");
                map.put("tu", tu);
                StatRecorder.record("path_preload_ad", map);
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onFetchAdSuccess(IMaterial material) {
            }
        });
        // This prefetch result is what gates later calls, since success stamps the time.
        rewardAdPresenter.prefetchTu(tu, new IFetchAdListener() {
            @Override
            public void onFetchAdSuccess(IMaterial material) {
                TLog.i("preload_ad", "preLoadAd success:" + tu);
                long time = System.currentTimeMillis();

                if (mPreLoadTimeMap == null) {
                    mPreLoadTimeMap = new HashMap<>();
                }
                // A tu is stamped only on success, so a failed tu stays eligible and the next call
                // fetches again.
                mPreLoadTimeMap.put(tu, time);
            }

            @Override
            public void onFetchAdFailed() {
                TLog.i("preload_ad", "preLoadAd fail:" + tu);
                Map<String, Object> map = new HashMap<>();
                map.put("event", "preload_fail");
                map.put("tu", tu);
                StatRecorder.record("path_preload_ad", map);
            }
        });
    }

    private boolean isTimeValidForPreload(int tu) {
        if (mPreLoadTimeMap == null) {
            mPreLoadTimeMap = new HashMap<>();
        }
        // A tu never stamped keeps 0, so delta equals the current epoch millis and the check
        // passes.
        long lastPreloadTime = 0;
        if (mPreLoadTimeMap.containsKey(tu)) {
            lastPreloadTime = mPreLoadTimeMap.get(tu);
        }
        long time = System.currentTimeMillis();
        long delta = time - lastPreloadTime;
        // 55 * 60 * 1000 = 3,300,000 ms. Stamped 30 minutes ago gives delta 1,800,000, so false
        // and no refetch; stamped 56 minutes ago gives 3,360,000, so true.
        return delta > 55 * 60 * 1000;
    }

    /**
     * True only for a tu in PRELOAD_AD_TUS whose last successful preload is under 55 minutes old,
     * that is, where a new fetch is not yet due.
     */
    public boolean isPreloadTu(int tu) {
        if (!getPreloadTuList(PRELOAD_AD_TUS).contains(tu)) {
            return false;
        }
        return !isTimeValidForPreload(tu);
    }

    public void consumePreload(int tu) {
        if (mPreLoadTimeMap == null) {
            mPreLoadTimeMap = new HashMap<>();
        }
        // Zero makes isTimeValidForPreload pass, so isPreloadTu turns false and the preLoadAd
        // below is not throttled.
        mPreLoadTimeMap.put(tu, 0L);
        TLog.i("preload_ad", "consumePreload preLoadAd");
        if (getPreloadTuList(continuePreloadAds).contains(tu)) {
            preLoadAd(tu);
        }
    }

    /**
     * Returns a fixed-size list view over the given array and logs whether the mediation cache
     * holds each tu; the logging does not change the result.
     */
    public List<Integer> getPreloadTuList(Integer[] tuList) {
        List<Integer> list = Arrays.asList(tuList);
        for (Integer tu : list) {
            Log.i("preload_level", "hasCache: " + tu + " " + bbase.carrack().hasCache(tu));
        }
        return list;
    }
}
