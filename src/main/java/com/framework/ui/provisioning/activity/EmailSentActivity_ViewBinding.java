/*
 * Binds EmailSentActivity's message text and start-over button by id, fails at bind time if either
 * is missing, and nulls both fields on unbind.
 */
package com.framework.ui.provisioning.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

public class EmailSentActivity_ViewBinding implements Unbinder {
  private EmailSentActivity target;

  public EmailSentActivity_ViewBinding(EmailSentActivity target, View source) {
    this.target = target;
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'tvMessage'", TextView.class);
    // The button is kept as a plain View, so no cast is needed.
    target.btStartOver = Utils.findRequiredView(source, R.id.btn_start_over, "field 'btStartOver'");
  }

  @Override
  public void unbind() {
    target.tvMessage = null;
    target.btStartOver = null;
  }
}
