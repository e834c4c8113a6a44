package com.framework.core.di;

import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.logging.DefaultLogger;
import com.framework.core.logging.FileLogWriter;
import com.framework.core.logging.FormattingLogWriter;
import com.framework.core.logging.LogDispatcher;
import com.framework.core.logging.LogFormatter;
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
    // Main and backup files share the log directory. FileLogWriter receives both, main first.
    File logFile = LogFileUtil.logFile(storage);
    File backupFile = new File(storage.getLogDir(), "Log_bak.txt");
    // The formatter wraps the file writer, so entries are formatted before they reach disk. The
    // dispatcher then fronts that chain for DefaultLogger.
    FormattingLogWriter writer = new FormattingLogWriter(new LogFormatter(), new FileLogWriter(logFile, backupFile));
    Logger result = new DefaultLogger(new LogDispatcher(writer));

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
