/*
 * A LinearLayoutManager whose only constructor passes context, orientation and reverse layout
 * straight to the parent.
 */
package com.brarero.foh_100.ui.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 列表布局管理器
 */
public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
