/*
 * A password-change form. Three fields and a button feed ChangePasswordViewModel.changePassword,
 * and the view model answers through three LiveData streams. Error text goes into one TextView,
 * the loading state drives the progress message, and one-shot Actions are performed on this
 * activity. The two applyAction overloads differ only by parameter type, Action or Integer, and
 * each method reference resolves to the overload that matches its stream's value type.
 */
package com.framework.ui.provisioning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.account.ChangePasswordViewModel;
import com.ui.activities.AbstractLockScreenActivity;
import com.obmerex.nmdirect.R;

public class ChangePasswordActivity extends AbstractLockScreenActivity {
  @BindView(R.id.et_old_password) EditText etOldPassword;
  @BindView(R.id.et_new_password) EditText etNewPassword;
  @BindView(R.id.et_verify) EditText etVerifyPassword;
  @BindView(R.id.tv_error_messages) TextView tvErrorMessage;
  @BindView(R.id.btn_swnlogin) View btChangePassword;
  private ChangePasswordViewModel viewModel;

  public static void start(Context context) {
    Intent intent = new Intent(context, ChangePasswordActivity.class);
    context.startActivity(intent);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_activity_change_password);
    ButterKnife.bind(this);

    setTitle(getString(R.string.direct_title_activity_change_password));

    viewModel = ViewModelProviders.of(this).get(ChangePasswordViewModel.class);
    viewModel.getMessage().observe(this, this::showError);
    // This resolves to applyAction(Integer), because loadingState carries message resource ids.
    viewModel.loadingState.observe(this, this::applyAction);
    // Results are unwrapped through consumeOnce before the Action runs.
    viewModel.result.observe(this, this::onActionRequested);

    btChangePassword.setOnClickListener(this::onChangeClicked);
  }

  private void onChangeClicked(View view) {
    // Only the new and confirmation passwords are trimmed; the old password is sent as typed, so
    // leading or trailing spaces stay part of it.
    viewModel.changePassword(etOldPassword.getText().toString(), etNewPassword.getText().toString().trim(),
        etVerifyPassword.getText().toString().trim());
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
    // This resolves to applyAction(Action).
    action.consumeOnce(this::applyAction);
  }
}
