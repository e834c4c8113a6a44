/*
 * Immutable holder for one Context, set once at construction.
 */
package com.framework.ui.provisioning.messages;

import android.content.Context;

public final class EmailSentContextHolder {
  public final Context context;

  public EmailSentContextHolder(Context context) {
    this.context = context;
  }
}
