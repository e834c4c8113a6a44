/*
 * Handles VIEW links. It parses two values from the link's URI and compares them with the stored
 * SMS code and provision token to decide where to go. Every branch posts exactly one event to
 * PasswordResetViewModel, either an Action or a no-action. The observer then performs any Action
 * on this activity.
 */
package com.framework.ui.provisioning.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.DefaultAction;
import com.framework.ui.OneShotData;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.account.PasswordResetViewModel;
import com.framework.ui.provisioning.navigation.LoginAction;
import com.framework.ui.provisioning.navigation.ResetPasswordAction;

import java.util.List;

public class ImplicitIntentHandlerActivity extends FragmentActivity {
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When config forbids screenshots, FLAG_SECURE is set on the window before anything is shown.
    if (!UiModule.getInstance().config.screenshotsAllowed) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
          WindowManager.LayoutParams.FLAG_SECURE);
    }

    PasswordResetViewModel viewModel = ViewModelProviders.of(this).get(PasswordResetViewModel.class);
    // The observer is attached before any branch below posts an event.
    viewModel.events.observe(this, this::observeResults);

    if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
      Uri originalLink = getIntent().getData();

      // parseQuery is static; firstParam and secondParam pick the two values out of its list.
      List<String> pathSegments = PasswordResetViewModel.parseQuery(originalLink);
      String firstParam = viewModel.firstParam(pathSegments);
      String secondParam = viewModel.secondParam(pathSegments);

      if (firstParam != null && secondParam != null) {
        String currentSmsCode = viewModel.buildSmsMessage();
        String provisionToken = viewModel.configRepository.getProvisionToken();
        // The link's values differ from the stored ones
        boolean needVerification = !currentSmsCode.equals(firstParam) || !provisionToken.equals(
            secondParam);

        if (needVerification) {
          String originalLinkString = originalLink.toString();
          // The call is fire and forget: both callbacks are empty consumers, and navigation is
          // posted right after without waiting for a result.
          viewModel.provisioningRepository.verifyLastLogin(originalLinkString, secondParam, firstParam)
              .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(),
                  io.reactivex.internal.functions.Functions.emptyConsumer());
          viewModel.logger.log(PasswordResetViewModel.TAG, "Starting Splash");
          viewModel.postEvent(new DefaultAction());
        } else {
          // The values match. A reset-password link stores the token under provision_token and
          // opens the reset screen with both values.
          if (PasswordResetViewModel.isResetPasswordLink(originalLink)) {
            viewModel.configRepository.put("provision_token", secondParam);
            viewModel.postEvent(new ResetPasswordAction(currentSmsCode, secondParam));
          } else if (viewModel.provisioningRepository.hasUsername()) {
            viewModel.logger.log(PasswordResetViewModel.TAG, "Starting Home screen");
            viewModel.postEvent(new DefaultAction());
          } else {
            viewModel.postEvent(new LoginAction(true));
          }
        }
      } else {
        // The link lacks at least one of the two values.
        viewModel.postNoAction();
      }
    } else {
      viewModel.postNoAction();
    }
  }

  private void handleNavigation(Action action) {
    action.perform(this);
  }

  private void observeResults(OneShotData<Action> action) {
    action.consumeOnce(this::handleNavigation);
  }
}
