/*
 * Immutable holder for one Context, set once at construction.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

public final class LoginContextHolder {
  public final Context context;

  public LoginContextHolder(Context context) {
    this.context = context;
  }
}
