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
}
