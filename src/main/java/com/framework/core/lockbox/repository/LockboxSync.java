/*
 * Coordinates LockBox sync between the downloader, the local file store and the database index.
 * downloadFiles fetches each id, checks the size limit, writes the file, records it and publishes
 * the id on the downloaded stream. deleteNeedlessFiles removes files by id from disk and from the
 * index, then publishes the removed ids. The constructor merges those two streams into
 * refreshSubject, and each observe method delivers on the scheduler passed in.
 */
package com.framework.core.lockbox.repository;

import com.framework.core.common.CommonEvents;
import com.framework.core.lockbox.exception.DownloadFileException;
import com.framework.core.lockbox.model.LockboxFile;
import com.framework.core.lockbox.model.LockboxFileContent;
import com.framework.core.logging.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

import java.util.List;

/**
 * Sync with LockBox load. Will:
 * Download files to the lockbox directory and associate file paths with file tokens
 * Also publishes ids of downloaded and removed files
 */
public class LockboxSync {
	
	private static final String TAG = "c";
	
	public final LockboxRepository repository;
	public final FileSystemLockboxRepository localRepository;
	private final LockboxFileDownloader downloader;
	/**
	 * Serialized subjects allow onNext calls from different threads without breaking the stream.
	 */
	public final Subject<Object> refreshSubject = io.reactivex.subjects.PublishSubject.create().toSerialized();
	public final Subject<List<String>> fileIdsSubject = io.reactivex.subjects.PublishSubject.<List<String>>create().toSerialized();
	private final Subject<String> downloadedSubject = io.reactivex.subjects.PublishSubject.<String>create().toSerialized();
	private final Subject<String> oversizedSubject = io.reactivex.subjects.PublishSubject.<String>create().toSerialized();
	private final String idPrefix;
	private final Logger logger;
	public final Scheduler subscribeScheduler;
	
	public LockboxSync(FileSystemLockboxRepository localRepository, LockboxRepository repository, LockboxFileDownloader downloader, String idPrefix, Logger logger, Scheduler networkScheduler) {
		this.localRepository = localRepository;
		this.repository = repository;
		this.downloader = downloader;
		this.idPrefix = idPrefix;
		this.logger = logger;
		this.subscribeScheduler = networkScheduler;
		
		// Each list of removed ids and each downloaded id is mapped through CommonEvents.publish,
		// and the merged stream forwards one emission per event to refreshSubject.
		Observable<Object> newOrUpdatedEvents = observeFileIds().map((Function<List<String>, Object>) CommonEvents::publish);
		Observable<Object> downloadEvents = observeDownloaded().map((Function<String, Object>) CommonEvents::publish);
		Observable<Object> refreshEvents = newOrUpdatedEvents.mergeWith(downloadEvents);
		refreshEvents.subscribe((Consumer<Object>) refreshSubject::onNext);
	}
	
	public final Observable<List<String>> observeFileIds() {
		return fileIdsSubject.observeOn(subscribeScheduler);
	}
	
	public final Observable<String> observeDownloaded() {
		return downloadedSubject.observeOn(subscribeScheduler);
	}
	
	public final Observable<String> observeOversized() {
		return oversizedSubject.observeOn(subscribeScheduler);
	}
	
	/**
	 * Matches files by path and returns file with id containing path
	 */
	public final LockboxFile findMatchingFile(List<LockboxFile> localFiles, LockboxFile fullPathFile) {
		for (LockboxFile localFile : localFiles) {
			String localFilePath = stripPrefix(localFile.fullPath);
			String providedFilePath = stripPrefix(fullPathFile.fullPath);
			// Paths are compared after stripPrefix, and the first local file whose stripped path
			// matches wins; null means no match.
			if (localFilePath.equals(providedFilePath)) {
				return localFile;
			}
		}
		return null;
	}
	
	private String stripPrefix(String fullPath) {
		int from = fullPath.indexOf(idPrefix);
		if (from == -1) {
			return fullPath;
		} else {
			// Everything up to and including the first occurrence of idPrefix is dropped, so
			// prefix abc and /Root/abc/x.pdf give /x.pdf; a path without it is returned unchanged.
			return fullPath.substring(from + idPrefix.length());
		}
	}
	
	public final void downloadFiles(List<String> ids) {
		logger.info(TAG, "downloadFiles ids = " + ids);
		for (String id : ids) {
			try {
				LockboxFileContent downloaded = downloader.downloadFile(id);
				int size = downloaded.content.length;
				boolean hasSpace = localRepository.hasSpaceFor(size);
				if (!hasSpace) {
					oversizedSubject.onNext(id);
					// The size check runs after the download. At the first file that does not fit,
					// its id is published as oversized and the method returns, so later ids are
					// not attempted.
					return;
				}
				boolean saved = localRepository.saveFile(downloaded);
				repository.addFile(downloaded);
				if (saved) {
					downloadedSubject.onNext(id);
				}
			} catch (DownloadFileException e) {
				logger.error(getClass().getSimpleName(), "Error loading lockbox file with id " + id, e);
			}
		}
	}
	
	public final void deleteNeedlessFiles(List<String> ids) {
		logger.info(TAG, "deleteNeedlessFiles ids = " + ids);
		if (ids.isEmpty()) {
			return;
		}
		// Paths are looked up before removeFiles deletes the rows, because after that the ids
		// would no longer lead to any path.
		List<String> pathsToDelete = repository.getUnusedPaths(ids);
		localRepository.deleteFilesAtPaths(pathsToDelete);
		repository.removeFiles(ids);
		fileIdsSubject.onNext(ids);
	}
}
