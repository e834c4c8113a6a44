package com.framework.ui.provisioning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.BaseActivity;
import com.framework.ui.provisioning.account.ResetPasswordViewModel;
import com.obmerex.nmdirect.R;

/**
 * New password from a reset link: the link's address and token go to ResetPasswordViewModel,
 * which resets the password and opens the success screen; the form then finishes.
 */
public class ResetPasswordActivity extends BaseActivity {
  private EditText etPassword;
  private EditText etVerifyPassword;
  private ResetPasswordViewModel viewModel;

  public static void start(Context context, String email, String token) {
    Intent intent = new Intent(context, ResetPasswordActivity.class);
    intent.putExtra("extra_user_email", email);
    intent.putExtra("extra_security_token", token);
    context.startActivity(intent);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    active = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_activity_set_password);
    setTitle(R.string.direct_title_activity_reset_password);

    etPassword = findViewById(R.id.et_password);
    etVerifyPassword = findViewById(R.id.et_verify);
    TextView tvErrorMessage = findViewById(R.id.tv_error_messages);

    viewModel = ViewModelProviders.of(this).get(ResetPasswordViewModel.class);
    viewModel.userId = getIntent().getStringExtra("extra_user_email");
    viewModel.resetCode = getIntent().getStringExtra("extra_security_token");

    viewModel.getMessage().observe(this, tvErrorMessage::setText);
    viewModel.alertData.observe(this, this::showAlert);
    viewModel.loadingState.observe(this, this::showProgressMessage);
    // The only navigation is to the success screen; the spent form then leaves the back stack.
    viewModel.navigateEvent.observe(this, action -> action.consumeOnce(next -> {
      next.perform(this);
      finish();
    }));

    findViewById(R.id.btn_swnlogin).setOnClickListener(view -> viewModel.resetPassword(
        etPassword.getText().toString(), etVerifyPassword.getText().toString()));
  }
}
