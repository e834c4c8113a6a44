/*
 * Connects the prompt's title and button fields to views found by id under the source view, and
 * clears them again. Each lookup is required, and unbind nulls the fields and the target.
 */
package com.framework.ui.call.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

public class IncomingCallActivity_ViewBinding implements Unbinder {
  private IncomingCallActivity target;

  public IncomingCallActivity_ViewBinding(IncomingCallActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.incoming_call_title, "field 'tvTitle'", TextView.class);
    target.btAnswer = Utils.findRequiredView(source, R.id.incoming_call_answer, "field 'btAnswer'");
    target.btReject = Utils.findRequiredView(source, R.id.incoming_call_reject, "field 'btReject'");
  }

  @Override
  public void unbind() {
    IncomingCallActivity target = this.target;
    // A repeated unbind throws, because the target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btAnswer = null;
    target.btReject = null;
  }
}
