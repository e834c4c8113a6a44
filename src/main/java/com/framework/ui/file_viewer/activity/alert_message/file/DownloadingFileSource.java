package com.framework.ui.file_viewer.activity.alert_message.file;

import com.framework.core.tls.http.HttpCommunicator;
import com.framework.core.tls.http.HttpResult;
import com.framework.core.serverapi.ServerApiClient;

import io.reactivex.u;
import io.reactivex.v;
import io.reactivex.z;

import java.io.File;

public final class DownloadingFileSource implements FileSource {

    private final HttpCommunicator client;
    private final u scheduler;

    public DownloadingFileSource(final HttpCommunicator client, final u scheduler) {
        this.client = client;
        this.scheduler = scheduler;
    }

    @Override
    public v<File> fetch(String url, String filePath) {
        return v.a(() -> downloadToFile(filePath, url))
                .b(scheduler);
    }

    /**
     * Creates parent directories and an empty file before downloading, so the client writes into
     * an existing file. Any status other than SUCCESS fails with the client's error.
     */
    private z downloadToFile(String filePath, String url) throws Exception {
        final File file = new File(filePath);

        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        HttpResult result = client.downloadFile(url, file, ServerApiClient.defaultHeaders(), null);
        if (result.status != HttpResult.ResultStatus.SUCCESS) {
            return v.a(result.error);
        }

        return v.a(file);
    }
}
