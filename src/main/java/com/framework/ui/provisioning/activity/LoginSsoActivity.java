package com.framework.ui.provisioning.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.AlertMessage;
import com.framework.ui.BaseActivity;
import com.framework.ui.OneShotData;
import com.framework.ui.dialog.DialogUtils;
import com.framework.ui.provisioning.account.JwtLoginViewModel;
import com.obmerex.nmdirect.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * SSO login: without a token JwtLoginViewModel hands out the authorization URL, which opens in the
 * screen's WebView. The provider's redirect carries the access token in its fragment
 * (response_type=token); the token becomes the view model's jwt, which logs in and navigates on.
 */
public class LoginSsoActivity extends BaseActivity {
  private TextView tvMessage;
  private WebView webView;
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
    webView = findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new TokenClient());

    viewModel = ViewModelProviders.of(this).get(JwtLoginViewModel.class);
    viewModel.loading.observe(this, loading -> showProgressMessage(loading ? R.string.direct_progressing : 0));
    viewModel.alertEvent.observe(this, this::showAlert);
    viewModel.userMismatchEvent.observe(this, this::confirmNewUser);
    viewModel.messageEvent.observe(this, this::showMessage);
    viewModel.authUrlEvent.observe(this, this::openAuthUrl);
    viewModel.navigateEvent.observe(this, action -> action.perform(this));
  }

  /** Once the page is open, a resume leaves it as it is; until then (offline) each resume checks again. */
  @Override public void onResume() {
    super.onResume();
    if (webView.getUrl() == null) {
      viewModel.checkConnectionAndLogin();
    }
  }

  private void showMessage(OneShotData<String> message) {
    message.consumeOnce(tvMessage::setText);
  }

  private void openAuthUrl(OneShotData<String> url) {
    url.consumeOnce(webView::loadUrl);
  }

  /**
   * Another user's token: on OK that user is saved (which wipes the previous user's data) off the
   * main thread, then the login completes. Cancel keeps the stored user and takes the progress
   * dialog down, so the page can be used again.
   */
  private void confirmNewUser(AlertMessage message) {
    message.actionText = getString(R.string.direct_cancel);
    DialogUtils.showDialogWithListener(this, message, (DialogInterface dialog, int which) -> {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        Completable.fromAction(() -> viewModel.loginRepository.saveLoginResult(viewModel.jwt, viewModel.loginResponse))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(viewModel::completeLogin, viewModel::handleError);
      } else {
        viewModel.loading.setValue(false);
      }
    });
  }

  /** Takes the access token from the redirect; every other page loads in the WebView. */
  private final class TokenClient extends WebViewClient {
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String fragment = Uri.parse(url).getEncodedFragment();
      String token = fragment == null ? null
          : new Uri.Builder().encodedQuery(fragment).build().getQueryParameter("access_token");
      if (token == null || token.isEmpty()) {
        return false;
      }
      viewModel.jwt = token;
      viewModel.checkConnectionAndLogin();
      return true;
    }

    /**
     * A certificate the app's certificate check accepts lets the page load; any other is refused,
     * as is every one while no check is wired (SwnDirect.sslCertificateCache null).
     */
    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      if (viewModel.certificateSource != null && viewModel.certificateSource.satisfied(error.getCertificate())) {
        handler.proceed();
      } else {
        super.onReceivedSslError(view, handler, error);
      }
    }
  }
}
