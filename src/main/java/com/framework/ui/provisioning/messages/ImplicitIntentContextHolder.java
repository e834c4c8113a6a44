/*
 * Immutable holder for one Context, set once at construction.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

public final class ImplicitIntentContextHolder {
  public final Context context;

  public ImplicitIntentContextHolder(Context context) {
    this.context = context;
  }
}
