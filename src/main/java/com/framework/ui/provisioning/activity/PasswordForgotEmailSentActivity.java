/*
 * Shows a fixed message screen telling the user the password reset instructions were sent. start
 * opens it with a plain intent, and its one button only finishes it, which returns to the screen
 * beneath.
 */
package com.framework.ui.provisioning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.framework.ui.BaseActivity;
import com.obmerex.nmdirect.R;

/**
 * Tells the user that the password reset instructions were sent; OK closes the screen.
 */
public class PasswordForgotEmailSentActivity extends BaseActivity {

  public static void start(Context context) {
    context.startActivity(new Intent(context, PasswordForgotEmailSentActivity.class));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    // Cleared before super.onCreate, so the base class already sees the value while it sets up.
    active = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_activity_message);
    setTitle(R.string.direct_title_activity_email_sent);
    TextView tvMessage = findViewById(R.id.message_text);
    tvMessage.setText(R.string.direct_msg_password_forgot_sent);
    findViewById(R.id.btn_swnlogin).setOnClickListener(view -> finish());
  }
}
