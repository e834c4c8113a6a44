/*
 * Static helpers for UI chores: building and showing blocking alert dialogs from an AlertMessage,
 * plus toasts, keyboard hiding, permission checks and reading resource-id arrays. The dialog path
 * runs from showDefaultDialog or showDialogWithListener, which write the OK label into the
 * message's subtitle, into buildAndShowDialog, which turns each non-empty text field into a
 * button. Every button click and every dismissal passes through handleButtonClick or
 * onDialogDismissed, which clear the message's cancelable flag. The AlertMessage is changed in
 * place, so any other holder of the same instance sees the new subtitle and flag.
 */
package com.framework.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.framework.core.util.StringUtils;
import com.framework.ui.AlertMessage;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.List;

public final class DialogUtils {

    /**
     * Shows the message with an OK button that only dismisses the dialog; the returned dialog is
     * already showing.
     */
    public static Dialog showDefaultDialog(Context context, AlertMessage alertMessage) {
        return showDefaultDialog(context, alertMessage, DialogUtils::dismissDialog);
    }

    /**
     * Default OK listener; the button constant is ignored.
     */
    private static void dismissDialog(DialogInterface d, int b) {
        d.dismiss();
    }

    public static Dialog showDefaultDialog(Context context, AlertMessage alertMessage, DialogInterface.OnClickListener buttonClickListener) {
        // Overwrites whatever subtitle the message carried, so the positive button here is always
        // labelled OK; an actionText or footer button gets a null action, so clicking it just
        // closes the dialog and clears cancelable.
        alertMessage.subtitle = context.getString(R.string.direct_btn_ok);
        return buildAndShowDialog(context, alertMessage, buttonClickListener, null, null);
    }

    /**
     * The name NotificationDialogActivity, LoginActivity and LoginSsoActivity call: OK, and the
     * message's own actionText button where it has one, both handed to the one listener, which tells
     * them apart by the button (BUTTON_POSITIVE is OK).
     */
    public static Dialog showDialogWithListener(Context context, AlertMessage alertMessage, DialogInterface.OnClickListener buttonClickListener) {
        alertMessage.subtitle = context.getString(R.string.direct_btn_ok);
        // The footer gets a null action, so a neutral button, if the message has one, only closes
        // the dialog.
        return buildAndShowDialog(context, alertMessage, buttonClickListener, buttonClickListener, null);
    }

    /**
     * Build, show dialog and set dialog buttons
     *
     * @param subtitleAction   is executes when clicking a positive dialog button
     * @param actionTextAction is executes when clicking on negative dialog button
     * @param footerAction     is executes when clicking on neutral dialog button
     */
    public static Dialog buildAndShowDialog(Context context, AlertMessage alertMessage, DialogInterface.OnClickListener subtitleAction, DialogInterface.OnClickListener actionTextAction, DialogInterface.OnClickListener footerAction) {
        // Non-cancelable, so the back key and outside touches cannot close it; only a button or a
        // dismiss() call does, and each ends in onDialogDismissed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(alertMessage.title)
                .setMessage(alertMessage.message)
                .setCancelable(false)
                .setOnDismissListener(d -> onDialogDismissed(alertMessage, d));

        // A button is added only when its text is non-empty per StringUtils.isEmpty. Example:
        // subtitle "OK", empty actionText and footer "Later" give a positive and a neutral button.
        // With all three empty the dialog has no buttons and, being non-cancelable, stays up until
        // dismissed in code.
        if (!StringUtils.isEmpty(alertMessage.subtitle)) {
            builder.setPositiveButton(alertMessage.subtitle, (d, b) -> handleButtonClick(alertMessage, subtitleAction, d, b));
        }
        if (!StringUtils.isEmpty(alertMessage.actionText)) {
            builder.setNegativeButton(alertMessage.actionText, (d, b) -> handleButtonClick(alertMessage, actionTextAction, d, b));
        }
        if (!StringUtils.isEmpty(alertMessage.footer)) {
            builder.setNeutralButton(alertMessage.footer, (d, b) -> handleButtonClick(alertMessage, footerAction, d, b));
        }
        // The returned dialog lets callers check it with isDialogShowing or dismiss it themselves.
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Runs on every dismissal, from a button or from dismiss(), so cancelable is false once the
     * dialog is gone.
     */
    private static void onDialogDismissed(AlertMessage alertMessage, DialogInterface dialog) {
        alertMessage.cancelable = false;
    }

    /**
     * Clears the flag first, then forwards the click with the original button constant
     * (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL); a null action is skipped, and
     * AlertDialog then closes the dialog on its own.
     */
    private static void handleButtonClick(AlertMessage alertMessage, DialogInterface.OnClickListener clickAction, DialogInterface dialog, int b) {
        alertMessage.cancelable = false;
        if (clickAction != null) {
            clickAction.onClick(dialog, b);
        }
    }

    public static boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing for a null view or when the input method service is unavailable; the view's
     * window token picks whose keyboard is hidden.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Returns false at the first permission not granted and true only when every one is; an empty
     * array yields true.
     */
    public static boolean hasPermissions(String[] permissions, Context context) {
        for (String permission : permissions) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * resourceId is unboxed, so it must not be null. Entries come back in array order, and an
     * entry that is not a resource reference becomes 0; for example an array of three drawables
     * gives three ids. recycle sits in finally so the TypedArray is released even if reading
     * throws.
     */
    public static List<Integer> getResourceIds(Context context, Integer resourceId) {
        List<Integer> ids = new ArrayList<>();
        TypedArray drawableArray = context.getResources().obtainTypedArray(resourceId);
        try {
            for (int i = 0; i < drawableArray.length(); i++) {
                int drawableResourceId = drawableArray.getResourceId(i, 0);
                ids.add(drawableResourceId);
            }
        } finally {
            drawableArray.recycle();
        }
        return ids;
    }
}
