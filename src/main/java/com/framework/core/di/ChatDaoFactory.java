/*
 * Dagger factory that supplies a TableClearer by getting an AppDb from its provider and asking
 * DatabaseModule for it.
 */
package com.framework.core.di;

import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.TableClearer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class ChatDaoFactory implements Factory<TableClearer> {
    private final DatabaseModule module;

    private final Provider<AppDb> appDbProvider;

    public ChatDaoFactory(DatabaseModule module, Provider<AppDb> appDbProvider) {
        this.module = module;
        this.appDbProvider = appDbProvider;
    }

    @Override
    public TableClearer get() {
        // The TableClearer comes from appDb.getTableClearer(), so the one returned belongs to the
        // database the provider gave for this call.
        return Preconditions.checkNotNull(DatabaseModule.provideChatDao(appDbProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
