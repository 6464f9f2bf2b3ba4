/*
 * Binds the views of an OTDRDetailView. The constructor finds each field's view by id inside
 * source and assigns it, and unbind sets all of those fields back to null.
 * Utils.findRequiredViewAsType throws when an id is missing from source or its view is not of the
 * expected class. The layout therefore has to contain every id listed here, with a matching view
 * class. unbind can run only once; a second call throws.
 */
package com.brarero.otdr.widget;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;

import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * The view binding of OTDRDetailView's @BindView fields, kept as source like
 * NewOTDRActivity_ViewBinding; ButterKnife.bind(target, source) finds it by name.
 */
public class OTDRDetailView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to tell a first call from a repeated
   * one.
   */
  private OTDRDetailView target;

  /**
   * Each lookup is independent of the others, so the order of the assignments does not matter. Any
   * single failed lookup aborts the whole constructor.
   */
  public OTDRDetailView_ViewBinding(OTDRDetailView target, View source) {
    this.target = target;

    // Expects this package's MyLineChart subclass, so a layout that uses the base chart class
    // under this id fails the type check.
    target.mLineChart = Utils.findRequiredViewAsType(source, R.id.mLineChart, "field 'mLineChart'", MyLineChart.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tv_range, "field 'tvRange'", TextView.class);
    target.tvTloss = Utils.findRequiredViewAsType(source, R.id.tv_tloss, "field 'tvTloss'", TextView.class);
    target.tvWavelength = Utils.findRequiredViewAsType(source, R.id.tv_wavelength, "field 'tvWavelength'", TextView.class);
    target.tvPulseWidth = Utils.findRequiredViewAsType(source, R.id.tv_pulseWidth, "field 'tvPulseWidth'", TextView.class);
    target.tvEvent = Utils.findRequiredViewAsType(source, R.id.tv_event, "field 'tvEvent'", TextView.class);
    // The quoted strings are used only in error messages. They name the fields as declared,
    // including the snake_case ones.
    target.tv_distance_total = Utils.findRequiredViewAsType(source, R.id.tv_distance_total, "field 'tv_distance_total'", TextView.class);
    target.tv_tloss_total = Utils.findRequiredViewAsType(source, R.id.tv_tloss_total, "field 'tv_tloss_total'", TextView.class);
    target.tvAbDistance = Utils.findRequiredViewAsType(source, R.id.tv_ab_dis, "field 'tvAbDistance'", TextView.class);
    target.tvAbLoss = Utils.findRequiredViewAsType(source, R.id.tv_ab_loss, "field 'tvAbLoss'", TextView.class);
    target.tvAbAtten = Utils.findRequiredViewAsType(source, R.id.tv_ab_atten, "field 'tvAbAtten'", TextView.class);
    target.lvList = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'lvList'", ListView.class);
    target.tvEndDistance = Utils.findRequiredViewAsType(source, R.id.tv_end_distance, "field 'tvEndDistance'", TextView.class);
    target.tvEndTloss = Utils.findRequiredViewAsType(source, R.id.tv_end_Tloss, "field 'tvEndTloss'", TextView.class);
    target.tvEndEvents = Utils.findRequiredViewAsType(source, R.id.tv_end_events, "field 'tvEndEvents'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.llResult = Utils.findRequiredViewAsType(source, R.id.llResult, "field 'llResult'", LinearLayout.class);
    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btnCheck, "field 'btnCheck'", Button.class);
    target.llHead = Utils.findRequiredViewAsType(source, R.id.llHead, "field 'llHead'", LinearLayout.class);
    target.llDetail = Utils.findRequiredViewAsType(source, R.id.llDetail, "field 'llDetail'", LinearLayout.class);
    target.ll_result_total = Utils.findRequiredViewAsType(source, R.id.ll_result_total, "field 'll_result_total'", LinearLayout.class);
    // The simple chart, its detail text and the previous/next images use custom classes of this
    // package. A plain View, TextView or ImageView under these ids fails the type check.
    target.osvView = Utils.findRequiredViewAsType(source, R.id.osv_view, "field 'osvView'", OtdrSimpleChartView.class);
    target.osdView = Utils.findRequiredViewAsType(source, R.id.osd_view, "field 'osdView'", OtdrSimpleDetailView.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ReplaceSelectorImageView.class);
    target.ivPer = Utils.findRequiredViewAsType(source, R.id.iv_per, "field 'ivPer'", ReplaceSelectorImageView.class);
    target.tvDistanceUnit = Utils.findRequiredViewAsType(source, R.id.tv_distance_unit, "field 'tvDistanceUnit'", TextView.class);
    target.tvWavelength1 = Utils.findRequiredViewAsType(source, R.id.tv_wavelength1, "field 'tvWavelength1'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before the fields are cleared. A
    // later call therefore finds null and throws instead of clearing twice.
    OTDRDetailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the view fields of the detail view are null, so code in it that still uses them
    // after unbind meets null.
    target.mLineChart = null;
    target.tvDistance = null;
    target.tvRange = null;
    target.tvTloss = null;
    target.tvWavelength = null;
    target.tvPulseWidth = null;
    target.tvEvent = null;
    target.tv_distance_total = null;
    target.tv_tloss_total = null;
    target.tvAbDistance = null;
    target.tvAbLoss = null;
    target.tvAbAtten = null;
    target.lvList = null;
    target.tvEndDistance = null;
    target.tvEndTloss = null;
    target.tvEndEvents = null;
    target.tvState = null;
    target.llResult = null;
    target.btnCheck = null;
    target.llHead = null;
    target.llDetail = null;
    target.ll_result_total = null;
    target.osvView = null;
    target.osdView = null;
    target.ivNext = null;
    target.ivPer = null;
    target.tvDistanceUnit = null;
    target.tvWavelength1 = null;
  }
}
