/*
 * An EditText with its background removed. Long pressing selects all of its text before the
 * default long-click handling runs.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LongPressTextView extends EditText {
    public LongPressTextView(Context context) {
        super(context);
        setBackground(null);
    }

    public LongPressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
    }

    public LongPressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(null);
    }

    @Override
    public boolean performLongClick() {
        // Selection happens first, so any action menu the default handling shows already covers
        // the whole text.
        selectAll();
        return super.performLongClick();
    }
}
