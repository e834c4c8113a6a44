/*
 * Shows a PDF, given as a URI in the launch Intent, in a PSPDFKit PdfFragment with a static
 * thumbnail bar kept in step with it. onCreate either reuses a fragment the fragment manager
 * already holds in the container and re-registers the document listener on it, or adds a new
 * fragment for the URI and registers the listener there. Once the document loads, the listener
 * binds it to the thumbnail bar and records a lockbox event if a file id was supplied; it forwards
 * save, click, page and zoom callbacks to the bar. Picking a page in the bar moves the fragment to
 * that page. onStop deletes plain files in the app's files directory and finishes the activity.
 */
package com.framework.ui.file_viewer.activity.pdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.framework.core.SwnDirect;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.function.Action;
import com.framework.core.function.Actions;
import com.framework.core.function.Consumer;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.thumbnail.PdfStaticThumbnailBar;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;
import com.ui.activities.AbstractLockScreenActivity;
import com.obmerex.nmdirect.R;

import java.io.File;

public class PdfActivity extends AbstractLockScreenActivity {

    /**
     * The container id is used both when the fragment is added and when it is looked up, so the
     * two always find the same fragment.
     */
    private static final int fragmentContainerId = R.id.fragmentContainer;

    /**
     * Stays null when the launcher gave no id; onDocumentLoaded then records no lockbox event.
     */
    private String fileId = null;

    private PdfStaticThumbnailBar thumbnailBar;

    /**
     * The two extra keys must match the ones onCreate reads back; the file id may be null.
     */
    public static Intent createIntent(Context context, Uri uri, String fileId) {
        return new Intent(context, PdfActivity.class)
            .putExtra("EXTRA_FILE_ID", fileId)
            .putExtra("ARGUMENT_KEY_FILE_URI", uri);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.direct_activity_pdf);

        fileId = getIntent().getStringExtra("EXTRA_FILE_ID");
        Uri fileUri = getIntent().getParcelableExtra("ARGUMENT_KEY_FILE_URI");

        thumbnailBar = findViewById(R.id.pspdf__static_thumbnail_bar);

        Toolbar toolbar_ = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar_);
        // The toolbar was just installed as the support action bar, so getSupportActionBar is not
        // null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String displayName = FileUtils.getDisplayName(this, fileUri);
        getSupportActionBar().setTitle(displayName);

        thumbnailBar.setOnPageChangedListener(pageChangedListener);

        // A fragment already in the container, such as one restored after the activity is
        // recreated, only gets the listener, so the document is not loaded a second time.
        whenFragmentReadyOrElse(this::attachListener, () -> loadDocument(fileUri));
    }

    private void attachListener(PdfFragment fragment) {
        fragment.registerDocumentListener(documentListener);
    }

    private void loadDocument(Uri uri) {
        PdfFragment fragment = PdfFragment.newInstance(uri, createConfiguration());
        getSupportFragmentManager().beginTransaction()
            .add(fragmentContainerId, fragment)
            .commit();

        // The listener goes straight onto the new instance, because commit runs later and
        // findFragmentById would not yet return this fragment.
        fragment.registerDocumentListener(documentListener);
    }

    private static PdfConfiguration createConfiguration() {
        // Each call builds a fresh default configuration; it is used for the fragment and again
        // when the document is bound to the thumbnail bar.
        return new PdfConfiguration.Builder().build();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void detachListener(PdfFragment fragment) {
        fragment.unregisterDocumentListener(documentListener);
    }

    @Override
    public void onDestroy() {
        // Unregisters the document listener from the fragment if there is one; with no fragment,
        // nothing happens.
        whenFragmentReady(this::detachListener);
        // Clears the page listener so the bar no longer calls back into this activity.
        thumbnailBar.setOnPageChangedListener(null);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Deletes the plain files in the app's files directory and closes the viewer
        try {
            // Only top-level files are deleted; subdirectories and everything in them are left,
            // and failed deletes are ignored.
            for (File file : getFilesDir().listFiles()) {
                if (!file.isDirectory()) {
                    file.delete();
                }
            }
            // Finishing here means that leaving the screen closes the viewer instead of keeping it
            // on the back stack.
            finish();
        } catch (Exception exception) {
            getClass().getSimpleName();
        }

        super.onStop();
    }

    private void whenFragmentReady(Consumer<PdfFragment> onReady) {
        whenFragmentReadyOrElse(onReady, Actions.empty());
    }

    /**
     * Looks up the fragment in the container and passes it to onReady, or runs orElse when the
     * container is empty.
     */
    private void whenFragmentReadyOrElse(Consumer<PdfFragment> onReady, Action orElse) {
        PdfFragment fragment = (PdfFragment) getSupportFragmentManager()
                .findFragmentById(fragmentContainerId);
        if (fragment != null) {
            onReady.execute(fragment);
        } else {
            orElse.execute();
        }
    }

    private static void setPage(int page, PdfFragment fragment) {
        fragment.setPageIndex(page);
    }

    /**
     * The page index chosen in the thumbnail bar is applied to the fragment; the change is dropped
     * if no fragment exists yet.
     */
    private final PdfThumbnailBar.OnPageChangedListener pageChangedListener =
            (controller, pageIndex) -> whenFragmentReady(fragment -> setPage(pageIndex, fragment));

    /**
     * One listener instance is registered on whichever fragment is in use and removed again in
     * onDestroy.
     */
    private final DocumentListener documentListener = new DocumentListener() {
        private void bindDocument(PdfDocument document, PdfFragment fragment) {
            // The bar is given the fragment's event bus, which ties it to the same fragment that
            // shows the document.
            thumbnailBar.setDocument(document, createConfiguration(), fragment.getEventBus());
        }

        @Override
        public final void onDocumentLoaded(PdfDocument document) {
            // Binds the loaded document to the thumbnail bar through the fragment currently in the
            // container.
            whenFragmentReady(fragment -> bindDocument(document, fragment));
            if (fileId != null) {
                SwnDirect.getInstance().lockbox.recordEvent(fileId);
            }
        }

        @Override
        public final void onDocumentLoadFailed(Throwable e) {
            // With no document to preview, the thumbnail bar is hidden.
            thumbnailBar.setVisibility(View.GONE);
        }

        @Override
        public final boolean onDocumentSave(PdfDocument document, DocumentSaveOptions options) {
            // The bar's return value becomes the listener's answer to the save request.
            return thumbnailBar.onDocumentSave(document, options);
        }

        @Override
        public final void onDocumentSaved(PdfDocument document) {
            thumbnailBar.onDocumentSaved(document);
        }

        @Override
        public final void onDocumentSaveFailed(PdfDocument document, Throwable throwable) {
            thumbnailBar.onDocumentSaveFailed(document, throwable);
        }

        @Override
        public final boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event,
                                         PointF pagePosition, Annotation annotation) {
            // Click handling is left to the bar; its boolean result is returned as is.
            return thumbnailBar.onPageClick(document, pageIndex, event, pagePosition, annotation);
        }

        @Override
        public final boolean onDocumentClick() {
            return thumbnailBar.onDocumentClick();
        }

        @Override
        public final void onPageChanged(PdfDocument document, int pageIndex) {
            thumbnailBar.onPageChanged(document, pageIndex);
        }

        @Override
        public final void onDocumentZoomed(PdfDocument document, int pageIndex, float zoomScale) {
            thumbnailBar.onDocumentZoomed(document, pageIndex, zoomScale);
        }
    };
}
