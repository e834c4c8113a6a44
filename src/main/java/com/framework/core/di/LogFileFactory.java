/*
 * Provides the log File through LogFileUtil.logFile, plus a static helper that works without an
 * instance.
 */
package com.framework.core.di;

import com.framework.core.common.filestorage.FileStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class LogFileFactory implements Factory<File> {
  private Provider<FileStorageManager> storageProvider;

  /**
   * This constructor leaves storageProvider null, so an instance built this way can only serve the
   * static provideLogFile.
   */
  public LogFileFactory() {}

  public LogFileFactory(Provider<FileStorageManager> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public File get() {
    return provideLogFile(storageProvider.get());
  }

  public static File provideLogFile(FileStorageManager storage) {
    return Preconditions.checkNotNull(LogFileUtil.logFile(storage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
