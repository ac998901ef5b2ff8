// Stand-in for the ad mediation's material type (ads are not rebuilt here).
package com.mobutils.android.mediation.api;

public interface IMaterial {
    void destroy();
}
