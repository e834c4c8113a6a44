/*
 * Shows an alert message in a WebViewFragment and relays events between the web view and
 * AlertMessageViewModel. It reads the alert id from its intent, starts the load, and binds the
 * ViewModel's LiveData to the toolbar, the vanish indicator, toasts, dialogs and actions. Events
 * from the activity-scoped WebViewModel flow back into the ViewModel: progress into
 * progressSubject, the mail, tel and sms link channels into the three link entry points, and SSL
 * errors into a blocking dialog. Navigation, back and the delete menu all end in the ViewModel's
 * close or delete logic.
 */
package com.framework.ui.file_viewer.activity.alert_message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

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
import com.obmerex.nmdirect.R;

public class AlertMessageViewerActivity extends BaseActivity {

    private static final String EXTRA_ALERT_MESSAGE_ID = "EXTRA_ALERT_MESSAGE_ID";

    private AlertMessageViewModel viewModel;
    private Optional<Dialog> dialogHolder = Optional.empty();

    /**
     * The id travels as a long extra; onCreate reads it back with 0 as the default when it is
     * missing.
     */
    public static Intent createIntent(Context context, long alertMessageId) {
        return new Intent(context, AlertMessageViewerActivity.class)
                .putExtra(EXTRA_ALERT_MESSAGE_ID, alertMessageId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_activity_alert_message_viewer);

        final long alertMessageId = getIntent().getLongExtra(EXTRA_ALERT_MESSAGE_ID, 0);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        final View progressBar = findViewById(R.id.vanishMessage);

        viewModel = ViewModelProviders.of(this).get(AlertMessageViewModel.class);
        // Called on every creation; the ViewModel ignores calls after the first, so recreation
        // does not reload the alert.
        viewModel.loadAlertMessage(alertMessageId);
        final WebViewModel webViewModel = ViewModelProviders.of(this).get(WebViewModel.class);

        toolbar.inflateMenu(R.menu.direct_menu_alert_message_viewer);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        viewModel.titleData.observe(this, toolbar::setTitle);
        viewModel.loadingData.observe(this, it -> setViewVisibility(progressBar, it));
        viewModel.deleteRequests.observe(this, this::observeDeleteDialog);
        viewModel.actions.observe(this, this::observeOpenAttachment);
        viewModel.errorMessages.observe(this, this::observeToast);
        viewModel.dialogRequests.observe(this, this::observeSslError);
        // Every new page, including one shown again after a pop, goes to the web view through
        // requestPage.
        viewModel.pageRequests.observe(this, it -> bindPage(webViewModel, it));
        viewModel.loadingState.observe(this, this::showProgressMessage);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation, avoiding two web views.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, WebViewFragment.newInstance()).commit();
        }

        // Progress events toggle progressSubject; the mail, tel and sms channels map to
        // onTitleChanged, onErrorChanged and onWarningChanged; sslErrors becomes a dialog request.
        webViewModel.progressStarted.observe(this, this::observeShowLoading);
        webViewModel.progressCompleted.observe(this, this::observeHideLoading);
        webViewModel.mailLinks.observe(this, this::observeTitleChange);
        webViewModel.telLinks.observe(this, this::onDismissRequested);
        webViewModel.smsLinks.observe(this, this::onToastRequested);
        webViewModel.sslErrors.observe(this, this::onActionRequested);
    }

    private void onNavigationClick(View v) {
        viewModel.onCloseRequested();
    }

    private boolean onMenuItemClick(MenuItem item) {
        // Only the delete item is handled; it posts a request that deleteRequests delivers back to
        // showDeleteDialog.
        if (item.getItemId() == R.id.action_delete) {
            viewModel.deleteRequests.setValue(OneShotData.of(CommonEvents.EVENT));
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly: the ViewModel first pops attachment pages and only then
        // posts a close action.
        viewModel.onCloseRequested();
    }

    @Override
    public void onDestroy() {
        // Dismisses any held dialog so it does not outlive the activity window.
        final Dialog shownDialog = dialogHolder.orElse(null);
        if (shownDialog != null) {
            shownDialog.dismiss();
        }
        dialogHolder = Optional.empty();
        super.onDestroy();
    }

    private static void setViewVisibility(View view, Boolean visibility) {
        // GONE, so the hidden indicator takes no layout space.
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void observeDeleteDialog(OneShotData oneShotData) {
        oneShotData.consumeOnce(this::showDeleteDialog);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Deletes the alert, then closes the screen through the ViewModel's close action.
        viewModel.clearSelection();
        viewModel.finishWithResult();
    }

    private void observeOpenAttachment(OneShotData<Action> event) {
        event.consumeOnce(this::applyAction);
    }

    private void applyAction(Action action) {
        // Actions receive this activity as their Context.
        action.perform(this);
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
     * The argument is a marker; only the event's arrival matters.
     */
    private void showLoading(Object nothing) {
        viewModel.progressSubject.onNext(Boolean.TRUE);
    }

    private void observeHideLoading(OneShotData event) {
        event.consumeOnce(this::finishOnEvent);
    }

    private void finishOnEvent(Object nothing) {
        viewModel.progressSubject.onNext(Boolean.FALSE);
    }
    //endregion

    private void observeTitleChange(OneShotData event) {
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
        // Posts to dialogRequests, which observeSslError turns into the SSL error dialog.
        viewModel.dialogRequests.setValue(OneShotData.of(CommonEvents.EVENT));
    }

    private void onSslErrorAcknowledged(DialogInterface dialog, int which) {
        // Acknowledging the SSL error closes the screen, deleting the alert first when it
        // vanishes.
        viewModel.finishWithResult();
    }

    private void showSslErrorDialog(Object nothing) {
        // Not cancelable, so OK is the only way out, and it closes the screen; the dialog is held
        // so onDestroy can dismiss it.
        dialogHolder = Optional.of(new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.direct_ssl_error_title)
                .setMessage(R.string.direct_ssl_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.direct_ok, this::onSslErrorAcknowledged)
                .show());
    }

    private void showDeleteDialog(Object nothing) {
        // Shows nothing while a held dialog is still showing, so repeated menu taps do not stack
        // delete dialogs; Cancel has no listener and only dismisses.
        if (!dialogHolder.map(DialogUtils::isDialogShowing).orElse(false)) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);

            final Dialog dialog = builder
                    .setMessage(getString(R.string.direct_delete_msg))
                    .setPositiveButton(getString(R.string.direct_ok), this::onDeleteConfirmed)
                    .setNegativeButton(getString(R.string.direct_cancel), null)
                    .create();
            dialog.show();
            dialogHolder = Optional.of(dialog);
        }
    }
}
