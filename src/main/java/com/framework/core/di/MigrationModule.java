/*
 * Carries no state or methods; the migration factories just receive an instance of it.
 */
package com.framework.core.di;

public final class MigrationModule {
}
