/*
 * Defines how a local file is obtained for a URL, stored at the given path.
 */
package com.framework.ui.file_viewer.activity.alert_message.file;

import io.reactivex.Single;

import java.io.File;

public interface FileSource {
    Single<File> fetch(final String url, final String path);
}
