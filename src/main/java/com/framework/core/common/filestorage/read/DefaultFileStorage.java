/*
 * Reads a file completely into memory, sized from File.length, and wraps I/O errors in
 * FileIOException.
 */
package com.framework.core.common.filestorage.read;

import com.framework.core.common.filestorage.FileIOException;
import com.framework.core.util.IoUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DefaultFileStorage implements FileStorage {
    @Override
    public byte[] read(File file) throws FileIOException {
        FileInputStream fis = null;
        try {
            // A missing file has length 0 and then fails at the stream constructor. A file that
            // shrinks after sizing makes readFully throw EOFException.
            byte[] content = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            new DataInputStream(fis).readFully(content);
            return content;
        } catch (IOException e) {
            throw new FileIOException(e);
        } finally {
            // The stream is handed to IoUtils.close on every path, including failure.
            IoUtils.close(fis);
        }
    }
}
