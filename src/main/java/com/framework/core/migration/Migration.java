package com.framework.core.migration;

/**
 * Base class that represents a migration.
 * Extend this class to create a new migration.
 */
public abstract class Migration implements Comparable {

    /**
     * Version number.
     */
    public int version;

    /**
     * Set only by a successful apply; guards against running twice.
     */
    private boolean applied;

    public Migration(int version) {
        this.version = version;
    }

    /**
     * Runs the migration; a migration can be run only once.
     *
     * @return result of the given migration.
     */
    public final boolean apply() {
        if (applied) {
            throw new MigrationException("Migration has already been run before");
        }
        // A migrate() returning false leaves applied false, so a failed migration may be applied
        // again.
        applied = migrate();
        return applied;
    }

    /**
     * Migration implementation.
     * The actual migration code is placed here.
     *
     * @return true if migration is successful or doesn't require to run, false - otherwise
     */
    protected abstract boolean migrate();

    /**
     * Compare migration with another one by version.
     */
    @Override
    public int compareTo(Object another) {
        // TreeSet ordering relies on this, so two migrations with the same version count as one.
        return compareVersion((Migration) another);
    }

    private int compareVersion(Migration another) {
        return this.version - another.version;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Migration)) {
            return false;
        }
        return compareVersion((Migration) obj) == 0;
    }
}
