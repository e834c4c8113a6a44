/*
 * Picks the text shown when creating a user fails. It uses the server's message unless that
 * message is empty or, ignoring case, equals "invalid password for existing user"; in either case
 * a generic string resource replaces it.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

import com.framework.core.util.StringUtils;
import com.obmerex.nmdirect.R;

public final class CreateUserErrorMapper {
  private final Context context;

  public CreateUserErrorMapper(Context context) {
    this.context = context;
  }

  public final String getCreateUserError(com.framework.core.serverapi.response.ProvisionUserResponse response) {
    if (StringUtils.isEmpty(response.message) || "invalid password for existing user"
        .equalsIgnoreCase(response.message)) {
      return context.getString(R.string.direct_error_creating_user);
    } else {
      return response.message;
    }
  }
}
