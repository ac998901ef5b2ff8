package com.daltedex.module_idiomhero.commercial.ads.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.business.bbase;
import com.daltedex.module_idiomhero.commercial.ads.listener.IAdListener;
import com.daltedex.module_idiomhero.commercial.ads.view.AdContainer;
import com.daltedex.module_idiomhero.commercial.ads.view.AdCustomMaterialView;
import com.mobutils.android.mediation.api.IMaterial;

public class EmbededAdPresenter {
    private final int mTu;
    private IMaterial mMaterial;

    public EmbededAdPresenter(int tu) {
        mTu = tu;
    }

    /** Fetches an embedded material for the TU and lays its holder into the container first. */
    public void showEmbededAd(AdContainer container, AdCustomMaterialView materialView, IAdListener listener) {
        mMaterial = bbase.carrack().fetch(mTu);
        TLog.i("EmbededAdPresenter", "fetch tu " + mTu + (mMaterial == null ? ": failed" : ": ok"));
        if (mMaterial == null) {
            listener.onFetchAdFailed();
            return;
        }
        materialView.inflateInto(container);
        listener.onFetchAdSuccess(mMaterial);
    }

    public void onDestroy() {
        if (mMaterial != null) {
            mMaterial.destroy();
            mMaterial = null;
        }
    }
}
