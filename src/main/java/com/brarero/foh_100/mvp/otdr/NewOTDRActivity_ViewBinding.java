/*
 * Binds the nine view fields of NewOTDRActivity to views looked up by id, and clears them again.
 * Either constructor finds each id under a root view and casts it to the field's type. unbind
 * nulls the same fields and works only once; a second call throws.
 */
package com.brarero.foh_100.mvp.otdr;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.foh_100.R;
import com.brarero.otdr.widget.OTDRDetailView;

public class NewOTDRActivity_ViewBinding implements Unbinder {
  private NewOTDRActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set,
   * or the required lookups fail with an exception.
   */
  public NewOTDRActivity_ViewBinding(NewOTDRActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewOTDRActivity_ViewBinding(NewOTDRActivity target, View source) {
    this.target = target;

    target.odvView = Utils.findRequiredViewAsType(source, R.id.odv_view, "field 'odvView'", OTDRDetailView.class);
    target.otdrAuto = Utils.findRequiredViewAsType(source, R.id.otdr_auto, "field 'otdrAuto'", Button.class);
    target.otdrStart = Utils.findRequiredViewAsType(source, R.id.otdr_start, "field 'otdrStart'", Button.class);
    target.btA = Utils.findRequiredViewAsType(source, R.id.bt_A, "field 'btA'", Button.class);
    target.btB = Utils.findRequiredViewAsType(source, R.id.bt_B, "field 'btB'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.otdrResult = Utils.findRequiredViewAsType(source, R.id.otdr_result, "field 'otdrResult'", Button.class);
    target.otdrEvent = Utils.findRequiredViewAsType(source, R.id.otdr_event, "field 'otdrEvent'", Button.class);
    target.llV = Utils.findRequiredViewAsType(source, R.id.ll_v, "field 'llV'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NewOTDRActivity target = this.target;
    // The target reference is dropped before the fields are nulled, so any later call finds it
    // null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.odvView = null;
    target.otdrAuto = null;
    target.otdrStart = null;
    target.btA = null;
    target.btB = null;
    target.btnSave = null;
    target.otdrResult = null;
    target.otdrEvent = null;
    target.llV = null;
  }
}
