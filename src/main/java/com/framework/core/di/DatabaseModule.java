/*
 * Holds the static provider methods that build the encrypted Room database, its migration chain,
 * two DAOs and a single-thread scheduler. The factory classes call these methods. A database comes
 * from provideDatabase, which takes the array from provideMigrations and builds it through
 * buildRoomDatabase. The DAO methods then read from whichever AppDb they are given.
 */
package com.framework.core.di;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.galtavel.XorDecoder;
import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.chat.TableClearer;
import com.framework.core.db.room.migrations.Migration10To11;
import com.framework.core.db.room.migrations.Migration3To4;
import com.framework.core.db.room.migrations.Migration4To5;
import com.framework.core.db.room.migrations.Migration5To6;
import com.framework.core.db.room.migrations.Migration6To7;
import com.framework.core.db.room.migrations.Migration7To8;
import com.framework.core.db.room.migrations.Migration8To9;
import com.framework.core.db.room.migrations.Migration9To10;
import com.framework.core.db.sqlcipher.HelperFactory;
import com.framework.core.logging.Logger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The Dagger module we will use to add database dependencies
 */
public final class DatabaseModule {

    /**
     * The AppDb class object that Room needs in order to find the generated database
     * implementation.
     */
    private static final Class<AppDb> appDbClass = AppDb.class;

    /**
     * Each call creates a new single-thread executor, so every Scheduler returned has its own
     * thread, and work sent to one Scheduler runs one task at a time in order.
     */
    static Scheduler provideIoScheduler() {
        return Schedulers.from(Executors.newSingleThreadExecutor());
    }

    /**
     * The decoded password is passed on as a char array and becomes the key for the encrypted
     * helper. The database file is named swndirect.db.
     */
    static AppDb provideDatabase(Context context, Migration[] migrations) {
        String password = XorDecoder.decode("JRo7so9aJssMT9RkRHvcTLM8MU3sUx9o");
        return buildRoomDatabase(context, appDbClass, password.toCharArray(), migrations, "swndirect.db");
    }

    /**
     * Covers each step from version 3 up to 11; Room matches migrations by their start and end
     * versions. Only Migration10To11 needs the Logger.
     */
    static Migration[] provideMigrations(Logger settings) {
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new Migration3To4());
        migrations.add(new Migration4To5());
        migrations.add(new Migration5To6());
        migrations.add(new Migration6To7());
        migrations.add(new Migration7To8());
        migrations.add(new Migration8To9());
        migrations.add(new Migration9To10());
        migrations.add(new Migration10To11(settings));
        // Passing a correctly sized array lets toArray fill it directly instead of allocating a
        // new one.
        return migrations.toArray(new Migration[migrations.size()]);
    }

    /**
     * Despite the method name, this returns the database's TableClearer.
     */
    static TableClearer provideChatDao(AppDb appDb) {
        return appDb.getTableClearer();
    }

    /**
     * Despite the method name, this returns the database's contact DAO, typed as AbstractQueryDao.
     */
    static AbstractQueryDao provideChatParticipantDao(AppDb appDb) {
        return appDb.getContactDao();
    }

    // region Helpers
    private static <T extends RoomDatabase> T buildRoomDatabase(
            Context context,
            Class<T> dbClass,
            char[] password,
            Migration[] migrations,
            String dbName
    ) {

        // Names that are empty or only whitespace, such as "   ", are rejected before Room is
        // touched.
        if (dbName.trim().length() == 0) {
            throw new IllegalArgumentException(
                    "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
        }

        RoomDatabase.Builder<T> builder = androidx.room.Room.databaseBuilder(context, dbClass, dbName)
                .addMigrations(migrations);

        // Without this, Room throws IllegalStateException when a query runs on the main thread.
        builder.allowMainThreadQueries();
        // Encrypted open helper keyed with the decoded password
        builder.openHelperFactory(new HelperFactory(password));
        // If no chain of migrations reaches the target version, Room drops and recreates all
        // tables instead of throwing, and the stored data is lost. For example, a file at version
        // 2 has no migration that starts at 2, so it would be wiped.
        builder.fallbackToDestructiveMigration();

        // Room opens the file lazily, so decryption and any migrations run on first access, not
        // here.
        T appDb = builder.build();

        return appDb;
    }
    // endregion Helpers


}
