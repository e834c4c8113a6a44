/*
 * Deletes the old app folder on external storage, returning false when storage write permission is
 * missing or FileUtils.delete reports failure. It builds the same folder path that
 * AlertFilesMigration (version 0) moves files out of, and its version sorts it after that
 * migration.
 */
package com.framework.core.migration.files;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.framework.core.common.filestorage.AppStorage;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.logging.Logger;
import com.framework.core.migration.Migration;

/**
 * Migration that deletes outdated files folder on user's device.
 */
public class OldDirectoryMigration extends Migration {

    private static final String TAG = "b";
    private Context context;
    private AppStorage storage;
    private Logger logger;

    /**
     * Builds migration on top of given context and storage.
     *
     * @param context android context
     * @param storage app storage
     * @param logger  logger
     */
    public OldDirectoryMigration(Context context, AppStorage storage, Logger logger) {
        // Version 1 must be the highest version, since MigrationRunner's validation throws unless
        // the last version plus one equals 2.
        super(1);
        this.context = context;
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public final boolean migrate() {
        logger.info(TAG, "migrate");
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            logger.info(TAG, "migrate -> no permissions to work with external storage");
            return false;
        }
        // The whole result rests on FileUtils.delete; a false return leaves the migration
        // unapplied in Migration.apply.
        if (!FileUtils.delete(getOldDirectory())) {
            logger.info(TAG, "migrate -> unable to delete old app directory - " +
                    getOldDirectory());
            return false;
        }
        logger.info(TAG, "migrate -> completed successfuly");
        return true;
    }

    /**
     * Built exactly like the source folder path in AlertFilesMigration.
     */
    private static String getOldDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + "/EXAMPLEAPP";
    }
}
