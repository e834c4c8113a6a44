/*
 * Loads a lockbox file from local storage and exposes it to the viewer screen as live data. A path
 * pushed into pathSubject updates the title and is read on the I/O scheduler. Text files become an
 * HTML or XML web page and images become a decoded bitmap, posted to contentData as the left or
 * right side of an ItemMap. Failures are logged and turned into a one-shot error message. Close
 * requests go out through actionData, and open events go to the lockbox manager.
 */
package com.framework.ui.file_viewer.activity.lockbox;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.common.filestorage.read.BitmapDecoder;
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
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.io.File;

public class LockboxFileViewModel extends BaseViewModel {

    final MutableLiveData<String> fileName = new MutableLiveData<>();
    /**
     * Left holds a web page for a text file and right holds a bitmap for an image. It is written
     * with postValue because the loaders run off the main thread.
     */
    final MutableLiveData<ItemMap<WebPage, Bitmap>> contentData = new MutableLiveData<>();
    final MutableLiveData<OneShotData<String>> errorData = new MutableLiveData<>();
    final MutableLiveData<OneShotData<Action>> actionData = new MutableLiveData<>();

    /**
     * Holds the most recent path and feeds the pipeline subscribed in the constructor.
     * distinctUntilChanged there ignores a repeated identical path, such as the one a recreated
     * activity pushes again.
     */
    final io.reactivex.subjects.BehaviorSubject<String> pathSubject = io.reactivex.subjects.BehaviorSubject.create();

    private final LockboxManager lockboxManager;
    /**
     * The activity sets this after pushing the path, and openFile does nothing while it is null.
     */
    String fileId;

    private LockboxFileViewModel(final Application application,
                                 final FileStorage fileStorage,
                                 final LockboxManager lockboxManager,
                                 final TextFileFilter textFileFilter,
                                 final ImageFileFilter imageFileFilter,
                                 final BitmapDecoder bitmapLoader,
                                 final Scheduler subscribeScheduler,
                                 final Scheduler observeScheduler,
                                 final Logger logger) {
        super(application);
        this.lockboxManager = lockboxManager;
        // This single long-lived subscription is disposed with the view model. flatMap allows
        // unlimited concurrent loads, and because an error ends the stream, one failed file stops
        // every later path from loading.
        addDisposable(pathSubject
                .distinctUntilChanged()
                .doOnNext(this::updateFileName)
                .observeOn(subscribeScheduler)
                .flatMap(path -> loadContent(
                        textFileFilter,
                        fileStorage,
                        imageFileFilter,
                        bitmapLoader,
                        path), Integer.MAX_VALUE)
                .observeOn(observeScheduler)
                .doOnError((Throwable e3) -> logError(logger, e3))
                .subscribe(
                        io.reactivex.internal.functions.Functions.emptyConsumer(),
                        (Throwable e2) -> postOpenError(application, e2)));
    }

    /**
     * Uses setValue, so it must run on the main thread. It does, because doOnNext sits before the
     * switch to the I/O scheduler and the activity pushes the path from onCreate. For
     * /data/files/report.txt the title becomes report.txt.
     */
    private void updateFileName(final String path) throws Exception {
        fileName.setValue(new File(path).getName());
    }

    /**
     * This one-argument constructor is the form the default view model factory can call. It takes
     * every dependency from the SwnDirect instance, loading on its I/O scheduler and observing on
     * the main thread.
     */
    public LockboxFileViewModel(final Application application) {
        this(
                application,
                SwnDirect.getInstance().fileCache,
                SwnDirect.getInstance().lockbox,
                new TextFileFilter(),
                new ImageFileFilter(),
                new BitmapDecoder(SwnDirect.getInstance().fileCache),
                SwnDirect.getInstance().ioScheduler,
                AndroidSchedulers.mainThread(),
                SwnDirect.getInstance().preferences);
    }

    private ObservableSource<Object> loadContent(final TextFileFilter textFileFilter,
                                           final FileStorage fileStorage,
                                           final ImageFileFilter imageFileFilter,
                                           final BitmapDecoder bitmapLoader,
                                           final String path) throws Exception {
        // Text is tested before image, so a path that matches both filters is shown as text. Any
        // other path fails the stream.
        if (TextFileFilter.isText(path)) {
            // The bytes become a String in the platform default charset and then a web page. The
            // page is posted as a side effect, and the emitted item is only a wrapped event.
            return Single
                    .fromCallable(() -> readFileBytes(fileStorage, path))
                    .map(String::new)
                    .map(text -> createViewerContent(path, text))
                    .doOnSuccess(this::postContent)
                    .map(CommonEvents::wrap)
                    .toObservable();
        } else if (ImageFileFilter.isImage(path)) {
            return Single
                    .fromCallable(() -> readBitmap(bitmapLoader, path))
                    .doOnSuccess(this::postImage)
                    .map(CommonEvents::wrap)
                    .toObservable();
        } else {
            return Observable.error(new RuntimeException(
                    "Unknown file at path " + path));
        }
    }


    private void logError(final Logger logger, final Throwable e2) throws Exception {
        logger.error(getClass().getSimpleName(), "Error display lockbox file", e2);
    }

    private void postOpenError(final Application application, final Throwable e1) throws Exception {
        errorData.setValue(OneShotData.of(
                application.getString(R.string.direct_open_file_error)));
    }

    public final void showLoading() {
        setLoadingState(R.string.direct_loading_wait);
    }

    public final void dismissLoadingAndOpen() {
        clearLoading();
        openFile();
    }

    private static byte[] readFileBytes(final FileStorage fileStorage, final String path) throws Exception {
        return fileStorage.read(new File(path));
    }

    private void postContent(final WebPage page) throws Exception {
        contentData.postValue(ItemMap.left(page));
    }

    final void requestClose() {
        postAction(new CloseCommand());
    }

    private void postAction(final Action action) {
        actionData.setValue(OneShotData.of(action));
    }

    private static Bitmap readBitmap(final BitmapDecoder bitmapLoader, final String path) throws Exception {
        final File file = new File(path);
        return BitmapDecoder.decode(
                bitmapLoader.storage.read(file));
    }

    private void postImage(final Bitmap bitmap) throws Exception {
        contentData.postValue(ItemMap.right(bitmap));
    }

    /**
     * Records an open event for the file. The activity calls it after a text page finishes loading
     * and once an image has been set.
     */
    public final void openFile() {
        if(fileId == null) return;
        lockboxManager.recordEvent(fileId);
    }

    /**
     * Only a lower-case .xml suffix is served as text/xml; every other text file is rendered as
     * UTF-8 HTML.
     */
    private WebPage createViewerContent(final String path, final String text) {
        return new WebPage.DataPage(
                text,
                path.endsWith(".xml") ? "text/xml" : "text/html; charset=utf-8");
    }

}
