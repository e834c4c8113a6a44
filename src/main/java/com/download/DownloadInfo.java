package com.download;

/**
 * What is known of one download: whether it has completed (null when unknown).
 */
public final class DownloadInfo {
    public Boolean downloaded;
}
