package com.framework.ui.file_viewer.activity.lockbox;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.lifecycle.q;

import com.framework.core.CoreServices;
import com.framework.core.common.CommonEvents;
import com.framework.core.common.filestorage.read.BitmapLoader;
import com.framework.core.common.filestorage.read.FileStorage;
import com.framework.core.common.functional.ItemMap;
import com.framework.core.lockbox.LockboxManager;
import com.framework.core.logging.Logger;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.common.action.CloseCommand;
import com.framework.ui.file_viewer.activity.lockbox.filter.ImageFileFilter;
import com.framework.ui.file_viewer.activity.lockbox.filter.TextFileFilter;
import com.framework.ui.file_viewer.webview.page.WebPage;
import com.ui.activities.AppResources;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.r;
import io.reactivex.u;
import io.reactivex.v;

import java.io.File;

/**
 * Loads the file for each path pushed into pathSubject and posts a web page for text or a bitmap
 * for images to contentData. Load errors are logged and shown as one generic message.
 */
public class LockboxFileViewModel extends BaseViewModel {

    final q<String> fileName = new q<>();
    final q<ItemMap<WebPage, Bitmap>> contentData = new q<>();
    final q<OneShotData<String>> errorData = new q<>();
    final q<OneShotData<Action>> actionData = new q<>();

    final io.reactivex.i.a_2<String> pathSubject = io.reactivex.i.a_2.l();

    private final LockboxManager lockboxManager;
    String fileId;

    private LockboxFileViewModel(final Application application,
                                 final FileStorage fileStorage,
                                 final LockboxManager lockboxManager,
                                 final TextFileFilter textFileFilter,
                                 final ImageFileFilter imageFileFilter,
                                 final BitmapLoader bitmapLoader,
                                 final u subscribeScheduler,
                                 final u observeScheduler,
                                 final Logger logger) {
        super(application);
        this.lockboxManager = lockboxManager;
        addDisposable(pathSubject
                .a(io.reactivex.c.b.a_2.a())
                .c(this::updateFileName)
                .a(subscribeScheduler)
                .a(path -> loadContent(
                        textFileFilter,
                        fileStorage,
                        imageFileFilter,
                        bitmapLoader,
                        path), Integer.MAX_VALUE)
                .a(observeScheduler)
                .b((Throwable e3) -> logError(logger, e3))
                .a(
                        io.reactivex.c.b.a_2.b(),
                        (Throwable e2) -> postOpenError(application, e2)));
    }

    /**
     * The title is the last path segment. For example, "/data/lockbox/notes.txt" gives
     * "notes.txt".
     */
    private void updateFileName(final String path) throws Exception {
        fileName.b(new File(path).getName());
    }

    /**
     * Default wiring from CoreServices, used when the view model is created with only the
     * Application.
     */
    public LockboxFileViewModel(final Application application) {
        this(
                application,
                CoreServices.getInstance().fileCache,
                CoreServices.getInstance().lockbox,
                new TextFileFilter(),
                new ImageFileFilter(),
                new BitmapLoader(CoreServices.getInstance().fileCache),
                CoreServices.getInstance().ioScheduler,
                AndroidSchedulers.a(),
                CoreServices.getInstance().preferences);
    }

    /**
     * Picks the loader by path, and the text check wins when both filters match. Text bytes become
     * a String in the platform default charset, which is UTF-8 on Android. Any other path fails
     * with a RuntimeException naming the path.
     */
    private r loadContent(final TextFileFilter textFileFilter,
                                           final FileStorage fileStorage,
                                           final ImageFileFilter imageFileFilter,
                                           final BitmapLoader bitmapLoader,
                                           final String path) throws Exception {
        if (TextFileFilter.isText(path)) {
            return v
                    .b(() -> readFileBytes(fileStorage, path))
                    .b(String::new)
                    .b(text -> createViewerContent(path, text))
                    .a(this::postContent)
                    .b(CommonEvents::wrap)
                    .b();
        } else if (ImageFileFilter.isImage(path)) {
            return v
                    .b(() -> readBitmap(bitmapLoader, path))
                    .a(this::postImage)
                    .b(CommonEvents::wrap)
                    .b();
        } else {
            return Observable.a(new RuntimeException(
                    "Unknown file at path " + path));
        }
    }


    private void logError(final Logger logger, final Throwable e2) throws Exception {
        logger.error(getClass().getSimpleName(), "Error display lockbox file", e2);
    }

    /**
     * The throwable is not shown. The user sees only the generic open-file error string.
     */
    private void postOpenError(final Application application, final Throwable e1) throws Exception {
        errorData.b(OneShotData.of(
                application.getString(AppResources.StringRes.direct_open_file_error)));
    }

    public final void showLoading() {
        setLoadingState(AppResources.StringRes.direct_loading_wait);
    }

    /**
     * Clears the loading message before recording the open event.
     */
    public final void dismissLoadingAndOpen() {
        clearLoading();
        openFile();
    }

    private static byte[] readFileBytes(final FileStorage fileStorage, final String path) throws Exception {
        return fileStorage.read(new File(path));
    }

    private void postContent(final WebPage page) throws Exception {
        contentData.a(ItemMap.ofFirst(page));
    }

    /**
     * Closing goes through actionData so the activity applies the CloseCommand to itself.
     */
    final void requestClose() {
        postAction(new CloseCommand());
    }

    private void postAction(final Action action) {
        actionData.b(OneShotData.of(action));
    }

    private static Bitmap readBitmap(final BitmapLoader bitmapLoader, final String path) throws Exception {
        final File file = new File(path);
        return BitmapLoader.decode(
                bitmapLoader.fileCache.read(file));
    }

    private void postImage(final Bitmap bitmap) throws Exception {
        contentData.a(ItemMap.ofSecond(bitmap));
    }

    /**
     * Without a file id nothing is recorded, as when the viewer was opened through the
     * one-argument OpenLockboxFileAction.
     */
    public final void openFile() {
        if(fileId == null) return;
        lockboxManager.recordEvent(fileId);
    }

    /**
     * Paths ending in ".xml" (case-sensitive) are shown as text/xml. Every other text file is
     * rendered as UTF-8 HTML.
     */
    private WebPage createViewerContent(final String path, final String text) {
        return new WebPage.DataPage(
                text,
                path.endsWith(".xml") ? "text/xml" : "text/html; charset=utf-8");
    }

}
