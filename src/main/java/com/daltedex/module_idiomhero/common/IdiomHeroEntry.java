package com.daltedex.module_idiomhero.common;

public class IdiomHeroEntry {
    private static boolean sShowAd = true;

    public static void setShowAd(boolean showAd) {
        sShowAd = showAd;
    }

    public static boolean shouldShowAd() {
        return sShowAd;
    }
}
