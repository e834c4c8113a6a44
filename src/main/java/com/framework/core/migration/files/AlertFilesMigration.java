/*
 * Moves plain files out of the old app folder on external storage into the "chat" folder under the
 * app storage, leaving in place any file whose name looks like "<digits>.html". It returns false
 * when the target folder can't be ensured or storage write permission is missing, and returns true
 * when the old folder is absent. Files already present at the destination are skipped rather than
 * overwritten, and each moved file is passed to the media scanner.
 */
package com.framework.core.migration.files;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.framework.core.common.filestorage.AppStorage;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.common.media.MediaScanner;
import com.framework.core.logging.Logger;
import com.framework.core.migration.Migration;

import java.io.File;

/**
 * Migration that moves the files of the old app folder that are not alert files
 * to the chat folder of the app storage.
 */
public class AlertFilesMigration extends Migration {

    private static final String TAG = "a";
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
    public AlertFilesMigration(Context context, AppStorage storage, Logger logger) {
        // Version 0 sorts this migration before OldDirectoryMigration (version 1) in
        // MigrationRunner's TreeSet, whose validation needs consecutive versions ending at 1.
        super(0);
        this.context = context;
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public final boolean migrate() {
        logger.info(TAG, "migrate");
        // If ensureDir reports failure the method returns false, and Migration.apply then stores
        // false, so apply may be called again later.
        if (!FileUtils.ensureDir(getAlertsDirectory())) {
            logger.info(TAG, "migrate -> unable to create directory for alerts - " + getAlertsDirectory());
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            logger.info(TAG, "migrate -> no permissions to work with external storage");
            return false;
        }
        // The old folder sits directly under the external storage root; a missing folder, or a
        // plain file at that path, means nothing to move and counts as success.
        File swnDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/EXAMPLEAPP");
        if (!swnDirectory.exists() || !swnDirectory.isDirectory()) {
            logger.info(TAG, "migrate -> no files to move");
            return true;
        }

        // Subdirectories are skipped, so only top-level files are considered.
        for (File file : FileUtils.listChildren(swnDirectory)) {
            if (file.isDirectory()) {
                continue;
            }
            final String fileName = file.getName();
            logger.info(TAG, "isAlertFile fileName = " + fileName);
            // A file stays in place only when its name splits on dots into exactly two parts, the
            // second "html" and the first all digits: "123.html" stays, while "123.htm", "a1.html"
            // and "1.2.html" are moved.
            String[] fileNameParts = fileName.split("\\.");
            boolean result = false;
            if (fileNameParts.length == 2 && fileNameParts[1].equals("html") && fileNameParts[0].matches("[0-9]+")) {
                result = true;
            }
            if (result) {
                continue;
            }
            logger.info(TAG, "migrate -> found chat file to move: " + file.getAbsolutePath());
            String fileDestination = getAlertsDirectory() + "/" + file.getName();
            File fileTo = new File(fileDestination);
            // An existing destination file is left untouched and the source stays in the old
            // folder.
            if (fileTo.exists()) {
                logger.info(TAG, "migrate -> skipping - file already exists " + fileDestination);
                continue;
            }
            logger.info(TAG, "migrate -> moving from " + file.getAbsolutePath() + " to " + fileDestination);
            // renameTo reports failure by returning false rather than throwing, and a failed move
            // does not change the true result of the migration.
            boolean moved = file.renameTo(fileTo);
            if (moved) {
                // Only successfully moved files are scanned, at their new path.
                MediaScanner.scanFile(fileDestination);
            }
            if (!moved) {
                logger.info(TAG, "migrate -> failed to move file");
            }
            logger.info(TAG, "migrate -> file successfuly moved");
        }

        logger.info(TAG, "migrate -> completed successfuly");
        return true;
    }

    /**
     * The destination is the "chat" subfolder of the storage's files path.
     */
    private String getAlertsDirectory() {
        return storage.filesPath() + "/chat";
    }
}
