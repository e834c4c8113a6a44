/*
 * Supplies a new JsonParser from its no-argument constructor on every get(). It can back the
 * JsonParser provider that SyncFactory reads.
 */
package com.framework.core.di;

import com.framework.core.json.JsonParser;

public final class ParserFactory implements dagger.internal.Factory<JsonParser> {
    private final ClientModule module;

    public ParserFactory(ClientModule module) {
        this.module = module;
    }

    @Override
    public final JsonParser get() {
        return dagger.internal.Preconditions.checkNotNull(new JsonParser(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
