package com.framework.ui.provisioning.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.AlertMessage;
import com.framework.ui.BaseActivity;
import com.framework.ui.OneShotData;
import com.framework.ui.dialog.DialogUtils;
import com.framework.ui.provisioning.account.JwtLoginViewModel;
import com.obmerex.nmdirect.R;

/**
 * SSO login: without a token JwtLoginViewModel hands out the authorization URL, which opens in
 * the browser; with one it logs in and navigates on.
 */
public class LoginSsoActivity extends BaseActivity {
  private TextView tvMessage;
  private JwtLoginViewModel viewModel;

  public static Intent createIntent(Context context) {
    return new Intent(context, LoginSsoActivity.class);
  }

  public static void start(Context context) {
    context.startActivity(createIntent(context));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    active = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_activity_login_sso);
    setTitle(R.string.direct_title_activity_login_sso);
    tvMessage = findViewById(R.id.message_text);

    viewModel = ViewModelProviders.of(this).get(JwtLoginViewModel.class);
    viewModel.loading.observe(this, loading -> showProgressMessage(loading ? R.string.direct_progressing : 0));
    viewModel.alertEvent.observe(this, this::showAlert);
    viewModel.userMismatchEvent.observe(this, this::confirmNewUser);
    viewModel.messageEvent.observe(this, this::showMessage);
    viewModel.authUrlEvent.observe(this, this::openAuthUrl);
    viewModel.navigateEvent.observe(this, action -> action.perform(this));
  }

  @Override public void onResume() {
    super.onResume();
    viewModel.checkConnectionAndLogin();
  }

  private void showMessage(OneShotData<String> message) {
    message.consumeOnce(tvMessage::setText);
  }

  private void openAuthUrl(OneShotData<String> url) {
    url.consumeOnce(address -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address))));
  }

  /** Another user's token: the login completes only once the user agrees. */
  private void confirmNewUser(AlertMessage message) {
    DialogUtils.showDialogWithListener(this, message, (DialogInterface dialog, int which) -> {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        viewModel.completeLogin();
      }
    });
  }
}
