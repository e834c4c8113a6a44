/*
 * Binds the four views of SetPasswordActivity by id. The constructor looks each one up in the
 * given root view and assigns it to the matching activity field, and unbind clears those fields
 * again.
 */
package com.framework.ui.provisioning.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

public class SetPasswordActivity_ViewBinding implements Unbinder {
	private SetPasswordActivity target;

	public SetPasswordActivity_ViewBinding(SetPasswordActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType fails when the id is missing or the view has another type; the
		// quoted field name goes into that error text.
		target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
		target.etVerifyPassword = Utils.findRequiredViewAsType(source, R.id.et_verify, "field 'etVerifyPassword'", EditText.class);
		target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_messages, "field 'tvErrorMessage'", TextView.class);
		target.btLogin = Utils.findRequiredViewAsType(source, R.id.btn_swnlogin, "field 'btLogin'", Button.class);
	}

	@Override
	public void unbind() {
		SetPasswordActivity target = this.target;

		// Nulling the fields drops the activity's references to its views once unbinding has run.
		target.etPassword = null;
		target.etVerifyPassword = null;
		target.tvErrorMessage = null;
		target.btLogin = null;
	}
}
