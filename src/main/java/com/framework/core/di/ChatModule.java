/*
 * Empty final class with no fields or methods. ChatManagerFactory, ChatRepositoryFactory and
 * SchedulerProvider take an instance and store it.
 */
package com.framework.core.di;

public final class ChatModule {
}
