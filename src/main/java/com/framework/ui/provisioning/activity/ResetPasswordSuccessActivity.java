package com.framework.ui.provisioning.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.framework.ui.BaseActivity;
import com.framework.ui.provisioning.navigation.LoginAction;
import com.obmerex.nmdirect.R;

/**
 * Tells that the password was reset (then OK opens the login) or, with "extra_is_pass_changed",
 * that it was changed (then OK goes back to the app).
 */
public class ResetPasswordSuccessActivity extends BaseActivity {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_activity_message);
    boolean passChanged = getIntent().getBooleanExtra("extra_is_pass_changed", false);
    setTitle(passChanged ? R.string.direct_title_activity_change_password
        : R.string.direct_title_activity_reset_password);
    TextView tvMessage = findViewById(R.id.message_text);
    tvMessage.setText(passChanged ? R.string.direct_msg_password_changed
        : R.string.direct_msg_password_reset);
    findViewById(R.id.btn_swnlogin).setOnClickListener(view -> {
      if (passChanged) {
        finish();
      } else {
        new LoginAction().perform(this);
      }
    });
  }
}
