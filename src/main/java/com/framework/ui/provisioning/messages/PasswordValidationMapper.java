/*
 * Builds the password-validation alert. The title is fixed, and the message is looked up from the
 * response's result code through PasswordValidationResult. Every "{0}" in the message is then
 * replaced by the response's extra data.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

import com.framework.core.serverapi.response.PasswordValidationResult;
import com.framework.ui.AlertMessage;
import com.obmerex.nmdirect.R;

public final class PasswordValidationMapper {
  private final Context context;

  public PasswordValidationMapper(Context context) {
    this.context = context;
  }

  public final AlertMessage buildValidationMessage(com.framework.core.serverapi.response.ValidatePasswordResponse response) {
    String title = context.getString(R.string.direct_password_validation_title);
    int resultCode = response.passwordResultCode;
    String extraData = response.extraData;
    int messageResId = PasswordValidationResult.fromCode(resultCode).messageResId;
    // A resource id of 0 gives an empty message, so the alert shows only its title.
    String message = messageResId != 0 ? context.getString(messageResId) : "";
    message = message.replace("{0}", extraData);
    return new AlertMessage(title, message);
  }
}
