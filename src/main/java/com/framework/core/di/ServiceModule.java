/*
 * Empty final class with no fields or methods. CommonConfigFactory, ConfigStringFactory and the
 * two file storage wrapper factories take an instance and store it.
 */
package com.framework.core.di;

public final class ServiceModule {
}
