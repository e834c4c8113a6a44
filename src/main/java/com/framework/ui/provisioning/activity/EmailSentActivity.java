/*
 * Confirmation screen shown after a provisioning code is sent. Its title and message follow the
 * configured channel, email or SMS, read from the settings on the SwnDirect instance. Its button
 * returns to ProvisionUserActivity and ends this screen.
 */
package com.framework.ui.provisioning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.core.SwnDirect;
import com.framework.core.model.ProvisioningRepository;
import com.framework.ui.BaseActivity;
import com.obmerex.nmdirect.R;

public class EmailSentActivity extends BaseActivity {
  @BindView(R.id.message_text) TextView tvMessage;
  @BindView(R.id.btn_start_over) View btStartOver;

  public static void start(Context context) {
    Intent intent = new Intent(context, EmailSentActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops the activities
    // above it, instead of stacking a second copy.
    int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_NO_ANIMATION;
    intent.setFlags(flags);
    context.startActivity(intent);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    active = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_activity_email_sent);

    ButterKnife.bind(this);

    ProvisioningRepository provisionConfig = SwnDirect.getInstance().settings;
    // Only EMAIL and SMS are handled; any other config leaves the title and message untouched.
    switch (provisionConfig.config) {
      case EMAIL:
        setTitle(getString(R.string.direct_title_activity_email_sent));
        tvMessage.setText(getString(R.string.direct_msg_check_email));
        break;
      case SMS:
        setTitle(getString(R.string.direct_title_activity_sms_sent));
        tvMessage.setText(getString(R.string.direct_msg_check_sms));
        break;
    }

    btStartOver.setOnClickListener(this::startOver);
  }

  public void startOver(View v) {
    Intent intent = new Intent(this, ProvisionUserActivity.class);
    int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_NO_ANIMATION;
    intent.setFlags(flags);
    startActivity(intent);
    // finish ends this screen even when no ProvisionUserActivity was below it, a case in which
    // CLEAR_TOP would not remove it.
    finish();
  }
}
