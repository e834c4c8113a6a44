/*
 * Builds an AlertRepository from a DAO, an RxJava scheduler, two mappers and a logger, each
 * fetched from a provider set at construction. Every get() pulls all five providers once and
 * constructs a new repository, so this factory caches nothing. The AlertTypeMapper can come from
 * ConfigFactory, which itself makes a new mapper per call.
 */
package com.framework.core.di;

import com.framework.core.alert2.AlertMapper;
import com.framework.core.alert2.AlertRepository;
import com.framework.core.alert2.AlertTypeMapper;
import com.framework.core.db.room.chat.AlertDao;
import com.framework.core.logging.Logger;

public final class RepositoryFactory implements dagger.internal.Factory<AlertRepository> {
    private final CommonModule module;
    private final javax.inject.Provider<AlertDao> dbProvider;
    /**
     * This is typed only as Scheduler. IoSchedulerFactory and MainSchedulerFactory both produce
     * that type, so which one arrives is fixed where this factory is wired.
     */
    private final javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider;
    private final javax.inject.Provider<AlertMapper> settingsProvider;
    private final javax.inject.Provider<AlertTypeMapper> prefsProvider;
    private final javax.inject.Provider<Logger> clientProvider;

    public RepositoryFactory(CommonModule module, javax.inject.Provider<AlertDao> dbProvider, javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider, javax.inject.Provider<AlertMapper> settingsProvider, javax.inject.Provider<AlertTypeMapper> prefsProvider, javax.inject.Provider<Logger> clientProvider) {
        this.module = module;
        this.dbProvider = dbProvider;
        this.schedulerProvider = schedulerProvider;
        this.settingsProvider = settingsProvider;
        this.prefsProvider = prefsProvider;
        this.clientProvider = clientProvider;
    }

    /**
     * dbProvider gives the AlertDao, settingsProvider the AlertMapper and prefsProvider the
     * AlertTypeMapper. All five values are fetched before the repository is built.
     */
    @Override public final AlertRepository get() {
        AlertDao alertDao = dbProvider.get();
        io.reactivex.Scheduler scheduler = schedulerProvider.get();
        AlertMapper alertMapper = settingsProvider.get();
        AlertTypeMapper typeMapper = prefsProvider.get();
        Logger logger = clientProvider.get();
        return dagger.internal.Preconditions.checkNotNull(new AlertRepository(alertDao, scheduler, alertMapper, typeMapper, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
