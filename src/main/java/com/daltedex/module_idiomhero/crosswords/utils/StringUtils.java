package com.daltedex.module_idiomhero.crosswords.utils;

import android.util.Patterns;
import android.webkit.URLUtil;

public class StringUtils {
    public static boolean isEmptyOrNullStr(String str) {
        return str == null || str.trim().isEmpty();
    }

    /** 0.5f gives "50%". */
    public static String getPercentage(float fraction) {
        return (int) (fraction * 100) + "%";
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
