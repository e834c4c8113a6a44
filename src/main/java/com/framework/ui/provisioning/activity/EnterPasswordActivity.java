/*
 * Code-entry step of the SMS verification flow. start packs the user id, email, group name and
 * security token into extras, and onCreate copies them onto SmsVerificationViewModel before wiring
 * the observers. The login button sends the typed text to verifyCode, and the forgot link asks for
 * a new code through sendCode. Answers come back as error text, alerts, a progress message id and
 * one-shot Actions performed on this activity.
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
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.account.SmsVerificationViewModel;
import com.obmerex.nmdirect.R;

public class EnterPasswordActivity extends BaseActivity {
  @BindView(R.id.et_password) EditText etPassword;
  @BindView(R.id.tv_error_messages) TextView tvErrorMessage;
  @BindView(R.id.tv_forgotpwd) TextView tvForgotPassword;
  @BindView(R.id.btn_swnlogin) Button btLogin;
  private SmsVerificationViewModel viewModel;

  public static void start(Context context, long userId, String email, String groupName,
      String securityToken) {
    Intent intent = new Intent(context, EnterPasswordActivity.class);
    // These extra keys must match the reads in onCreate, or the values arrive as defaults or null.
    intent.putExtra("extra_user_account", userId);
    intent.putExtra("extra_user_email", email);
    intent.putExtra("extra_group_name", groupName);
    intent.putExtra("extra_security_token", securityToken);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    context.startActivity(intent);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    active = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_activity_enter_password);

    ButterKnife.bind(this);

    setTitle(getString(R.string.direct_title_activity_enter_password));

    // When the extra is absent, the user id falls back to 1.
    long userId = getIntent().getLongExtra("extra_user_account", 1L);
    String email = getIntent().getStringExtra("extra_user_email");
    String groupName = getIntent().getStringExtra("extra_group_name");
    String securityToken = getIntent().getStringExtra("extra_security_token");

    viewModel = ViewModelProviders.of(this).get(SmsVerificationViewModel.class);

    // These are copied on every creation; because the view model survives rotation, the same
    // intent values are simply written again.
    viewModel.userId = userId;
    viewModel.email = email;
    viewModel.groupName = groupName;
    // The security token is stored in the view model's account field.
    viewModel.account = securityToken;

    viewModel.getMessage().observe(this, this::showError);
    viewModel.alertData.observe(this, this::showAlert);
    // This resolves to applyAction(Integer), which shows or hides the progress message.
    viewModel.loadingState.observe(this, this::applyAction);
    viewModel.result.observe(this, this::onActionRequested);

    btLogin.setOnClickListener(this::onLoginClicked);
    tvForgotPassword.setOnClickListener(this::onForgotClicked);
  }

  private void onLoginClicked(View view) {
    // The typed text is sent as is, without trimming.
    viewModel.verifyCode(etPassword.getText().toString());
  }

  private void onForgotClicked(View view) {
    viewModel.sendCode();
  }

  private void showError(String errorMessage) {
    tvErrorMessage.setText(errorMessage);
  }

  private void applyAction(Action action) {
    action.perform(this);
  }

  /** The loading state is a message resource id; 0 hides the progress message. */
  private void applyAction(Integer messageResId) {
    showProgressMessage(messageResId);
  }

  private void onActionRequested(OneShotData<Action> action) {
    action.consumeOnce(this::applyAction);
  }
}
