/*
 * Fills LoginActivity's six view fields from the given root view by resource id, and sets them
 * back to null on unbind.
 */
package com.framework.ui.provisioning.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

/**
 * Binds the six view fields of LoginActivity by resource id (direct_login_activity).
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;
    // Utils.findRequiredViewAsType throws an IllegalStateException, naming the field text passed
    // here, when the id is missing or the view has another type.
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    // These three fields are plain views, so only presence is checked, not type.
    target.btLogin = Utils.findRequiredView(source, R.id.btn_swnlogin, "field 'btLogin'");
    target.btForgotPassword = Utils.findRequiredView(source, R.id.btn_forgot_password, "field 'btForgotPassword'");
    target.vPasswordPanel = Utils.findRequiredView(source, R.id.v_password_panel, "field 'vPasswordPanel'");
  }

  @Override
  public void unbind() {
    // Nulling the fields lets the activity drop its views after unbind.
    target.etUsername = null;
    target.etPassword = null;
    target.tvLabel = null;
    target.btLogin = null;
    target.btForgotPassword = null;
    target.vPasswordPanel = null;
  }
}
