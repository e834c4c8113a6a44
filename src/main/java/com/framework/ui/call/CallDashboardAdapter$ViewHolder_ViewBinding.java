/*
 * Connects a dashboard row's ViewHolder fields to the views of an inflated row layout, and later
 * clears them. The constructor looks up each of the five views by id inside the given row view.
 * unbind drops the holder and nulls the same fields, and it may be called only once per binding.
 */
package com.framework.ui.call;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

public class CallDashboardAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private CallDashboardAdapter.ViewHolder target;

    public CallDashboardAdapter$ViewHolder_ViewBinding(CallDashboardAdapter.ViewHolder target, View source)
    {
        // The target is kept so that unbind can clear it. Each lookup below throws if the id is
        // missing from source or the view is not of the requested class, and the quoted text names
        // the field in that error.
        this.target = target;

        // @formatter:off
        target.tvUserInfo    = Utils.findRequiredViewAsType(source, R.id.call_dashboard_item_user_info,     "field 'tvUserInfo'",    TextView.class);
        target.tvUserStatus  = Utils.findRequiredViewAsType(source, R.id.call_dashboard_item_user_status,   "field 'tvUserStatus'",  TextView.class);
        target.ivDialpad     = Utils.findRequiredViewAsType(source, R.id.call_dashboard_item_dialpad,       "field 'ivDialpad'",     ImageView.class);
        target.ivMic         = Utils.findRequiredViewAsType(source, R.id.call_dashboard_item_mic,           "field 'ivMic'",         ImageView.class);
        target.ivSpeaker     = Utils.findRequiredViewAsType(source, R.id.call_dashboard_item_speaker,       "field 'ivSpeaker'",     ImageView.class);
        // @formatter:on
    }

    @Override
    public void unbind()
    {
        CallDashboardAdapter.ViewHolder target = this.target;
        // A second unbind finds the target already null and throws instead of silently clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding stops holding the holder even though the
        // fields are nulled afterwards.
        this.target = null;

        target.tvUserInfo = null;
        target.tvUserStatus = null;
        target.ivDialpad = null;
        target.ivMic = null;
        target.ivSpeaker = null;
    }
}
