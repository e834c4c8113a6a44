/*
 * Dagger factory that supplies an AbstractQueryDao from the AppDb its provider returns.
 */
package com.framework.core.di;

import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.AbstractQueryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class ChatParticipantDaoFactory implements Factory<AbstractQueryDao> {
    private final DatabaseModule module;

    private final Provider<AppDb> appDbProvider;

    public ChatParticipantDaoFactory(DatabaseModule module, Provider<AppDb> appDbProvider) {
        this.module = module;
        this.appDbProvider = appDbProvider;
    }

    @Override
    public AbstractQueryDao get() {
        // Delegates to DatabaseModule.provideChatParticipantDao, which returns
        // appDb.getContactDao(). A new AppDb from the provider therefore means a DAO tied to that
        // new database.
        return Preconditions.checkNotNull(DatabaseModule.provideChatParticipantDao(appDbProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
