package com.daltedex.module_idiomhero.commercial.ads.listener;

import com.mobutils.android.mediation.api.IMaterial;

public interface IFetchAdListener {
    void onFetchAdSuccess(IMaterial material);

    void onFetchAdFailed();
}
