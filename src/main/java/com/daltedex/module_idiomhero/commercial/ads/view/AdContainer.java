package com.daltedex.module_idiomhero.commercial.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdContainer extends FrameLayout {
    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
