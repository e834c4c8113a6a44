package com.framework.core.migration;

import android.content.SharedPreferences;

import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Migrator.
 * <p>
 * Holds a validated set of migrations (each extends the Migration abstract class)
 * and stores the current migration version.
 */
public final class MigrationRunner {

    /**
     * Initial version value.
     */
    private static final int VERSION_INITIAL = -1;

    /**
     * Before Migration version value.
     */
    private static final int VERSION_BEFORE_MIGRATION = 0;

    /**
     * Set of migrations to be run.
     */
    public SortedSet<Migration> migrations;

    private ConfigRepository sessionStorage;

    /**
     * Logger.
     */
    public Logger logger;

    /**
     * Shared preferences to put current version to.
     */
    private SharedPreferences preferences;

    /**
     * Builds Migrator on top of passed migrations.
     * Also fixes current version value for the case of legacy app version.
     *
     * @param migrations     set of migrations to be executed
     * @param preferences    shared preferences to put current version
     * @param sessionStorage session storage
     * @param logger         logger
     * @throws MigrationException in case when:
     *                            <p><ul><b>passed migrations set is incomplete</b> - there is at least one missing or skipped migration
     *                            <p><b>the last migration doesn't lead to the latest version</b>
     */
    public MigrationRunner(Set<Migration> migrations,
                    SharedPreferences preferences,
                    ConfigRepository sessionStorage,
                    Logger logger) throws MigrationException {
        // Sorted by version; a later migration with a version already present is dropped.
        this.migrations = new TreeSet<>(migrations);
        this.preferences = preferences;
        this.sessionStorage = sessionStorage;
        this.logger = logger;
        logger.info("MigrationRunner", "initializeVersion");
        // -1 means no version was ever stored.
        if (getCurrentVersion() == VERSION_INITIAL) {
            // getProvisionEmail must not return null. An empty email means there was no earlier
            // provisioning, so the latest version 2 is stored and no migration is due.
            if (this.sessionStorage.getProvisionEmail().isEmpty()) {
                logger.info("MigrationRunner", "initializeVersion -> initial installation detected, " +
                        "setting the latest version = 2");
                setCurrentVersion(2);
            } else { //Looks like it is a pre-migration version
                logger.info("MigrationRunner", "initializeVersion -> pre-migration build detected");
                // Version 0 is the lowest migration version, so every migration is still due.
                setCurrentVersion(VERSION_BEFORE_MIGRATION); //Run all existing migrations
            }
        }
        // The version is already stored at this point, so it persists even when validation throws.
        validateMigrations(this.migrations);
    }

    /**
     * Validates migrations set.
     *
     * @throws MigrationException in case when:
     *                            <p><ul><b>passed migrations set is incomplete</b> - there is at least one missing or skipped migration
     *                            <p><b>the last migration doesn't lead to the latest version</b>
     */
    private void validateMigrations(SortedSet<Migration> migrations) throws MigrationException {
        logger.info("MigrationRunner", "validateMigrations");
        // An empty set passes without any version check.
        if (migrations.isEmpty()) {
            return;
        }
        // Versions must be consecutive from the first one, and the last must be 1 so that one more
        // step reaches 2. For example, {0, 1} passes, {0, 2} fails at 1, and {0} fails at the end.
        int expectedVersion = VERSION_INITIAL;
        for (Migration migration : migrations) {
            if (expectedVersion == VERSION_INITIAL) {
                expectedVersion = migration.version;
            } else {
                expectedVersion++;
                if (expectedVersion != migration.version) {
                    throw new MigrationException("Migrations set is incomplete - missing migration with version " + expectedVersion);
                }
            }
        }
        if (++expectedVersion != 2) {
            throw new MigrationException("Migrations set is incomplete - can't migrate to the latest version, " +
                    "the latest migration version is " + expectedVersion);
        }
        logger.info("MigrationRunner", "validateMigrations -> validation passed");
    }

    /**
     * Get current version number.
     *
     * @return current version number.
     */
    public int getCurrentVersion() {
        return preferences.getInt("key_version", VERSION_INITIAL);
    }

    /**
     * Set current version number.
     *
     * @param version new version number.
     */
    public void setCurrentVersion(int version) {
        logger.info("MigrationRunner", "setCurrentVersion version = " + String.valueOf(version));
        // apply() writes asynchronously, but getCurrentVersion sees the new value at once.
        preferences.edit()
                .putInt("key_version", version)
                .apply();
    }
}
