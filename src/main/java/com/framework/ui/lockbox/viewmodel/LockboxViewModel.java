package com.framework.ui.lockbox.viewmodel;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.lockbox.LockboxManager;
import com.framework.core.lockbox.filter.FileTypeMapper;
import com.framework.core.lockbox.model.LockboxFile;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.file_viewer.activity.external.ExternalViewerAction;
import com.framework.ui.file_viewer.activity.lockbox.OpenLockboxFileAction;
import com.framework.ui.file_viewer.activity.pdf.PdfLauncher;
import com.framework.ui.file_viewer.filetype.FileTypeChecker;
import com.framework.ui.lockbox.binding.PathListCombiner;
import com.framework.ui.lockbox.binding.PathListContract;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * View model handling all files in lockbox
 */
public class LockboxViewModel extends BaseViewModel implements LifecycleObserver
{
    /**
     * Files of the current folder
     */
    public final MutableLiveData<List<LockboxFile>> files = new MutableLiveData<>();
    /**
     * The current folder name for toolbar
     */
    public final MutableLiveData<String> subtitle = new MutableLiveData<>();
    /**
     * Requests to leave the screen
     */
    public final MutableLiveData<OneShotData<Object>> backEvents = new MutableLiveData<>();
    /**
     * Placeholder when no files are there
     */
    public final MutableLiveData<Boolean> emptyLive = new MutableLiveData<>();
    /**
     * Whether the current folder has files
     */
    public final MutableLiveData<Boolean> hasFiles = new MutableLiveData<>();
    /**
     * Actions opening a selected file
     */
    public final MutableLiveData<OneShotData<Action>> fileResults = new MutableLiveData<>();
    /**
     * Error messages
     */
    public final MutableLiveData<OneShotData<String>> errorMessages = new MutableLiveData<>();

    /**
     * Lockbox repository
     */
    private final LockboxManager lockboxRepository;
    /**
     * Helper to check file types
     */
    private final FileTypeChecker fileViewerHelper;

    /**
     * Current state of lockbox
     */
    final BehaviorSubject<LockboxState> stateSubject = BehaviorSubject.createDefault(LockboxState.of(new ArrayList<>(), new ArrayList<>()));
    /**
     * Requests to reload the current path, sent on start
     */
    final PublishSubject<Object> loadTrigger = PublishSubject.create();
    /**
     * Back navigation requests
     */
    public final PublishSubject<Object> backRequests = PublishSubject.create();
    /**
     * File download requests
     */
    final PublishSubject<LockboxFile> downloadSubject = PublishSubject.create();

    /**
     * Instantiate the lockbox by delegating constructor
     * @param application The application
     * @param lockboxRepository Data source
     * @param combiner Combines the path inputs
     * @param fileViewerHelper Helper to resolve file type
     * @param computeScheduler Background scheduler for path requests
     * @param displayScheduler Main scheduler
     */
    private LockboxViewModel(
            Application application,
            LockboxManager lockboxRepository,
            PathListContract combiner,
            FileTypeChecker fileViewerHelper,
            Scheduler computeScheduler, Scheduler displayScheduler)
    {
        // Each state emitted on stateSubject feeds subtitle, files, emptyLive and hasFiles. Back
        // requests and row clicks each feed the path combiner and a handler of their own.
        super(application);

        this.lockboxRepository = lockboxRepository;
        this.fileViewerHelper = fileViewerHelper;

        LockboxViewModel model = this;

        addDisposable(stateSubject
                .map((LockboxState state) -> model.currentFolderName(state))
                .subscribe(subtitle::setValue)
        );

        // files received; refresh them
        addDisposable(stateSubject
                .map(LockboxState::getFiles)
                .subscribe(files::setValue));

        // empty files signal
        addDisposable(stateSubject
                .map((LockboxState state) -> isListEmpty(state))
                .subscribe(emptyLive::setValue));

        // emptyLive and hasFiles are always opposites for the same state.
        addDisposable(stateSubject
                .map((LockboxState state) -> hasItems(state))
                .subscribe(hasFiles::setValue));

        // back requests are checked against the current state
        addDisposable(backRequests
                .flatMap((x) -> model.currentState(x), Integer.MAX_VALUE)
                .subscribe((Consumer<LockboxState>) (state) -> model.showEmptyMessage(state)));

        // file clicks translate into file opening requests
        addDisposable(downloadSubject
                .subscribe((file) -> model.openFile(file)));

        // path changes are resolved and loaded into a new state
        addDisposable(combiner
                        .combine(stateSubject, loadTrigger, lockboxRepository
                                        .state.refreshSubject.observeOn(lockboxRepository.state.subscribeScheduler),
                                backRequests, downloadSubject)
                        .observeOn(computeScheduler).switchMapSingle((path) -> model.resolveFolderPath(path))
                .switchMap((path) -> model.loadFolder(path))
                .distinctUntilChanged()
                .retry()
                .observeOn(displayScheduler)
                .subscribe(stateSubject::onNext));
    }

    /**
     * Production wiring. The private constructor takes the combiner, the file type checker and
     * both schedulers as parameters.
     */
    public LockboxViewModel(Application application)
    {
        this(application,
                SwnDirect.getInstance().lockbox,
                new PathListCombiner(),
                new FileTypeChecker(new FileTypeMapper()),
                Schedulers.io(),
                AndroidSchedulers.mainThread());
    }

    private static Boolean isListEmpty(LockboxState state) throws Exception
    {
        return state.files.isEmpty();
    }

    private static Boolean hasItems(LockboxState state) throws Exception
    {
        return !state.files.isEmpty();
    }

    /**
     * The event itself is ignored; back handling only needs the current state.
     */
    private ObservableSource currentState(Object event) throws Exception
    {
        return this.stateSubject.take(1);
    }

    /**
     * Called for every row click, folders included. The combiner enters folders and openFile
     * ignores them, so one stream serves both.
     */
    public void requestDownload(final LockboxFile file)
    {
        this.downloadSubject.onNext(file);
    }

    /**
     * Every start of the observing lifecycle reloads the current path, so returning to the screen
     * refreshes the listing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart()
    {
        loadTrigger.onNext(CommonEvents.SIGNAL);
    }

    /**
     * A path of [docs, reports] gives "/reports"; the root gives an empty subtitle.
     */
    private String currentFolderName(LockboxState state)
    {
        List<String> pathList = state.path;
        if (pathList.isEmpty())
            return "";
        else
            return "/" + pathList.get(pathList.size() - 1);
    }

    /**
     * Despite the name, this only signals an exit, and only at the root. Deeper folders are
     * handled by the combiner's parent request, so nothing happens here.
     */
    private void showEmptyMessage(LockboxState state)
    {
        // back at the root folder leaves the screen
        if (state.path.isEmpty())
            this.backEvents.setValue(OneShotData.of(CommonEvents.SIGNAL));
    }

    /**
     * Open the received file with a viewer chosen by its file type.
     * @param lockboxFile LockboxFile selected in the list
     */
    private void openFile(LockboxFile lockboxFile)
    {
        // folders are handled by the path combiner
        if (lockboxFile.isDirectory)
            return;

        LockboxViewModel model = this;

        // On success, the stored file becomes an opening action. On failure, an error message is
        // shown, which also makes the activity finish.
        addDisposable(lockboxRepository.fileFor(lockboxFile.fullPath)
                .map((file) -> model.resolveFileIntent(lockboxFile, file))
                .subscribe((action) -> model.emitFileResult(action),
                        (t) -> model.onFileError(t)));
    }

    private Action resolveFileIntent(LockboxFile lockboxFile, File file) throws Exception
    {
        // The file id is passed to both in-app viewers as their subpath.
        final String OPEN_LOCKBOX_SUBPATH = lockboxFile.id;

        // Order matters: PDFs are checked first, then lockbox-viewable types. Anything else goes
        // to an external app.
        if (FileTypeChecker.isPdf(file))
        {
            return new PdfLauncher(file, OPEN_LOCKBOX_SUBPATH);
        }
        else if (FileTypeChecker.isLockboxViewable(file))
        {
            return new OpenLockboxFileAction(file.getAbsolutePath(), OPEN_LOCKBOX_SUBPATH);
        }
        else
        {
            Context appContext = SwnDirect.getInstance().application.getApplicationContext();
            // The external app gets a content URI, with the package name as authority.
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths.
            Uri contentProvider = FileProvider.getUriForFile(appContext, appContext.getPackageName(), file);
            return new ExternalViewerAction(contentProvider.toString(), FileUtils.getMimeType(file.getAbsolutePath()),
                    SwnDirect.getInstance().preferences);
        }
    }

    private void onFileError(Throwable t) throws Exception
    {
        this.showError(R.string.direct_LB_failure);
    }

    /**
     * Resolve the given path through the repository.
     * @param path the path of the folder to show
     */
    private Single<List<String>> resolveFolderPath(List<String> path)
    {
        return lockboxRepository.findMatchingFileIds(path);
    }

    private Observable<LockboxState> loadFolder(List<String> resolvedFolders)
    {
        LockboxViewModel model = this;
        // The new state stores resolvedFolders as its path, so the next path change starts from
        // this list rather than the one the combiner emitted.
        Observable<List<LockboxFile>> filteredFiles = lockboxRepository.listDirectory(resolvedFolders)
                .doOnError(model::onDownloadError)
                .onErrorReturn(LockboxViewModel::emptyFolderFallback);
        return filteredFiles
                .map((allFiles) -> createState(resolvedFolders, allFiles));
    }

    /**
     * Handles an error from a download, in case e.g. there isn't access for whatever reason.
     * @param t The error of the folder listing
     */
    private void onDownloadError(Throwable t) throws Exception
    {
        // Any error message also makes the activity finish, so a failed folder listing closes the
        // screen.
        this.errorMessages.postValue(OneShotData.of(this.applicationContext.getString(R.string.direct_download_fail)));
    }

    /**
     * @return an empty file list in place of the error
     */
    private static List emptyFolderFallback(Throwable t) throws Exception
    {
        return new ArrayList<LockboxFile>();
    }

    private static LockboxState createState(List path, List files) throws Exception
    {
        return LockboxState.of(path, files);
    }

    private void showError(int errorMessageId)
    {
        // The text is looked up from the application context when the error is emitted.
        this.errorMessages.setValue(OneShotData.of(this.applicationContext.getString(errorMessageId)));
    }

    private void emitFileResult(Action action)
    {
        this.fileResults.setValue(OneShotData.of(action));
    }
}
