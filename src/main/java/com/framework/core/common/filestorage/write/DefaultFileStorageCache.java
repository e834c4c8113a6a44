/*
 * Writes a byte array to a file, creating the file or replacing its contents. A missing parent
 * directory surfaces as FileIOException.
 */
package com.framework.core.common.filestorage.write;

import com.framework.core.common.filestorage.FileIOException;
import com.framework.core.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DefaultFileStorageCache implements FileStorageCache {
    @Override
    public void write(byte[] data, File file) throws FileIOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (IOException e) {
            throw new FileIOException(e);
        } finally {
            // The stream is handed to IoUtils.close whether or not the write succeeded.
            IoUtils.close(fos);
        }
    }
}
