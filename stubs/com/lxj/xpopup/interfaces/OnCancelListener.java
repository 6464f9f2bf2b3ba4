// Stand-in for the XPopup dialog library (com.lxj.xpopup; no registry serves it): only the members
// this app calls. Popups are shown in plain Android dialogs.
package com.lxj.xpopup.interfaces;

/** The cancel button of a confirm popup. */
public interface OnCancelListener {
    void onCancel();
}
