/*
 * Empty final class with no fields or methods. Several file storage factories take an instance and
 * store it.
 */
package com.framework.core.di;

public final class FileStorageModule {
}
