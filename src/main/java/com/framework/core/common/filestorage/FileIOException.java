/*
 * Checked exception that carries the underlying cause of a failed file read, write or decode.
 */
package com.framework.core.common.filestorage;

public class FileIOException extends Exception {
    public FileIOException(Throwable throwable) {
        super("File I/O exception", throwable);
    }
}
