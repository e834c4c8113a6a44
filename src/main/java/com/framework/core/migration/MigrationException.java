package com.framework.core.migration;

/**
 * Indicates an error occurring during migration.
 */
public class MigrationException extends RuntimeException {

    /**
     * Unchecked, so callers such as MigrationRunner's constructor need not declare it.
     */
    public MigrationException(String message) {
        super(message);
    }
}
