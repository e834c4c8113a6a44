package com.framework.ui.lock.dialog;

import android.content.Context;

/**
 * The lock dialog under the name BaseActivity uses; hands on to DirectLockDialog.
 */
public final class LockDialog {
    private final DirectLockDialog dialog;

    public LockDialog(Context context) {
        dialog = new DirectLockDialog(context);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void hideKeyboard() {
        dialog.hideKeyboard();
    }
}
