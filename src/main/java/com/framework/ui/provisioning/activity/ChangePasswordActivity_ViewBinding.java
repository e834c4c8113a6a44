/*
 * Binds ChangePasswordActivity's five view fields to views found by id under a source view, and
 * clears them again on unbind. Each lookup is required, so a missing view, or one of the wrong
 * type, fails when binding with a message that names the field.
 */
package com.framework.ui.provisioning.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;
    target.etOldPassword = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'etOldPassword'", EditText.class);
    target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
    target.etVerifyPassword = Utils.findRequiredViewAsType(source, R.id.et_verify, "field 'etVerifyPassword'", EditText.class);
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_messages, "field 'tvErrorMessage'", TextView.class);
    // The button is looked up as a plain View, so no type check applies.
    target.btChangePassword = Utils.findRequiredView(source, R.id.btn_swnlogin, "field 'btChangePassword'");
  }

  @Override
  public void unbind() {
    // The fields are nulled so the activity stops holding the views; target itself stays set.
    target.etOldPassword = null;
    target.etNewPassword = null;
    target.etVerifyPassword = null;
    target.tvErrorMessage = null;
    target.btChangePassword = null;
  }
}
