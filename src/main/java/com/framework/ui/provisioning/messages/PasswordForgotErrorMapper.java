/*
 * Returns the server's forgot-password error message, or a fixed string resource when that message
 * is empty.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

import com.framework.core.util.StringUtils;
import com.obmerex.nmdirect.R;

public final class PasswordForgotErrorMapper {
  private final Context context;

  public PasswordForgotErrorMapper(Context context) {
    this.context = context;
  }

  public final String getForgotPasswordError(com.framework.core.serverapi.response.PasswordForgotResponse response) {
    if (StringUtils.isEmpty(response.message)) {
      return context.getString(R.string.direct_error_password_forgot_failed);
    } else {
      return response.message;
    }
  }
}
