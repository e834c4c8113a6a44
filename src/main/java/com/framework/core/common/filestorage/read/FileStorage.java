/*
 * Reads a whole file into a byte array and reports failures as FileIOException.
 */
package com.framework.core.common.filestorage.read;

import com.framework.core.common.filestorage.FileIOException;

import java.io.File;

public interface FileStorage {
    byte[] read(File file) throws FileIOException;
}
