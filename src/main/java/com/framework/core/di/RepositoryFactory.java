package com.framework.core.di;

import com.framework.core.alert2.AlertMapper;
import com.framework.core.alert2.AlertRepository;
import com.framework.core.alert2.AlertTypeMapper;
import com.framework.core.db.room.chat.AlertDao;
import com.framework.core.logging.Logger;

/**
 * Builds a new AlertRepository on every a() call. Nothing is cached here, so any sharing of the
 * repository has to come from the caller.
 */
public final class RepositoryFactory implements a.a.c {
    private final CommonModule module;
    private final javax.a.a_2<AlertDao> dbProvider;
    private final javax.a.a_2<io.reactivex.u> schedulerProvider;
    /**
     * This field supplies the AlertMapper, and prefsProvider supplies the AlertTypeMapper. The
     * constructor's argument order binds them, not the field names.
     */
    private final javax.a.a_2<AlertMapper> settingsProvider;
    private final javax.a.a_2<AlertTypeMapper> prefsProvider;
    private final javax.a.a_2<Logger> clientProvider;

    public RepositoryFactory(CommonModule module, javax.a.a_2<AlertDao> dbProvider, javax.a.a_2<io.reactivex.u> schedulerProvider, javax.a.a_2<AlertMapper> settingsProvider, javax.a.a_2<AlertTypeMapper> prefsProvider, javax.a.a_2<Logger> clientProvider) {
        this.module = module;
        this.dbProvider = dbProvider;
        this.schedulerProvider = schedulerProvider;
        this.settingsProvider = settingsProvider;
        this.prefsProvider = prefsProvider;
        this.clientProvider = clientProvider;
    }

    @Override public final Object a() {
        // All five dependencies are fetched in constructor order before AlertRepository is built,
        // so a provider that throws stops the build first.
        AlertDao alertDao = dbProvider.a();
        io.reactivex.u scheduler = schedulerProvider.a();
        AlertMapper alertMapper = settingsProvider.a();
        AlertTypeMapper typeMapper = prefsProvider.a();
        Logger logger = clientProvider.a();
        return a.a.f.a(new AlertRepository(alertDao, scheduler, alertMapper, typeMapper, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
