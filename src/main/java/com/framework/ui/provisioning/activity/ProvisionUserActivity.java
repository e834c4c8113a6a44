/*
 * Collects the address for the first provisioning step and leaves the work to an activity-scoped
 * EmailProvisioningViewModel. The view model's LiveData feeds the label, the prefilled address,
 * the error text, alerts and the progress message, and the submit button sends the field's current
 * text back to it. The screen moves on only when the view model posts a navigation event, which
 * this activity performs on itself.
 */
package com.framework.ui.provisioning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.BaseActivity;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.account.EmailProvisioningViewModel;
import com.obmerex.nmdirect.R;

/**
 * First provisioning step for EMAIL and SMS users: the address is handed to
 * EmailProvisioningViewModel, whose navigation events open the next screen.
 */
public class ProvisionUserActivity extends BaseActivity {
  private EditText etEmail;
  private TextView tvLabel;
  private TextView tvErrorMessage;
  private EmailProvisioningViewModel viewModel;

  public static Intent createIntent(Context context) {
    return new Intent(context, ProvisionUserActivity.class);
  }

  public static void start(Context context) {
    context.startActivity(createIntent(context));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    active = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_activity_provision_user);
    setTitle(R.string.direct_title_activity_provision_user);

    etEmail = findViewById(R.id.et_email);
    tvLabel = findViewById(R.id.tv_label);
    tvErrorMessage = findViewById(R.id.tv_error_messages);

    // ViewModelProviders keeps the same instance across configuration changes, so observers
    // attached again after a rotation receive its latest values.
    viewModel = ViewModelProviders.of(this).get(EmailProvisioningViewModel.class);
    viewModel.statusIconRes.observe(this, this::setLabel);
    viewModel.email.observe(this, etEmail::setText);
    viewModel.getMessage().observe(this, tvErrorMessage::setText);
    viewModel.alertData.observe(this, this::showAlert);
    viewModel.loadingState.observe(this, this::showProgressMessage);
    viewModel.navigateEvent.observe(this, this::onActionRequested);

    findViewById(R.id.btn_swnlogin).setOnClickListener(
        view -> viewModel.submitEmail(etEmail.getText().toString()));
  }

  /** 0 (SSO) has no label. */
  private void setLabel(Integer resId) {
    // getString(0) would throw Resources.NotFoundException, so zero falls back to empty text.
    tvLabel.setText(resId != 0 ? getString(resId) : "");
  }

  private void onActionRequested(OneShotData<Action> action) {
    // The action is performed with this activity, so it can open the next screen from here.
    action.consumeOnce(next -> next.perform(this));
  }
}
