/*
 * Turns a NotificationType into an alert, or straight into a close result when no alert applies.
 * The activity reads result directly, and publishResult fills it with a fresh CloseCommand.
 */
package com.framework.ui.notification_dialog;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.common.functional.Optional;
import com.framework.ui.AlertMessage;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.common.action.CloseCommand;
import com.obmerex.nmdirect.R;

public class NotificationDialogViewModel extends BaseViewModel {
  final MutableLiveData<OneShotData<Action>> result;
  private boolean requested;

  public NotificationDialogViewModel(Application app) {
    super(app);
    result = new MutableLiveData<>();
  }

  public final void requestNotification(NotificationType type) {
    // The view model survives activity re-creation, so repeat calls from onCreate stop here.
    if (this.requested) {
      return;
    }

    this.requested = true;
    AlertMessage alert = null;
    switch (type) {
      case LOCKBOX_IS_FULL:
        // This alert has a title only; its message is empty.
        alert = new AlertMessage(applicationContext.getString(R.string.direct_lockbox_full), "");
        break;
      case CHAT_IS_DISABLED:
        alert = new AlertMessage(applicationContext.getString(R.string.direct_chat_disabled),
            applicationContext.getString(R.string.direct_chat_disabled_message));
        break;
      // A type with no case leaves alert null, so a close result is published at once.
      default:
        break;
    }

    Optional.ofNullable(alert).ifPresentOrElse(this::showAlert, this::publishResult);
  }

  void publishResult() {
    // postValue accepts calls from any thread, and each call wraps a new CloseCommand.
    result.postValue(OneShotData.of(new CloseCommand()));
  }
}
