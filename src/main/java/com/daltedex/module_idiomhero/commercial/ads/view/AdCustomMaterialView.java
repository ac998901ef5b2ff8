package com.daltedex.module_idiomhero.commercial.ads.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/** The holder layout that an ad material is shown in. */
public class AdCustomMaterialView {
    private final int mHolderResId;

    public AdCustomMaterialView(int holderResId) {
        mHolderResId = holderResId;
    }

    public void inflateInto(ViewGroup container) {
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(mHolderResId, container, true);
    }
}
