package com.framework.ui.file_viewer.activity.alert_message.file;

import java.io.File;

import io.reactivex.Single;

/**
 * The name the UI graph (ui/di AlertMessageB providers) uses for LocalFirstFileSource; hands each
 * fetch on to one over the given source.
 */
public final class DefaultFileSource implements FileSource {

    private final FileSource localFirstSource;

    public DefaultFileSource(FileSource delegate) {
        localFirstSource = new LocalFirstFileSource(delegate);
    }

    @Override
    public Single<File> fetch(String url, String filePath) {
        return localFirstSource.fetch(url, filePath);
    }
}
