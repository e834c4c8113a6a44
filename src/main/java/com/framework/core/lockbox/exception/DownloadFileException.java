/*
 * Checked exception for a failed download, naming the file id in its message.
 */
package com.framework.core.lockbox.exception;

public class DownloadFileException extends Exception {

    public DownloadFileException(String fileId) {
        super("Error downloading file with id : " + fileId);
    }
}
