/*
 * Username and password login screen backed by CredentialLoginViewModel. The view model pushes the
 * field texts, the label resource, whether the password panel is shown, alerts, one-shot toasts
 * and navigation Actions; the activity renders these and forwards clicks to login and
 * checkUsername. While the intent carries extra_show_success, onResume shows a success dialog, and
 * dismissing it removes the extra so it does not return. Back sends the whole task to the
 * background instead of closing the screen.
 */
package com.framework.ui.provisioning.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.ui.AlertMessage;
import com.framework.ui.BaseActivity;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.dialog.DialogUtils;
import com.framework.ui.provisioning.account.CredentialLoginViewModel;
import com.obmerex.nmdirect.R;

import java.util.Locale;

public class LoginActivity extends BaseActivity {
  @BindView(R.id.et_username) EditText etUsername;
  @BindView(R.id.et_password) EditText etPassword;
  @BindView(R.id.tv_label) TextView tvLabel;
  @BindView(R.id.btn_swnlogin) View btLogin;
  @BindView(R.id.btn_forgot_password) View btForgotPassword;
  @BindView(R.id.v_password_panel) View vPasswordPanel;
  private CredentialLoginViewModel viewModel;
  /**
   * This is kept so onResume does not open a second success dialog while one is already showing.
   */
  private Dialog successDialog;

  public static void start(Context context) {
    Intent intent = new Intent(context, LoginActivity.class);
    int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_NO_ANIMATION;
    intent.setFlags(flags);
    context.startActivity(intent);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    active = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_login_activity);

    ButterKnife.bind(this);

    setTitle(R.string.app_name);
    viewModel = ViewModelProviders.of(this).get(CredentialLoginViewModel.class);

    viewModel.loadingState.observe(this, this::applyAction);
    // updatePasswordPanel has two overloads: this stream picks the OneShotData one, and
    // showPassword picks the Boolean one.
    viewModel.usernameErrorEvent.observe(this, this::updatePasswordPanel);
    viewModel.alertData.observe(this, this::showAlert);
    viewModel.navigateEvent.observe(this, this::onActionRequested);
    // statusMessage values are written into the password field.
    viewModel.statusMessage.observe(this, this::setPassword);
    viewModel.username.observe(this, this::setUsername);
    viewModel.statusIcon.observe(this, this::setLabel);
    viewModel.showPassword.observe(this, this::updatePasswordPanel);

    btLogin.setOnClickListener(this::onLoginClicked);
    btForgotPassword.setOnClickListener(this::onForgotClicked);
  }

  private void applyAction(Action action) {
    action.perform(this);
  }

  /** The loading state is a message resource id; 0 hides the progress message. */
  private void applyAction(Integer messageResId) {
    showProgressMessage(messageResId);
  }

  /** A username error is shown once as a toast. */
  private void updatePasswordPanel(OneShotData<String> error) {
    showToastOnce(error);
  }

  private void onActionRequested(OneShotData<Action> action) {
    action.consumeOnce(this::applyAction);
  }

  private void setPassword(String password) {
    etPassword.setText(password);
  }

  private void setUsername(String username) {
    etUsername.setText(username);
  }

  private void setLabel(Integer resId) {
    tvLabel.setText(getString(resId));
  }

  private void updatePasswordPanel(Boolean show) {
    // Hiding the panel also hides forgot-password. The show branch never restores visibility; it
    // only moves focus.
    if (!show) {
      vPasswordPanel.setVisibility(View.GONE);
      btForgotPassword.setVisibility(View.GONE);
      return;
    }
    // Focus moves to the password field only when a username is already typed.
    if (!etUsername.getText().toString().isEmpty()) {
      etPassword.requestFocus();
    }
  }

  @Override public void onResume() {
    super.onResume();
    // onResume runs on every return to the screen, so this check repeats until the extra is
    // removed.
    if (getIntent().getBooleanExtra("extra_show_success", false)) {
      if (!DialogUtils.isDialogShowing(successDialog)) {
        successDialog = DialogUtils.showDialogWithListener(this, new AlertMessage(
            getString(R.string.direct_success), getString(R.string.direct_login_now)),
            this::onSuccessDismissed);
      }
    }
  }

  private void onSuccessDismissed(DialogInterface dialogInterface, int which) {
    // The extra is removed before dismissing, so later onResume calls do not reopen the dialog.
    getIntent().removeExtra("extra_show_success");
    dialogInterface.dismiss();
  }

  /**
   * Back moves the whole task to the background and consumes the key event. Other keys are
   * passed to super.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      moveTaskToBack(true);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void onForgotClicked(View v) {
    // The username is sent as typed here, without the trimming and lowercasing that login applies.
    viewModel.checkUsername(etUsername.getText().toString());
    DialogUtils.hideKeyboard(this, etPassword);
  }

  private void onLoginClicked(View v) {
    // The username is trimmed and lowercased with Locale.ENGLISH, so the result does not depend on
    // the device locale; for example " Bob " becomes "bob". The password is only trimmed.
    viewModel.login(etUsername.getText().toString().trim().toLowerCase(Locale.ENGLISH),
        etPassword.getText().toString().trim());
    DialogUtils.hideKeyboard(this, etPassword);
  }
}
