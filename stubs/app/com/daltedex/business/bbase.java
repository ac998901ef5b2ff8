// Stand-in for the ad mediation entry (ads are not rebuilt here): it serves the materials that a
// run or a test stocks for a TU; a TU with none fails; hasCache(tu) says whether a fetched one waits.
package com.daltedex.business;

import com.mobutils.android.mediation.api.IEmbeddedMaterial;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class bbase {
    private static final Carrack sCarrack = new Carrack();

    public static Carrack carrack() {
        return sCarrack;
    }

    public static class Carrack {
        private final Map<Integer, Material> mStock = new HashMap<>();
        private final Set<Integer> mCached = new HashSet<>();

        public synchronized void stock(int tu, int mediaType, String bannerUrl) {
            mStock.put(tu, new Material(tu, mediaType, bannerUrl));
        }

        /** The stocked material for the TU, or null when there is none. */
        public synchronized Material fetch(int tu) {
            Material material = mStock.get(tu);
            if (material != null) {
                mCached.add(tu);
            }
            return material;
        }

        public synchronized boolean hasCache(int tu) {
            return mCached.contains(tu);
        }

        public synchronized void clear() {
            mStock.clear();
            mCached.clear();
        }
    }

    public static class Material implements IEmbeddedMaterial {
        private final int mTu, mMediaType;
        private final String mBannerUrl;
        public boolean destroyed;

        Material(int tu, int mediaType, String bannerUrl) {
            mTu = tu;
            mMediaType = mediaType;
            mBannerUrl = bannerUrl;
        }

        @Override
        public int getMediaType() {
            return mMediaType;
        }

        @Override
        public String getBannerUrl() {
            return mBannerUrl;
        }

        @Override
        public void destroy() {
            destroyed = true;
            synchronized (sCarrack) {
                sCarrack.mCached.remove(mTu);
            }
        }
    }
}
