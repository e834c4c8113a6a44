/*
 * Decorator that reads through another FileStorage, then passes the bytes to dependencies.decrypt
 * with the configured key. Exceptions thrown by the inner read propagate unchanged. Exceptions
 * thrown by decrypt are wrapped in FileIOException. Pairs with FileStorageCacheImpl on the write
 * side when both use the same key.
 */
package com.framework.core.common.filestorage.read;

import com.framework.core.common.config.CommonDependencies;
import com.framework.core.common.filestorage.FileIOException;

import java.io.File;

public final class FileStorageImpl implements FileStorage {

    private final FileStorage storage;

    private final CommonDependencies dependencies;

    private final String key;

    public FileStorageImpl(FileStorage storage, CommonDependencies dependencies, String key) {
        this.storage = storage;
        this.dependencies = dependencies;
        this.key = key;
    }

    @Override
    public byte[] read(File file) throws FileIOException {
        byte[] encodedData = storage.read(file);
        try {
            return dependencies.decrypt(key, encodedData);
        } catch (Exception e) {
            throw new FileIOException(e);
        }
    }
}
