package com.framework.ui.file_viewer.activity.alert_message.file;

import com.framework.core.tls.http.HttpCommunicator;

import java.io.File;

import io.reactivex.Scheduler;
import io.reactivex.Single;

/**
 * The name the UI graph (ui/di AlertMessageB providers) uses for DownloadingFileSource; hands each
 * fetch on to one over the given client.
 */
public final class FileLoader implements FileSource {

    private final FileSource downloadingSource;

    public FileLoader(HttpCommunicator client, Scheduler scheduler) {
        downloadingSource = new DownloadingFileSource(client, scheduler);
    }

    @Override
    public Single<File> fetch(String url, String filePath) {
        return downloadingSource.fetch(url, filePath);
    }
}
