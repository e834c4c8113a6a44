package com.framework.core.common.filestorage;

/**
 * Only builds subdirectory paths; none of these directories are created here.
 */
public final class FileStorageManager {
    private final String name;
    public final AppStorage storage;

    public FileStorageManager(String name, AppStorage storage) {
        this.name = name;
        this.storage = storage;
    }

    public String cachePath() {
        return storage.context.getCacheDir().getAbsolutePath();
    }

    public String alertAttachmentsPath() {
        return storage.filesPath() + "/alert_attachments";
    }

    public String lockboxPath() {
        return storage.filesPath() + "/lockbox";
    }


    /**
     * Nested inside lockboxPath, so deleting the lockbox directory removes this one too.
     */
    public String lockboxRootPath() {
        return lockboxPath() + "/Root";
    }

    public String sharePath() {
        return storage.filesPath() + "/share";
    }

    public String chatPath() {
        return storage.filesPath() + "/chat";
    }

    /**
     * Sits under the internal cache directory, unlike chatPath, which is under external files.
     */
    public String cacheChatPath() {
        return cachePath() + "/chat";
    }

    public String logsPath() {
        return storage.filesPath() + "/logs";
    }

    // The names below are those the lockbox and file viewer code calls.

    public String getLockboxRoot() {
        return lockboxPath();
    }

    public String getDownloadRoot() {
        return lockboxRootPath();
    }

    public String getTempDirPath() {
        return alertAttachmentsPath();
    }

    /**
     * The app's internal files directory, where lockbox files are copied to be opened.
     */
    public String getInternalRoot() {
        return storage.context.getFilesDir().getAbsolutePath();
    }

    /**
     * The names the attachment helpers (com.galtavel.FileUtils) use: files made here to be sent
     * (camera pictures), downloaded chat attachments, and their temporary copies for viewing.
     */
    public String attachmentsDir() {
        return sharePath();
    }

    public String downloadsDir() {
        return chatPath();
    }

    public String tempDir() {
        return cacheChatPath();
    }
}
