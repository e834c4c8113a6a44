/*
 * Keeps the device's lockbox files in step with direct-assets data and SIP commands. The
 * constructor sets up every stream at once. Each direct-assets update runs handleDirectAssets,
 * which stores the download and status URLs, deletes the ids chosen by
 * LockboxFileFilter.getDeletePendingIds, and then downloads the wanted ids. Download, delete and
 * wipe messages act on the shared LockboxSync held in state. The sync's deleted, downloaded and
 * oversized streams are passed on to the EventNotifier. Callers can browse downloaded folders with
 * listDirectory, trim a path list to the longest leading part the repository's hasPath accepts
 * with findMatchingFileIds, and copy a file out with fileFor.
 */
package com.framework.core.lockbox;

import com.framework.core.common.CommonEvents;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.directassets.DirectAssetsData;
import com.framework.core.directassets.DirectAssetsLoader;
import com.framework.core.geo.GeoManager;
import com.framework.core.lockbox.eventlogger.EventNotifier;
import com.framework.core.lockbox.filter.LockboxFileFilter;
import com.framework.core.lockbox.model.LockboxFile;
import com.framework.core.lockbox.repository.FileSystemLockboxRepository;
import com.framework.core.lockbox.repository.LockboxRepository;
import com.framework.core.lockbox.repository.LockboxSync;
import com.framework.core.lockbox.sorting.FileDirectoryComparator;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip.message.empty.EmptyMessage;
import com.framework.core.sip.message.empty.LockboxDeleteMessage;
import com.framework.core.sip.message.empty.LockboxDownloadMessage;
import com.framework.core.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

public class LockboxManager {
    /**
     * Log tag passed to every logger call in this class.
     */
    private static final String TAG = "a";
    private final EventNotifier eventLogger;
    /**
     * Shared sync object; the reads, deletes and downloads here go through it or its repository
     * and localRepository fields.
     */
    public final LockboxSync state;
    private final GeoManager locationProvider;
    private final ConfigRepository preferences;
    private final LockboxFileFilter fileIdCollector;
    private final Logger logger;

    public LockboxManager(SipMessageController sipMessageController,
                          EventNotifier eventNotifier,
                          LockboxSync lockboxSync,
                          DirectAssetsLoader directAssetsLoader,
                          ConfigRepository preferences,
                          LockboxValidator validator,
                          GeoManager locationProvider,
                          LockboxFileFilter fileIdCollector,
                          Logger logger) {
        eventLogger = eventNotifier;
        state = lockboxSync;
        this.locationProvider = locationProvider;
        this.preferences = preferences;
        this.fileIdCollector = fileIdCollector;
        this.logger = logger;

        // handle direct assets urls and ids requests
        directAssetsLoader.assetsSubject
                .hide()
                .observeOn(Schedulers.io())
                .flatMap(assets -> handleDirectAssets(assets), Integer.MAX_VALUE)
                .doOnError((Consumer<Throwable>) error -> logDirectAssetsError(logger, error))
                .retry(Functions.alwaysTrue())
                .subscribe(Functions.emptyConsumer());

        // Each of the three sync streams below is passed straight to a notifier method; retry
        // subscribes again after any error, so forwarding keeps going.
        lockboxSync.observeFileIds()
                .retry(Functions.alwaysTrue())
                .subscribe((Consumer<List<String>>) eventNotifier::notifyDeleted);

        lockboxSync.observeDownloaded()
                .retry(Functions.alwaysTrue())
                .subscribe((Consumer<String>) eventNotifier::notifyRetrieved);

        lockboxSync.observeOversized()
                .retry(Functions.alwaysTrue())
                .subscribe((Consumer<String>) eventNotifier::notifyNoFreeSpace);

        // Download and delete messages must first pass the validator, so messages with null or
        // empty token lists are dropped before any work. The rest are handled on the io scheduler
        // and subscribed again after a logged error, as the assets stream is.
        sipMessageController.messagesOfType(LockboxDownloadMessage.class)
                .observeOn(Schedulers.io())
                .filter((Predicate<LockboxDownloadMessage>) validator::isDownloadMessageValid)
                .flatMap(msg -> handleDownloadMessage((LockboxDownloadMessage) msg), Integer.MAX_VALUE)
                .doOnError((Consumer<Throwable>) error -> logChatQueryError(logger, error))
                .retry(Functions.alwaysTrue())
                .subscribe();

        sipMessageController.messagesOfType(LockboxDeleteMessage.class)
                .observeOn(Schedulers.io())
                .filter((Predicate<LockboxDeleteMessage>) validator::isDeleteMessageValid)
                .flatMap(msg -> handleDeleteMessage((LockboxDeleteMessage) msg), Integer.MAX_VALUE)
                .doOnError((Consumer<Throwable>) error -> logChatDeleteError(logger, error))
                .retry(Functions.alwaysTrue())
                .subscribe();

        // Wipe messages have no validator step; every one that arrives clears the lockbox.
        sipMessageController.messagesOfType(EmptyMessage.class)
                .observeOn(Schedulers.io())
                .flatMap(msg -> handleWipeMessage((EmptyMessage) msg), Integer.MAX_VALUE)
                .doOnError((Consumer<Throwable>) error -> logChatWipeError(logger, error))
                .retry(Functions.alwaysTrue())
                .subscribe();

    }

    private static void logDirectAssetsError(Logger logger, Throwable error) throws Exception {
        logger.error(TAG, "Error handle direct assets", error);
    }

    /**
     * The three message-stream loggers record only the error message at info level, while
     * logDirectAssetsError logs the full throwable at error level.
     */
    private static void logChatQueryError(Logger logger, Throwable error) throws Exception {
        logger.info(TAG, "chat query message - error " + error.getMessage());
    }

    private static void logChatDeleteError(Logger logger, Throwable error) throws Exception {
        logger.info(TAG, "chat delete message - error " + error.getMessage());
    }

    private static void logChatWipeError(Logger logger, Throwable error) throws Exception {
        logger.info(TAG, "chat wipe message - error " + error.getMessage());
    }

    /**
     * Maps every value of state.observeOversized() through CommonEvents.toEvent; the constructor
     * also feeds the same stream into notifyNoFreeSpace.
     */
    public final Observable<Object> observeDeletedTokens() {
        return state.observeOversized()
                .map((Function<String, Object>) CommonEvents::toEvent);
    }

    /**
     * Passes the string straight to notifyViewed and stores nothing here.
     */
    public final void recordEvent(String str) {
        this.eventLogger.notifyViewed(str);
    }

    /**
     * defer holds back downloadFiles until flatMap subscribes on the io thread. An exception from
     * downloadFiles becomes an error on the returned stream instead of escaping this method.
     */
    private Observable<Object> handleDownloadMessage(LockboxDownloadMessage lockboxDownloadMessage) {
        this.logger.info(TAG, "handleDownloadLockboxMessage");
        return Observable.defer(
                (Callable<ObservableSource<? extends Object>>) () -> downloadLockbox(lockboxDownloadMessage));
    }

    /**
     * Emits the single CommonEvents.INSTANCE, so the constructor's flatMap has one item per
     * message.
     */
    private ObservableSource downloadLockbox(LockboxDownloadMessage lockboxDownloadMessage) throws Exception {
        this.state.downloadFiles(lockboxDownloadMessage.tokens);
        return Observable.just(CommonEvents.INSTANCE);
    }

    private Observable<Object> handleDeleteMessage(LockboxDeleteMessage lockboxDeleteMessage) {
        this.logger.info(TAG, "handleDeleteLockboxMessage");
        return Observable.defer(
                (Callable<ObservableSource<? extends Object>>) () -> deleteLockbox(lockboxDeleteMessage));
    }

    /**
     * Passes the message tokens to deleteNeedlessFiles, the same call the direct-assets path uses
     * for ids marked for deletion.
     */
    private ObservableSource deleteLockbox(LockboxDeleteMessage lockboxDeleteMessage) throws Exception {
        this.state.deleteNeedlessFiles(lockboxDeleteMessage.tokens);
        return Observable.just(CommonEvents.INSTANCE);
    }

    private ObservableSource handleWipeMessage(EmptyMessage emptyMessage) throws Exception {
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> wipeLockboxes()));
    }

    /**
     * First clears lockbox messages from locationProvider, then deletes the whole download
     * directory, then removes every repository row. The ids are read before deleteAllFiles so they
     * can still be published on fileIdsSubject.
     */
    private ObservableSource wipeLockboxes() throws Exception {
        this.locationProvider.removeLockboxMessages();
        LockboxSync lockboxSync = this.state;
        FileUtils.deleteDirectory(lockboxSync.localRepository.getDownloadDir());
        LockboxRepository repository = lockboxSync.repository;
        List<String> deletedIds = repository.dao.getAllIds();
        repository.dao.deleteAllFiles();
        lockboxSync.fileIdsSubject.onNext(deletedIds);
        return Observable.just(CommonEvents.INSTANCE);
    }

    /**
     * Runs three stages in order: store the URLs, delete the ids marked for removal, then
     * download. Each stage emits exactly one item, so each flatMap starts the next stage once and
     * only after the one before has finished. An exception in any stage errors the whole chain,
     * and the later stages do not run.
     */
    private Observable<Object> handleDirectAssets(DirectAssetsData directAssetsData) {
        this.logger.info(TAG, "handleDirectAssets + " + directAssetsData.fileStatuses);
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> updateDownloadUrls(directAssetsData)))
                .flatMap(o -> handleNeedlessFilesRequest(directAssetsData, o), Integer.MAX_VALUE)
                .flatMap(o -> downloadDesiredFiles(directAssetsData, o), Integer.MAX_VALUE);
    }

    /**
     * Collects the ids of repository files whose copy exists at getLockboxDir() joined to the
     * file's fullPath as plain strings. This disk check runs as soon as the stage runs. The
     * resulting list goes to the filter's getIdsToDownload and getIdsToRetrieve.
     */
    private ObservableSource downloadDesiredFiles(DirectAssetsData directAssetsData, Object o) throws Exception {
        LockboxSync lockboxSync = this.state;
        List<String> downloadedIds = new ArrayList<>();
        for (LockboxFile file : lockboxSync.repository.listFiles()) {
            FileSystemLockboxRepository localRepository = lockboxSync.localRepository;
            String path = file.fullPath;
            if (new File(localRepository.getLockboxDir() + path).exists()) {
                downloadedIds.add(file.id);
            }
        }
        this.logger.info(TAG, "downloadDesiredFiles");
        return Observable.defer(
                (Callable) ((Callable<ObservableSource>) () -> downloadFiles(directAssetsData, downloadedIds)));
    }

    /**
     * A null URL is stored as an empty string, so both keys are written on every update, and a URL
     * missing from the data replaces the old one.
     */
    private ObservableSource updateDownloadUrls(DirectAssetsData directAssetsData) throws Exception {
        this.preferences.setString("lockbox_download_url", directAssetsData.lockboxDownloadUrl != null
                ? directAssetsData.lockboxDownloadUrl
                : "");
        this.preferences.setString("lockbox_notification_url", directAssetsData.lockboxStatusUrl != null
                ? directAssetsData.lockboxStatusUrl
                : "");
        return Observable.just(CommonEvents.INSTANCE);
    }

    private ObservableSource handleNeedlessFilesRequest(DirectAssetsData directAssetsData, Object o) throws Exception {
        logger.info(TAG, "deleteNeedlessFiles");
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> removeNeedlessFiles(directAssetsData)));
    }

    private ObservableSource removeNeedlessFiles(DirectAssetsData directAssetsData) throws Exception {
        List<String> needlessFilesIds = LockboxFileFilter.getDeletePendingIds(directAssetsData);
        this.logger.info(TAG, "needless files ids = " + needlessFilesIds);
        this.state.deleteNeedlessFiles(needlessFilesIds);
        return Observable.just(CommonEvents.INSTANCE);
    }

    /**
     * Merges three id lists in order (to download, available, to retrieve). The LinkedHashSet
     * drops repeats and keeps each id at its first position, so [a, b] + [b, c] + [a] becomes [a,
     * b, c].
     */
    private ObservableSource downloadFiles(DirectAssetsData directAssetsData, List list) throws Exception {
        LockboxFileFilter collector = this.fileIdCollector;
        List arrayList = new ArrayList();
        arrayList.addAll(collector.getIdsToDownload(directAssetsData, list));
        arrayList.addAll(LockboxFileFilter.getAvailableIds(directAssetsData));
        arrayList.addAll(collector.getIdsToRetrieve(directAssetsData, list));
        List arrayList2 = new ArrayList(new LinkedHashSet(arrayList));
        this.logger.info(TAG, "files ids for downloading = " + arrayList2);
        this.state.downloadFiles(arrayList2);
        return Observable.just(CommonEvents.INSTANCE);
    }

    /**
     * fromCallable runs queryMatchingIds when the Single is subscribed, on whatever scheduler the
     * caller subscribes on.
     */
    public final Single<List<String>> findMatchingFileIds(List<String> list) {
        return Single.fromCallable(() -> queryMatchingIds(list));
    }

    /**
     * Works on a copy, so the caller's list is left unchanged. It shortens the copy from the end
     * until hasPath accepts the remaining segments: for [x, y, z] it tries [x, y, z], then [x, y],
     * then [x]. If none match, or the input is empty, it returns an empty list.
     */
    private List queryMatchingIds(List list) throws Exception {
        ArrayList arrayList = new ArrayList(list);
        while (CollectionUtils.isNotEmpty(arrayList)) {
            if (this.state.repository.dao.hasPath(LockboxRepository.toRootPath(arrayList) + "%")) {
                return arrayList;
            }
            CollectionUtils.removeLast(arrayList);
        }
        return arrayList;
    }

    /**
     * Finds the folder by appending each segment to the download directory, so [docs, reports]
     * gives the download directory's docs/reports. It then lists that folder, sorts it with
     * FileDirectoryComparator and wraps each entry with an empty id.
     */
    private ObservableSource scanDirectory(List list) throws Exception {
        List<LockboxFile> result = new ArrayList<>();
        LockboxSync lockboxSync = this.state;
        FileSystemLockboxRepository filesystemRepository = lockboxSync.localRepository;
        File downloadDir = new File(filesystemRepository.getDownloadDir());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            downloadDir = new File(downloadDir, (String) it.next());
        }

        List<File> files = FileUtils.listFiles(downloadDir);
        Collections.sort(files, new FileDirectoryComparator());
        List<LockboxFile> downloadedFiles = new ArrayList<>();
        for (File file : files) {
            downloadedFiles.add(new LockboxFile(file.getPath(), file.getName(), "", file.isDirectory()));
        }

        // Directories are kept as they are. A file is kept only when findMatchingFile pairs it
        // with a repository entry, and it then takes that entry's id, so files the repository does
        // not know are left out.
        List<LockboxFile> availableFiles = lockboxSync.repository.listFiles();
        Iterator itf = downloadedFiles.iterator();
        while (itf.hasNext()) {
            LockboxFile file = (LockboxFile) itf.next();
            if (file.isDirectory) {
                result.add(file);
                continue;
            }
            LockboxFile fileModel = lockboxSync.findMatchingFile(availableFiles, file);
            if (fileModel != null) {
                result.add(new LockboxFile(file.fullPath, file.name, fileModel.id, file.isDirectory));
            }
        }
        return Observable.just(result);
    }

    /**
     * defer runs the disk scan on subscription, on the subscriber's scheduler, and turns
     * exceptions into stream errors.
     */
    public final Observable<List<LockboxFile>> listDirectory(List<String> list) {
        return Observable.defer(
                (Callable<ObservableSource<? extends List<LockboxFile>>>) () -> scanDirectory(list));
    }

    private ObservableSource resolveFile(String str) throws Exception {
        return Observable.just(this.state.localRepository.copyToInternalStorage(str));
    }

    /**
     * copyToInternalStorage runs only when the returned stream is subscribed, and runs again for
     * each new subscription.
     */
    public final Observable<File> fileFor(String str) {
        return Observable.defer((Callable<ObservableSource<? extends File>>) () -> resolveFile(str));

    }
}
