/*
 * Serves a file from its path when it already exists and downloads through the delegate only when
 * it does not. The existence check is deferred, so it runs again on each subscription and sees
 * files written after the Single was built.
 */
package com.framework.ui.file_viewer.activity.alert_message.file;

import com.framework.core.common.filestorage.FileUtils;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;

public final class LocalFirstFileSource implements FileSource {

    private final FileSource delegate;

    public LocalFirstFileSource(final FileSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public Single<File> fetch(String url, String filePath) {
        return Single.defer(() -> resolve(filePath, url));
    }

    private SingleSource resolve(String filePath, String url) throws Exception {
        if (FileUtils.exists(filePath)) {
            return Single.just(new File(filePath));
        } else {
            return delegate.fetch(url, filePath);
        }
    }
}
