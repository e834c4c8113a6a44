/*
 * Immutable holder for one Context, set once at construction.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

public final class EnterPasswordContextHolder {
  public final Context context;

  public EnterPasswordContextHolder(Context context) {
    this.context = context;
  }
}
