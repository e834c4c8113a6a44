/*
 * Shows one notification dialog as its own activity, chosen by the NotificationType passed in the
 * intent. onCreate hands the type to NotificationDialogViewModel and observes two streams: alert
 * data, which opens the dialog, and one-shot result Actions, which the activity performs on
 * itself. Pressing a dialog button calls back into the view model to publish that result, so
 * closing runs from the activity to the view model and back. The shown Dialog lives in one field
 * and is dismissed before any replacement and on destroy.
 */
package com.framework.ui.notification_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.AlertMessage;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.dialog.DialogUtils;

public class NotificationDialogActivity extends AppCompatActivity {
  private Dialog dialog;

  public static Intent createIntent(Context context, NotificationType notificationType) {
    // The extra key must match the one read in onCreate.
    return new Intent(context, NotificationDialogActivity.class).putExtra(
        "EXTRA_NOTIFICATION_DIALOG_TYPE", notificationType)
        // UiListener starts it from the Application context, which needs a new task.
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    NotificationDialogViewModel viewModel = ViewModelProviders.of(this)
        .get(NotificationDialogViewModel.class);

    NotificationType notificationType =
        (NotificationType) getIntent().getSerializableExtra("EXTRA_NOTIFICATION_DIALOG_TYPE");
    // This runs on every creation, including after rotation; the view model ignores repeat calls,
    // so the alert is built once.
    viewModel.requestNotification(notificationType);

    viewModel.alertData.observe(this, alertData -> showDialog(viewModel, alertData));
    viewModel.result.observe(this, this::observeResults);
  }

  private void showDialog(NotificationDialogViewModel viewModel, AlertMessage alertData) {
    // Any earlier dialog is dismissed first, so a new alert replaces it instead of stacking on
    // top.
    dismissDialog();
    // The listener ignores which button was pressed, so every click publishes the same result.
    dialog = DialogUtils.showDialogWithListener(this, alertData, (
        (dialogInterface, i) -> NotificationDialogActivity.onDialogAction(viewModel,
            dialogInterface, i)));
  }

  private void applyAction(Action action) {
    action.perform(this);
  }

  private void observeResults(OneShotData<Action> action) {
    action.consumeOnce(this::applyAction);
  }

  @Override public void onDestroy() {
    // The dialog is dismissed before super so its window does not outlive the activity.
    dismissDialog();
    super.onDestroy();
  }

  private void dismissDialog() {
    if (DialogUtils.isDialogShowing(dialog)) {
      dialog.dismiss();
      dialog = null;
    }
  }

  private static void onDialogAction(NotificationDialogViewModel viewModel,
      DialogInterface dialogInterface, int i) {
    viewModel.publishResult();
  }
}
