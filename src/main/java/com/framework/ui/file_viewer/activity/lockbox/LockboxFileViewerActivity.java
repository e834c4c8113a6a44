/*
 * Screen that shows one lockbox file, given by its path and id. onCreate hands the path to the
 * view model and then observes its title, content, error and action streams. Text content replaces
 * the content area with a web view fragment and image content with an image viewer fragment, each
 * fed through its own activity-scoped view model. Back, the toolbar arrow and the error dialog's
 * cancel button all go through the view model's close request, which returns as an Action
 * performed on this activity.
 */
package com.framework.ui.file_viewer.activity.lockbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.framework.core.common.functional.ItemMap;
import com.framework.core.common.functional.Optional;
import com.framework.ui.BaseActivity;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.file_viewer.image.ImageViewerFragment;
import com.framework.ui.file_viewer.image.ImageViewerViewModel;
import com.framework.ui.file_viewer.webview.WebViewFragment;
import com.framework.ui.file_viewer.webview.WebViewModel;
import com.framework.ui.file_viewer.url.handler.NoOpUrlHandler;
import com.framework.ui.file_viewer.webview.page.WebPage;
import com.obmerex.nmdirect.R;

public class LockboxFileViewerActivity extends BaseActivity {

    private static final String EXTRA_FILE_ABSOLUTE_PATH = "EXTRA_FILE_ABSOLUTE_PATH";
    private static final String EXTRA_FILE_ID = "EXTRA_FILE_ID";

    private LockboxFileViewModel viewModel;

    /**
     * The path and id travel as string extras. The id may be null, in which case no open event is
     * recorded.
     */
    public static Intent createIntent(final Context context, final String fileId, final String path) {
        return new Intent(context, LockboxFileViewerActivity.class)
                .putExtra(EXTRA_FILE_ID, fileId)
                .putExtra(EXTRA_FILE_ABSOLUTE_PATH, path);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_activity_lockbox_file_viewer);

        final String path = getIntent().getStringExtra(EXTRA_FILE_ABSOLUTE_PATH);
        final String fileId = getIntent().getStringExtra(EXTRA_FILE_ID);
        // The view model survives configuration changes, so after a rotation the same path is
        // pushed again and filtered out as a duplicate instead of being reloaded.
        viewModel = ViewModelProviders.of(this)
                .get(LockboxFileViewModel.class);
        viewModel.pathSubject.onNext(path);
        // The id is assigned after the path is pushed. Loading is asynchronous and the open event
        // is recorded only after content arrives, by which time the id is set.
        viewModel.fileId = fileId;

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.direct_ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // These observers are bound to this activity's lifecycle. contentData redelivers its
        // latest item to a new observer, so a recreated activity rebuilds its viewer fragment.
        viewModel.fileName.observe(this, toolbar::setTitle);
        viewModel.errorData.observe(this, this::observeErrorDialog);
        viewModel.contentData.observe(this, this::onSessionEvent);
        viewModel.actionData.observe(this, this::onDismissRequested);
        viewModel.loadingState.observe(this, (data) -> {
            showProgressMessage(data);
        });

    }

    private void onNavigationClick(final View view) {
        viewModel.requestClose();
    }

    private void observeErrorDialog(final OneShotData<String> data) {
        data.consume(this::showErrorDialog);
    }

    private void onSessionEvent(final ItemMap<WebPage, Bitmap> data) {
        data.fold(
                this::onFileOpened,
                this::showImage);
    }

    private void applyAction(final Action action) {
        action.perform(LockboxFileViewerActivity.this);
    }

    private void onDismissRequested(final OneShotData<Action> data) {
        data.consume(this::applyAction);
    }

    @Override
    public void onBackPressed() {
        viewModel.requestClose();
    }

    /**
     * The dialog cannot be cancelled by tapping outside it, so its cancel button, which closes the
     * screen, is the only way out.
     */
    private void showErrorDialog(final String message) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.direct_cancel), this::onDialogCancel)
                .create()
                .show();
    }

    private void onDialogCancel(DialogInterface dialog, int which) {
        viewModel.requestClose();
    }

    private void onFileOpened(final WebPage page) {
        // The fragment is replaced rather than added, so repeated content events leave one viewer
        // in the content area.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, WebViewFragment.newInstance())
                .commit();

        final WebViewModel webViewModel = ViewModelProviders
                .of(this)
                .get(WebViewModel.class);
        // Links get a no-op handler. Page progress drives the wait message: the start shows it,
        // and completion clears it and records the open event.
        webViewModel.requestPage(page, new NoOpUrlHandler());
        webViewModel.progressStarted.observe(this, this::onToastRequested);
        webViewModel.progressCompleted.observe(this, this::onActionRequested);
    }

    private void finishOnEvent(Object event) {
        viewModel.showLoading();
    }

    private void onToastRequested(final OneShotData<Object> data) {
        data.consume(this::finishOnEvent);
    }

    /**
     * Reached from page load completion. It clears
     * loading and records the open event.
     */
    private void dismissDialog(Object item) {
        viewModel.dismissLoadingAndOpen();
    }

    private void onActionRequested(final OneShotData<Object> data) {
        data.consume(this::dismissDialog);
    }

    private void showImage(final Bitmap bitmap) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ImageViewerFragment.newInstance())
                .commit();

        final ImageViewerViewModel imageViewModel = ViewModelProviders
                .of(this)
                .get(ImageViewerViewModel.class);
        // The image is set before observing, so the observer fires right away with it and records
        // the open event.
        imageViewModel.imageState.setValue(Optional.of(bitmap));
        imageViewModel.imageState.observe(this, this::onImageReady);
    }

    private void onImageReady(final Optional<Bitmap> ignore) {
        viewModel.openFile();
    }

}
