package com.daltedex.module_idiomhero.crosswords.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokeGradientColorFontTextView extends TextView {
    public StrokeGradientColorFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
