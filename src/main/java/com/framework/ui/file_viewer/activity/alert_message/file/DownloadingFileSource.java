/*
 * Downloads a URL into a file at the given path on the supplied scheduler and emits that file on
 * success. The path is prepared first: missing parent directories and an empty file are created,
 * then the HTTP client writes into the file. Any status other than SUCCESS fails the Single with
 * the client's error.
 */
package com.framework.ui.file_viewer.activity.alert_message.file;

import com.framework.core.tls.http.HttpCommunicator;
import com.framework.core.tls.http.HttpResult;
import com.framework.core.serverapi.ServerApiClient;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;

public final class DownloadingFileSource implements FileSource {

    private final HttpCommunicator client;
    private final Scheduler scheduler;

    public DownloadingFileSource(final HttpCommunicator client, final Scheduler scheduler) {
        this.client = client;
        this.scheduler = scheduler;
    }

    @Override
    public Single<File> fetch(String url, String filePath) {
        // This is deferred so the file-system work and the download only start on subscription,
        // and on the scheduler.
        return Single.defer(() -> downloadToFile(filePath, url))
                .subscribeOn(scheduler);
    }

    private SingleSource downloadToFile(String filePath, String url) throws Exception {
        final File file = new File(filePath);

        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        HttpResult result = client.downloadFile(url, file, ServerApiClient.defaultHeaders(), null);
        if (result.status != HttpResult.ResultStatus.SUCCESS) {
            return Single.error(result.error);
        }

        return Single.just(file);
    }
}
