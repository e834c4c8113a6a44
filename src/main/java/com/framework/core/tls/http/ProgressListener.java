/*
 * Lets a download caller veto a transfer by its length and follow its byte progress.
 */
package com.framework.core.tls.http;

public interface ProgressListener {
    boolean shouldAccept(long length);

    void onProgress(long read, long length);
}
