package com.framework.ui.file_viewer.activity.alert_message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.y;

import com.framework.core.common.CommonEvents;
import com.framework.core.common.functional.Optional;
import com.framework.core.function.Pair;
import com.framework.ui.BaseActivity;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.dialog.DialogUtils;
import com.framework.ui.file_viewer.webview.WebViewFragment;
import com.framework.ui.file_viewer.webview.WebViewModel;
import com.framework.ui.file_viewer.url.handler.UrlHandler;
import com.framework.ui.file_viewer.webview.page.WebPage;
import com.ui.activities.AppResources;

/**
 * Shows one alert message in a web view fragment; the view model keeps all state, and this
 * activity only forwards events and shows dialogs.
 */
public class AlertMessageViewerActivity extends BaseActivity {

    private static final String EXTRA_ALERT_MESSAGE_ID = "EXTRA_ALERT_MESSAGE_ID";

    private AlertMessageViewModel viewModel;
    private Optional<Dialog> dialogHolder = Optional.empty();

    public static Intent createIntent(Context context, long alertMessageId) {
        return new Intent(context, AlertMessageViewerActivity.class)
                .putExtra(EXTRA_ALERT_MESSAGE_ID, alertMessageId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.direct_activity_alert_message_viewer);

        // Falls back to 0 when the extra is missing; that value is passed to the load unchanged.
        final long alertMessageId = getIntent().getLongExtra(EXTRA_ALERT_MESSAGE_ID, 0);
        final Toolbar toolbar = findViewById(AppResources.IdRes.toolbar);
        final View progressBar = findViewById(AppResources.IdRes.vanishMessage);

        viewModel = y.a(this).a(AlertMessageViewModel.class);
        // Repeat calls are ignored, so running onCreate again after a configuration change does
        // not reload the alert.
        viewModel.loadAlertMessage(alertMessageId);
        final WebViewModel webViewModel = y.a(this).a(WebViewModel.class);

        toolbar.a(AppResources.MenuRes.direct_menu_alert_message_viewer);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        viewModel.titleData.a(this, toolbar::setTitle);
        viewModel.loadingData.a(this, it -> setViewVisibility(progressBar, it));
        viewModel.deleteRequests.a(this, this::observeDeleteDialog);
        viewModel.actions.a(this, this::observeOpenAttachment);
        viewModel.errorMessages.a(this, this::observeToast);
        viewModel.dialogRequests.a(this, this::observeSslError);
        viewModel.pageRequests.a(this, it -> bindPage(webViewModel, it));
        viewModel.loadingState.a(this, this::showMessageResource);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager has already restored it.
        if (getSupportFragmentManager().a(AppResources.IdRes.content) == null) {
            getSupportFragmentManager().a().a(AppResources.IdRes.content, WebViewFragment.newInstance()).c();
        }

        webViewModel.progressStarted.a(this, this::observeShowLoading);
        webViewModel.progressCompleted.a(this, this::observeHideLoading);
        // The mail, tel and sms link URLs go to the view model's text, name and path streams, in
        // that order.
        webViewModel.mailLinks.a(this, this::observeTitleChange);
        webViewModel.telLinks.a(this, this::onDismissRequested);
        webViewModel.smsLinks.a(this, this::onToastRequested);
        // An SSL error is posted again through dialogRequests, whose observer shows the SSL error
        // dialog.
        webViewModel.sslErrors.a(this, this::onActionRequested);
    }

    private void onNavigationClick(View v) {
        viewModel.onCloseRequested();
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == AppResources.IdRes.action_delete) {
            // The dialog is requested through deleteRequests, so its observer shows it once per
            // event.
            viewModel.deleteRequests.b(OneShotData.of(CommonEvents.EVENT));
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        viewModel.onCloseRequested();
    }

    private static void setViewVisibility(View view, Boolean visibility) {
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void observeDeleteDialog(OneShotData oneShotData) {
        oneShotData.consumeOnce(this::showDeleteDialog);
    }

    /**
     * Deletes the current alert, then sends the close action.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        viewModel.clearSelection();
        viewModel.finishWithResult();
    }

    private void observeOpenAttachment(OneShotData<Action> event) {
        event.consumeOnce(this::applyAction);
    }

    private void applyAction(Action action) {
        action.open(this);
    }

    private void showMessageResource(Integer messageResId) {
        showToast(getString(messageResId));
    }

    private void observeToast(OneShotData<Integer> event) {
        event.consumeOnce(this::showMessageResource);
    }

    //region loading
    private void observeShowLoading(OneShotData event) {
        event.consumeOnce(this::showLoading);
    }

    /**
     * Only feeds progressSubject; the view model combines it with attachment loading to decide
     * whether the loading message shows.
     */
    private void showLoading(Object nothing) {
        viewModel.progressSubject.a_(Boolean.TRUE);
    }

    private void observeHideLoading(OneShotData event) {
        event.consumeOnce(this::finishOnEvent);
    }

    private void finishOnEvent(Object nothing) {
        viewModel.progressSubject.a_(Boolean.FALSE);
    }
    //endregion

    private void observeTitleChange(OneShotData event) {
        // The cast assumes these events carry the link URL as a String.
        event.consumeOnce(url -> viewModel.onTitleChanged((String) url));
    }

    private void onDismissRequested(OneShotData event) {
        event.consumeOnce(url -> viewModel.onErrorChanged((String) url));
    }

    private void onToastRequested(OneShotData event) {
        event.consumeOnce(url -> viewModel.onWarningChanged((String) url));
    }

    private void bindPage(WebViewModel webViewModel, Pair<WebPage, UrlHandler> page) {
        final WebViewModel model = webViewModel;
        model.requestPage(page.first, page.second);
    }

    private void observeSslError(OneShotData event) {
        event.consumeOnce(this::showSslErrorDialog);
    }

    private void onActionRequested(OneShotData event) {
        event.consumeOnce(this::dismissDialog);
    }

    private void dismissDialog(Object nothing) {
        viewModel.dialogRequests.b(OneShotData.of(CommonEvents.EVENT));
    }

    private void onSslErrorAcknowledged(DialogInterface dialog, int which) {
        viewModel.finishWithResult();
    }

    private void showSslErrorDialog(Object nothing) {
        // Acknowledging with OK closes the viewer.
        new androidx.appcompat.app.d.a_2(this)
                .a(AppResources.StringRes.direct_ssl_error_title)
                .b(AppResources.StringRes.direct_ssl_error_message)
                .a(false)
                .a(AppResources.StringRes.direct_ok, this::onSslErrorAcknowledged)
                .a()
                .show();
    }

    private void showDeleteDialog(Object nothing) {
        // Skipped while a delete dialog from an earlier request is still showing, so repeated taps
        // do not stack dialogs.
        if (!dialogHolder.map(DialogUtils::isDialogShowing).orElse(false)) {
            androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(this);
            builder.a.c = android.R.drawable.ic_dialog_alert;

            final Dialog dialog = builder
                    .b(getString(AppResources.StringRes.direct_delete_msg))
                    .a(getString(AppResources.StringRes.direct_ok), this::onDeleteConfirmed)
                    .b(getString(AppResources.StringRes.direct_cancel), null)
                    .a();
            dialog.show();
            dialogHolder = Optional.of(dialog);
        }
    }
}
