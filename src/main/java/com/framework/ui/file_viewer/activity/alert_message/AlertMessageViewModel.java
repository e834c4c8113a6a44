/*
 * Loads one alert message, shows its HTML as the first page and turns links reported by the web
 * view into further pages or into Actions the activity performs. Pages form a back stack, and
 * closing pops pages until one is left before the screen closes, deleting the alert first when it
 * is marked to vanish. Results reach the activity only through the LiveData fields, while link
 * events come in through three entry points feeding PublishSubjects. Because those subjects drop
 * values sent before anyone subscribes, links count only after loadAlertMessage has run.
 * Downloaded files go to the temp directory, which is deleted when the ViewModel is cleared.
 */
package com.framework.ui.file_viewer.activity.alert_message;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.alert2.AlertManager;
import com.framework.core.alert.model.AlertMessage;
import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.common.functional.Optional;
import com.framework.core.function.Pair;
import com.framework.core.lockbox.filter.FileTypeMapper;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.CollectionUtils;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.common.action.CloseCommand;
import com.framework.ui.file_viewer.activity.alert_message.attachment.Attachment;
import com.framework.ui.file_viewer.activity.alert_message.attachment.AttachmentSource;
import com.framework.ui.file_viewer.activity.alert_message.file.FileSource;
import com.framework.ui.file_viewer.activity.external.ExternalViewerAction;
import com.framework.ui.file_viewer.activity.lockbox.OpenLockboxFileAction;
import com.framework.ui.file_viewer.activity.pdf.PdfLauncher;
import com.framework.ui.file_viewer.filetype.FileTypeChecker;
import com.framework.ui.file_viewer.webview.ContentDecorator;
import com.framework.ui.file_viewer.url.handler.NoOpUrlHandler;
import com.framework.ui.file_viewer.url.handler.UrlHandler;
import com.framework.ui.file_viewer.url.handler.ViewerUrlHandler;
import com.framework.ui.file_viewer.webview.page.LinkCollector;
import com.framework.ui.file_viewer.webview.page.WebPage;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.BiConsumer;
import io.reactivex.subjects.Subject;
import io.reactivex.Notification;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlertMessageViewModel extends BaseViewModel {

    final MutableLiveData<String> titleData = new MutableLiveData<>();
    final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
    /**
     * Set by the activity's delete menu item; it carries only a marker value, and its observer
     * shows the delete dialog.
     */
    final MutableLiveData<OneShotData<Object>> deleteRequests = new MutableLiveData<>();
    /**
     * Work the activity performs with itself as the Context: closing, opening downloaded files and
     * opening links.
     */
    final MutableLiveData<OneShotData<Action>> actions = new MutableLiveData<>();
    final MutableLiveData<OneShotData<Integer>> errorMessages = new MutableLiveData<>();

    /**
     * Posted when the web view reports an SSL error; its observer shows the blocking SSL dialog.
     */
    final MutableLiveData<OneShotData<Object>> dialogRequests = new MutableLiveData<>();

    // page
    final MutableLiveData<Pair<WebPage, UrlHandler>> pageRequests = new MutableLiveData<>();

    /**
     * textSubject and nameSubject each feed observeAttachments with a different loader pair;
     * pathSubject sends links straight to openAttachmentUrl.
     */
    private final io.reactivex.subjects.PublishSubject<String> textSubject = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<String> nameSubject = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<String> pathSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * progressSubject follows the web view's progress events and attachmentLoading follows
     * attachment fetches; both start false so combineLatest emits at once.
     */
    final Subject<Boolean> progressSubject = io.reactivex.subjects.BehaviorSubject.createDefault(false);
    private final Subject<Boolean> attachmentLoading = io.reactivex.subjects.BehaviorSubject.createDefault(false);

    private final AlertManager alertRepository;
    /**
     * The two loader pairs differ only in which stream uses them: textAttachmentLoader and
     * fileAttachmentLoader serve textSubject, the mapper pair serves nameSubject.
     */
    private final AttachmentSource textAttachmentLoader;
    private final FileSource fileAttachmentLoader;
    private final AttachmentSource textAttachmentMapper;
    private final FileSource fileAttachmentMapper;
    private final ConfigRepository settings;
    private final FileStorageManager fileStorage;
    /**
     * Collects every link passed through observeAttachments; loadPageFor reads its links to choose
     * the page form.
     */
    private final LinkCollector webPageFactory;
    private final ContentDecorator pageBuilder;
    private final FileTypeChecker attachmentProvider;
    private final Logger logger;

    /**
     * All results are observed on this scheduler, the Android main thread in the public
     * constructor, because LiveData.setValue must run on the main thread.
     */
    private final Scheduler scheduler;
    /**
     * Set only when getAlert succeeds; after a load error it stays empty, so clearSelection then
     * deletes nothing.
     */
    private Optional<AlertMessage> currentAlert = Optional.empty();
    /**
     * ViewModels outlive activity recreation, and the activity calls loadAlertMessage in every
     * onCreate; this flag keeps the subscriptions to one set.
     */
    private boolean loadStarted;
    /**
     * True when the alert or the settings ask for vanishing: the alert is then deleted on close,
     * and the vanish indicator shows while one page or none is loaded.
     */
    private boolean hasNextAlert = false;

    /**
     * Back stack of shown pages; the last entry is the visible one, and the alert page is first
     * when the message is not null.
     */
    private final List<Pair<WebPage, UrlHandler>> loadedPages = new ArrayList<>();

    private AlertMessageViewModel(Application application,
                                  AlertManager alertRepository,
                                  AttachmentSource textAttachmentLoader,
                                  FileSource fileAttachmentLoader,
                                  AttachmentSource textAttachmentMapper,
                                  FileSource fileAttachmentMapper,
                                  ConfigRepository settings,
                                  FileStorageManager fileStorage,
                                  LinkCollector webPageFactory,
                                  ContentDecorator pageBuilder,
                                  FileTypeChecker attachmentProvider,
                                  Scheduler scheduler,
                                  Logger logger) {
        super(application);
        this.alertRepository = alertRepository;
        this.textAttachmentLoader = textAttachmentLoader;
        this.fileAttachmentLoader = fileAttachmentLoader;
        this.textAttachmentMapper = textAttachmentMapper;
        this.fileAttachmentMapper = fileAttachmentMapper;
        this.settings = settings;
        this.fileStorage = fileStorage;
        this.webPageFactory = webPageFactory;
        this.pageBuilder = pageBuilder;
        this.attachmentProvider = attachmentProvider;
        this.scheduler = scheduler;
        this.logger = logger;

        // Observers get an empty title and a hidden indicator before the alert arrives.
        titleData.setValue("");
        loadingData.setValue(false);
    }

    /**
     * The activity gets this ViewModel from ViewModelProviders without a custom factory, so this
     * one-argument constructor is the one used there.
     */
    public AlertMessageViewModel(Application application) {
        this(application,
                SwnDirect.getInstance().cacheManager,
                UiModule.getInstance().alertMessageViewer,
                UiModule.getInstance().alertMessageDetails,
                UiModule.getInstance().alertMessageSettings,
                UiModule.getInstance().alertMessageOptions,
                SwnDirect.getInstance().sessionManager,
                SwnDirect.getInstance().fileStorage,
                UiModule.getInstance().fileViewerDetails,
                UiModule.getInstance().fileViewer,
                new FileTypeChecker(new FileTypeMapper()),
                AndroidSchedulers.mainThread(),
                SwnDirect.getInstance().preferences);
    }

    /**
     * Starts five subscriptions, all handed to addDisposable: the alert load, the combined loading
     * flag, the two attachment streams and the direct-link stream.
     */
    public final void loadAlertMessage(long alertMessageId) {
        if (loadStarted) {
            return;
        }
        loadStarted = true;

        // On success doOnSuccess stores the alert before onAlertReady runs; on failure the error
        // is logged, then onOpenError shows a toast and closes.
        addDisposable(alertRepository.getAlert(alertMessageId)
                .observeOn(scheduler)
                .doOnSuccess((Consumer<AlertMessage>) this::onAlertLoaded)
                .doOnError(throwable -> onAlertLoadError(alertMessageId, throwable))
                .subscribe(this::onAlertReady, this::onOpenError));

        // The loading message shows while the web view loads or an attachment is fetched. Example:
        // page progress true, then attachment true, yields a single true; false comes only when
        // both are false.
        addDisposable(Observable.combineLatest(progressSubject,
                attachmentLoading,
                AlertMessageViewModel::either)
                .distinctUntilChanged()
                .subscribe((Consumer<Boolean>) this::onLoadingChanged));

        addDisposable(observeAttachments(textSubject, textAttachmentLoader, fileAttachmentLoader));
        addDisposable(observeAttachments(nameSubject, textAttachmentMapper, fileAttachmentMapper));

        // retry resubscribes to the subject if an error reaches it, so later links are still
        // opened.
        addDisposable(pathSubject
                .observeOn(scheduler)
                .retry()
                .subscribe((Consumer<String>) this::openAttachmentUrl));
    }

    private void onAlertLoaded(AlertMessage alert) throws Exception {
        currentAlert = Optional.of(alert);
    }

    private void onAlertLoadError(long alertMessageId, Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error load alert message by id " + alertMessageId, e);
    }

    private static Boolean either(Boolean o1, Boolean o2) throws Exception {
        return o1 || o2;
    }

    /**
     * setLoadingState and clearLoading are inherited; the activity observes the result through
     * loadingState.
     */
    private void onLoadingChanged(Boolean shown) throws Exception {
        if (shown) {
            setLoadingState(R.string.direct_loading_wait);
        } else {
            clearLoading();
        }
    }

    @Override
    public final void onCleared() {
        // Removes files downloaded by mapAttachment before the ViewModel goes away.
        FileUtils.deleteDirectory(fileStorage.getTempDirPath());
        super.onCleared();
    }

    /**
     * Example: with [alert page, attachment page], the first call shows the alert page again and
     * the second call closes the screen.
     */
    public final void onCloseRequested() {
        if (hasSinglePage()) {
            finishWithResult();
        } else {
            showPages();
        }
    }

    /**
     * These three entry points only forward the url to their subject; the activity wires the web
     * view's mail, tel and sms link events to them in that order.
     */
    public void onTitleChanged(String url) {
        textSubject.onNext(url);
    }

    public void onErrorChanged(String url) {
        nameSubject.onNext(url);
    }

    public void onWarningChanged(String url) {
        pathSubject.onNext(url);
    }

    /**
     * Marks the alert viewed, decides vanishing, then adds the message page; a null message leaves
     * the stack empty, so the first close finishes at once.
     */
    private void onAlertReady(AlertMessage alertMessage) {
        alertRepository.markAlertViewed(alertMessage.getId());
        hasNextAlert = alertMessage.getNeedVanish() || settings.isVanish();
        // Computed here for the empty stack and again in addLoadedPage once the message page is
        // pushed.
        updateLoadingState();

        titleData.setValue(alertMessage.getSubject());

        Optional.ofNullable(alertMessage.getMessage())
                .map(this::loadPageFor)
                .ifPresent(this::addLoadedPage);
    }

    /**
     * Decorates the HTML and picks the page form: if any link already collected by webPageFactory
     * is among the decorated attachments, the page gets the app asset folder as base URL with a
     * style.css link prepended, so that relative stylesheet resolves from assets; otherwise the
     * decorated string is shown as a plain data page. Either way clicks go through
     * ViewerUrlHandler.
     */
    Pair<WebPage, UrlHandler> loadPageFor(String html) {
        AlertAttachmentSet data = pageBuilder.decorate(html);
        // new HashSet copies the collected links, so containsAny works on that copy.
        Set<String> pageLinks = new HashSet<>(webPageFactory.links);
        boolean attachmentsExist = CollectionUtils.containsAny(pageLinks, data.attachments);

        WebPage page = attachmentsExist
                ? new WebPage.BaseUrlPage("file:///android_asset/",
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />"
                        + data.title, "text/html; charset=utf-8")
                : new WebPage.DataPage(data.title, "text/html; charset=utf-8");

        return new Pair<>(page, new ViewerUrlHandler());
    }

    /**
     * With vanishing on, the alert is deleted first; then a CloseCommand is posted for the
     * activity to perform.
     */
    final void finishWithResult() {
        if (hasNextAlert) {
            clearSelection();
        }
        requestAction(new CloseCommand());
    }

    private void requestAction(Action action) {
        actions.setValue(OneShotData.of(action));
    }

    /**
     * Pushes the page, asks the web view to show it and recomputes the vanish indicator, which
     * hides once a second page exists.
     */
    private void addLoadedPage(Pair<WebPage, UrlHandler> page) {
        loadedPages.add(page);
        pageRequests.setValue(page);
        updateLoadingState();
    }

    /**
     * Only called when more than one page is loaded, so a page always remains to be shown again.
     */
    private void showPages() {
        CollectionUtils.removeLast(loadedPages);
        CollectionUtils.getLast(loadedPages).ifPresent(pageRequests::setValue);
        updateLoadingState();
    }

    private boolean hasSinglePage() {
        return loadedPages.size() <= 1;
    }

    private void updateLoadingState() {
        // Example: a vanishing alert with one page gives true; after an attachment page is pushed
        // it gives false.
        loadingData.setValue(hasNextAlert && hasSinglePage());
    }

    /**
     * Deletes the loaded alert by id and does nothing if it never loaded; the activity's delete
     * confirmation also calls it directly.
     */
    final void clearSelection() {
        currentAlert.map(AlertMessage::getId)
                .ifPresent(alertRepository::deleteAlert);
    }

    private void openAttachmentUrl(String url) {
        // Links from pathSubject become an action without any fetch.
        requestAction(new OpenGoogleTalkAction(url));
    }

    /**
     * Raises the attachment-loading flag for each link entering an attachment stream; the string
     * itself is ignored.
     */
    private void onTextProcessed(String s) throws Exception {
        attachmentLoading.onNext(true);
    }

    /**
     * Runs for every notification of the attachment stream: each page, an error and completion.
     */
    private void onAttachmentDone(Notification o) throws Exception {
        attachmentLoading.onNext(false);
    }

    /**
     * Logs and shows the download-failure toast; observeAttachments then retries so the stream
     * keeps working.
     */
    private void onAttachmentError(Throwable throwable) throws Exception {
        logger.error(getClass().getSimpleName(), "Error process attachment", throwable);
        errorMessages.setValue(OneShotData.of(R.string.direct_download_fail));
    }

    /**
     * Called by doOnEvent after a file download, on success and on failure, because the file path
     * never emits a page and onAttachmentDone would not run for it.
     */
    private void onAttachmentError(File file, Throwable throwable) throws Exception {
        attachmentLoading.onNext(false);
    }

    /**
     * PDFs go to PdfLauncher, files FileTypeChecker deems lockbox-viewable to the lockbox viewer,
     * and anything else to an external app through a content URI.
     */
    private void openAttachmentFile(File f) throws Exception {
        Action action;
        if (FileTypeChecker.isPdf(f)) {
            action = new PdfLauncher(f);
        } else if (FileTypeChecker.isLockboxViewable(f)) {
            action = new OpenLockboxFileAction(f.getAbsolutePath());
        } else {
            Context context = SwnDirect.getInstance().application.getApplicationContext();
            // The authority is the package name, so the manifest's FileProvider must use that
            // authority and cover the temp directory, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), f);
            String mimeType = FileUtils.getMimeType(f.getAbsolutePath());
            action = new ExternalViewerAction(uri.toString(), mimeType, SwnDirect.getInstance().preferences);
        }
        requestAction(action);
    }

    /**
     * Reached only when the alert fails to load; currentAlert is still empty and hasNextAlert
     * false, so finishWithResult just closes.
     */
    private void onOpenError(Throwable throwable) throws Exception {
        errorMessages.setValue(OneShotData.of(R.string.direct_open_file_error));
        finishWithResult();
    }

    // never emits: a downloaded file is opened by an action instead of a page
    private static SingleSource readFile(File f) throws Exception {
        return Single.never();
    }

    /**
     * Turns a fetched attachment into a Single of a page and handler pair, or, for a file, into a
     * download that opens the file and never emits. Pages built here use NoOpUrlHandler, so their
     * links are left to the web view. An unknown attachment type fails the stream with an
     * exception.
     */
    private SingleSource mapAttachment(FileSource loader, Attachment attachment) throws Exception {
        final WebPage page;
        if (attachment instanceof Attachment.FileAttachment) {
            Attachment.FileAttachment fileAttachment = (Attachment.FileAttachment) attachment;
            String url = fileAttachment.url;
            String fileName = fileAttachment.fileName;
            String dirPath = fileStorage.getTempDirPath();
            File dir = new File(dirPath);
            // mkdir creates only the last directory level, so the temp directory's parent must
            // already exist.
            if (!dir.exists()) dir.mkdir();
            String path = dirPath + "/" + fileName;
            // Rejects names that resolve outside the temp directory, such as ones containing ../,
            // before any download starts.
            if (!isInsideDir(dirPath, path)) {
                throw new Exception("Can't store attachment outside the temp directory " + fileName);
            }

            // fetch downloads url to path; results move back to the scheduler before the callbacks
            // touch LiveData.
            Single source = loader.fetch(url, path)
                    .observeOn(scheduler);

            BiConsumer<File, Throwable> onEvent = (file, throwable) -> onAttachmentError(file, throwable);
            // Order matters: the loading flag is cleared first, then the file is opened as an
            // action, and readFile keeps the Single pending so no page is added for a file.
            return source.doOnEvent(onEvent)
                    .doOnSuccess((Consumer<File>) this::openAttachmentFile)
                    .flatMap((Function<File, SingleSource>) AlertMessageViewModel::readFile);
        } else if (attachment instanceof Attachment.TextAttachment) {
            String content = ((Attachment.TextAttachment) attachment).content;
            page = new WebPage.DataPage(content, "text/html; charset=utf-8");
        } else if (attachment instanceof Attachment.ImageAttachment) {
            Attachment.ImageAttachment image = (Attachment.ImageAttachment) attachment;
            String url;
            // The suffix test is case-sensitive: photo.png gives data:image/png, scan.tif gives
            // data:image/tif, and PHOTO.PNG or any other name gives data:image/jpeg.
            if (image.fileName.endsWith("png")) {
                url = "data:image/png;base64," + image.content;
            } else if (image.fileName.endsWith("tif")) {
                url = "data:image/tif;base64," + image.content;
            } else {
                url = "data:image/jpeg;base64," + image.content;
            }
            page = new WebPage.UrlPage(url);
        } else if (attachment instanceof Attachment.FileAttachment) {
            String url = ((Attachment.FileAttachment) attachment).url;
            page = new WebPage.UrlPage(url);
        } else if (attachment instanceof Attachment.UrlAttachment) {
            String url = ((Attachment.UrlAttachment) attachment).url;
            page = new WebPage.UrlPage(url);
        } else {
            String message = "Can't map attachment to webViewPage. Unknown attachment ";
            throw new Exception(message + attachment);
        }
        NoOpUrlHandler urlHandler = new NoOpUrlHandler();
        return Single.just(new Pair<>(page, urlHandler));
    }

    /**
     * Compares canonical paths, which resolve .. and symlinks. Adding the separator to the prefix
     * stops /data/tmpx from matching /data/tmp, and the length check rejects the directory itself.
     * Example: dir /data/tmp with name ../x gives /data/x, which is not under /data/tmp/, so
     * false; an empty name gives /data/tmp, no longer than the base, so false.
     */
    private static boolean isInsideDir(String dirPath, String path) throws IOException {
        String base = new File(dirPath + "/").getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix) && target.length() > prefix.length();
    }

    /**
     * For each link: record it, raise the loading flag, fetch the attachment with textLoader, map
     * it with fileLoader's help into a page and push it onto the stack. flatMapSingle lets fetches
     * overlap, but switchMapSingle disposes the mapping of an earlier attachment when a newer one
     * arrives, so the next link cancels a pending file download. After an error, retry
     * resubscribes to the subject, so one failed link does not end the stream.
     */
    private io.reactivex.disposables.Disposable observeAttachments(Observable<String> attachmentNames,
                                                AttachmentSource textLoader, FileSource fileLoader) {
        return attachmentNames
                                .doOnNext((Consumer<String>) webPageFactory::addLink)
                                .doOnNext((Consumer<String>) this::onTextProcessed)
                                .flatMapSingle((Function<String, SingleSource<? extends Attachment>>) textLoader::fetch)
                                .observeOn(scheduler)
                        .switchMapSingle(attachment -> mapAttachment(fileLoader, attachment))
                .observeOn(scheduler)
                .doOnEach((Consumer<Notification>) this::onAttachmentDone)
                .doOnError((Consumer<Throwable>) this::onAttachmentError)
                .retry()
                .subscribe((Consumer<Pair>) this::addLoadedPage);
    }
}
