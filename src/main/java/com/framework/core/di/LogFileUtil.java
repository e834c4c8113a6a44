package com.framework.core.di;

import com.framework.core.common.filestorage.FileStorageManager;

import java.io.File;

public final class LogFileUtil {
  /**
   * The log file is Log.txt inside logsPath(); JobLogFactory puts its backup beside it as
   * Log_bak.txt.
   */
  static File logFile(FileStorageManager storage) {
    return new File(storage.logsPath(), "Log.txt");
  }
}
