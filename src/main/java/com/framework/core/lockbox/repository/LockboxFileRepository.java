/*
 * Adds no behaviour of its own: the one constructor passes the file-system repository, remote
 * repository, downloader, id prefix, logger and network scheduler straight to LockboxSync, in that
 * order.
 */
package com.framework.core.lockbox.repository;

import com.framework.core.logging.Logger;

import io.reactivex.Scheduler;

/**
 * The name the core graph (LockboxRepoFactory) builds LockboxSync under.
 */
public final class LockboxFileRepository extends LockboxSync {
    public LockboxFileRepository(FileSystemLockboxRepository localRepository, LockboxRepository repository,
                                 LockboxFileDownloader downloader, String idPrefix, Logger logger,
                                 Scheduler networkScheduler) {
        super(localRepository, repository, downloader, idPrefix, logger, networkScheduler);
    }
}
