/*
 * Immutable holder for one Context, set once at construction.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

public final class ProvisionContextHolder {
  public final Context context;

  public ProvisionContextHolder(Context context) {
    this.context = context;
  }
}
