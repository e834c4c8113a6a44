/*
 * Decorator that passes content through dependencies.encrypt with the configured key, then writes
 * the result through another FileStorageCache. Because encryption runs first, a failed encrypt is
 * wrapped in FileIOException and leaves the target file untouched. The matching read side is
 * FileStorageImpl.
 */
package com.framework.core.common.filestorage.write;

import com.framework.core.common.config.CommonDependencies;
import com.framework.core.common.filestorage.FileIOException;

import java.io.File;

public final class FileStorageCacheImpl implements FileStorageCache {
    private final FileStorageCache storage;

    private final CommonDependencies dependencies;

    private final String key;

    public FileStorageCacheImpl(FileStorageCache storage, CommonDependencies dependencies, String key) {
        this.storage = storage;
        this.dependencies = dependencies;
        this.key = key;
    }

    @Override
    public void write(byte[] content, File file) throws FileIOException {
        byte[] decodedData;
        try {
            decodedData = dependencies.encrypt(key, content);
        } catch (Exception e) {
            throw new FileIOException(e);
        }
        // The encrypt output is what gets written, despite the variable name.
        storage.write(decodedData, file);
    }
}
