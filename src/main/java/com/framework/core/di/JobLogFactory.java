package com.framework.core.di;

import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.logging.FileLogger;
import com.framework.core.logging.LevelFilterLogger;
import com.framework.core.logging.NullSafeLogger;
import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class JobLogFactory implements Factory<Logger> {
  private final LogFileUtil module;

  private final Provider<FileStorageManager> storageProvider;

  public JobLogFactory(LogFileUtil module, Provider<FileStorageManager> storageProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
  }

  @Override
  public Logger get() {
    FileStorageManager storage = storageProvider.get();
    // Main and backup files share the log directory. FileLogger receives both, main first.
    File logFile = LogFileUtil.logFile(storage);
    File backupFile = new File(storage.logsPath(), "Log_bak.txt");
    // FileLogger formats each entry and writes it to disk; the wrappers drop null messages and
    // filter by level.
    Logger result = new LevelFilterLogger(new NullSafeLogger(new FileLogger(logFile, backupFile)));

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
