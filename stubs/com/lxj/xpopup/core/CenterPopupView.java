// Stand-in for the XPopup dialog library (com.lxj.xpopup; no registry serves it): only the members
// this app calls. Popups are shown in plain Android dialogs.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.LayoutInflater;

/** A popup whose content is the layout getImplLayoutId() names. */
public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    @Override
    public BasePopupView show() {
        if (dialog == null && getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        }
        return super.show();
    }
}
