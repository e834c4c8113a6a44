/*
 * Immutable holder for one Context, set once at construction.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

public final class ChangePasswordContextHolder {
  public final Context context;

  public ChangePasswordContextHolder(Context context) {
    this.context = context;
  }
}
