// Stand-in for the ad mediation's embedded material type (ads are not rebuilt here).
package com.mobutils.android.mediation.api;

public interface IEmbeddedMaterial extends IMaterial {
    int getMediaType();

    String getBannerUrl();
}
