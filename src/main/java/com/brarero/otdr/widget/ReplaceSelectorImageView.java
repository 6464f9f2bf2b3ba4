package com.brarero.otdr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button of the simple view (previous / next event).
 */
public class ReplaceSelectorImageView extends ImageView {
    public ReplaceSelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
