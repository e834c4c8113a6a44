/*
 * Writes a whole byte array to a file and reports failures as FileIOException.
 */
package com.framework.core.common.filestorage.write;

import com.framework.core.common.filestorage.FileIOException;

import java.io.File;

public interface FileStorageCache {
    void write(byte[] data, File file) throws FileIOException;
}
