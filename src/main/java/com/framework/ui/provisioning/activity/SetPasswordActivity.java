/*
 * Shows the set-password form. start packs the user id, email, group name and token into extras,
 * and onCreate copies them into SetPasswordViewModel before connecting its LiveData to the views.
 * The login button sends both typed passwords to the view model. Its outputs come back as field
 * text, error text, alerts, a progress message and one-shot navigation actions.
 */
package com.framework.ui.provisioning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.ui.BaseActivity;
import com.framework.ui.AlertMessage;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.account.SetPasswordViewModel;
import com.obmerex.nmdirect.R;

public class SetPasswordActivity extends BaseActivity {

	private SetPasswordViewModel viewModel;

	@BindView(R.id.et_password) EditText etPassword;
	@BindView(R.id.et_verify) EditText etVerifyPassword;
	@BindView(R.id.tv_error_messages) TextView tvErrorMessage;
	@BindView(R.id.btn_swnlogin) Button btLogin;

	public static void start(Context context, long userId, String email, String groupName, String token) {
		Intent intent = new Intent(context, SetPasswordActivity.class);
		intent.putExtra("extra_user_account", userId);
		intent.putExtra("extra_user_email", email);
		intent.putExtra("extra_group_name", groupName);
		intent.putExtra("extra_security_token", token);
		// setFlags replaces any flags already on the intent and turns off the transition
		// animation.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		active = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.direct_activity_set_password);

		// Binding has to follow setContentView, because the bound views are looked up in the
		// inflated layout and are required.
		ButterKnife.bind(this);

		setTitle(getString(R.string.direct_title_activity_set_password));

		//Get data from Intent
		Intent intent = getIntent();
		// A missing user id falls back to 1, and missing string extras come back as null.
		final long userId = intent.getLongExtra("extra_user_account", 1);
		final String email = intent.getStringExtra("extra_user_email");
		final String groupName = intent.getStringExtra("extra_group_name");
		final String token = intent.getStringExtra("extra_security_token");

		// ViewModelProviders returns the same instance across configuration changes, so these
		// assignments repeat with the same intent values on each recreation.
		viewModel = ViewModelProviders.of(this).get(SetPasswordViewModel.class);

		//Pass data to view model
		viewModel.userId = userId;
		viewModel.email = email;
		// The group name is stored in the view model's code field.
		viewModel.code = groupName;
		viewModel.token = token;

		viewModel.savedPassword.observe(this, this::fillPasswords);
		viewModel.getMessage().observe(this, this::showError);
		// alertData and loadingState both use the name applyAction; the overload is picked by the
		// element type of each LiveData.
		viewModel.alertData.observe(this, this::applyAction);
		viewModel.loadingState.observe(this, this::applyAction);
		viewModel.navigateEvent.observe(this, this::onActionRequested);

		btLogin.setOnClickListener(this::submitPassword);
	}

	private void submitPassword(View view) {
		viewModel.setPassword(etPassword.getText().toString(), etVerifyPassword.getText().toString());
	}

	private void showError(String message) {
		tvErrorMessage.setText(message);
	}

	private void applyAction(Action action) {
		action.perform(this);
	}

	/** The loading state is a message resource id; 0 hides the progress message. */
	private void applyAction(Integer messageResId) {
		showProgressMessage(messageResId);
	}

	private void applyAction(AlertMessage alert) {
		showAlert(alert);
	}

	private void onActionRequested(OneShotData<Action> event) {
		// consumeOnce hands the action to applyAction(Action), which performs it with this
		// activity as the context.
		event.consumeOnce(this::applyAction);
	}

	private void fillPasswords(String password){
		etPassword.setText(password);
		etVerifyPassword.setText(password);
	}
}
