// Stand-in for the XPopup dialog library (com.lxj.xpopup; no registry serves it): only the members
// this app calls. Popups are shown in plain Android dialogs.
package com.lxj.xpopup.interfaces;

/** A row of a list popup was picked. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
