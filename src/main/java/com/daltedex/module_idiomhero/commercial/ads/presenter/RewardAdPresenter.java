package com.daltedex.module_idiomhero.commercial.ads.presenter;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.module_idiomhero.commercial.ads.listener.IFetchAdListener;
import com.daltedex.module_idiomhero.commercial.ads.listener.IRewardPopListener;
import com.mobutils.android.mediation.api.IMaterial;

public class RewardAdPresenter {
    private IRewardPopListener mListener;

    public RewardAdPresenter(Context context, int tu, IRewardPopListener listener) {
        mListener = listener;
    }

    /** Fetches a material for the TU into the mediation's cache. */
    public void prefetchTu(int tu, IFetchAdListener listener) {
        IMaterial material = bbase.carrack().fetch(tu);
        if (material == null) {
            listener.onFetchAdFailed();
        } else {
            listener.onFetchAdSuccess(material);
        }
    }

    public void onDestroy() {
        mListener = null;
    }
}
