/*
 * Binds EnterPasswordActivity's password field, error text, forgot link and login button by id
 * under a source view, and nulls them on unbind. A missing view, or one of the wrong type, fails
 * the binding with a message naming the field.
 */
package com.framework.ui.provisioning.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

public class EnterPasswordActivity_ViewBinding implements Unbinder {
  private EnterPasswordActivity target;

  public EnterPasswordActivity_ViewBinding(EnterPasswordActivity target, View source) {
    this.target = target;
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_messages, "field 'tvErrorMessage'", TextView.class);
    target.tvForgotPassword = Utils.findRequiredViewAsType(source, R.id.tv_forgotpwd, "field 'tvForgotPassword'", TextView.class);
    // Unlike the other screens' button bindings, this one is checked and cast as a Button.
    target.btLogin = Utils.findRequiredViewAsType(source, R.id.btn_swnlogin, "field 'btLogin'", Button.class);
  }

  @Override
  public void unbind() {
    target.etPassword = null;
    target.tvErrorMessage = null;
    target.tvForgotPassword = null;
    target.btLogin = null;
  }
}
