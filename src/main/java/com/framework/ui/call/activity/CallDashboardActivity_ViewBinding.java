/*
 * Connects the activity's view fields to views found by id under the source view, and later
 * releases them. Each lookup is required and fails, naming the field, if the view is missing or of
 * the wrong type. unbind nulls every field and forgets the target, so views of a finished screen
 * are not held.
 */
package com.framework.ui.call.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

public class CallDashboardActivity_ViewBinding implements Unbinder {
  private CallDashboardActivity target;

  public CallDashboardActivity_ViewBinding(CallDashboardActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.call_dashboard_title, "field 'tvTitle'", TextView.class);
    target.ivJoinConference = Utils.findRequiredViewAsType(source, R.id.call_dashboard_join_conf, "field 'ivJoinConference'", ImageView.class);
    target.tvCallDuration = Utils.findRequiredViewAsType(source, R.id.call_dashboard_duration, "field 'tvCallDuration'", TextView.class);
    // The panel and hang-up button are found as plain Views because their fields are typed View.
    target.vCoordinatorPanel = Utils.findRequiredView(source, R.id.call_dashboard_coordinator_panel, "field 'vCoordinatorPanel'");
    target.tvCoordinatorName = Utils.findRequiredViewAsType(source, R.id.call_dashboard_coordinator_name, "field 'tvCoordinatorName'", TextView.class);
    target.lvParticipants = Utils.findRequiredViewAsType(source, R.id.call_dashboard_list, "field 'lvParticipants'", ListView.class);
    target.btHangup = Utils.findRequiredView(source, R.id.call_dashboard_btn_hangup, "field 'btHangup'");
  }

  @Override
  public void unbind() {
    CallDashboardActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, since target is cleared on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivJoinConference = null;
    target.tvCallDuration = null;
    target.vCoordinatorPanel = null;
    target.tvCoordinatorName = null;
    target.lvParticipants = null;
    target.btHangup = null;
  }
}
