/*
 * A text view whose three constructors only defer to AppCompatTextView. Its one change is
 * overriding the focus check below.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueTextView extends AppCompatTextView {
    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView(Context context) {
        super(context);
    }

    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {

        // Any code asking this view whether it is focused gets true, whatever the real focus
        // state.
        return true;
    }
}
