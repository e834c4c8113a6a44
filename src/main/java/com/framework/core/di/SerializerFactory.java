/*
 * Supplies a new JsonSerializer from its no-argument constructor on every get(). This is the type
 * SyncFactory pulls when it builds a ResponseMapper.
 */
package com.framework.core.di;

import com.framework.core.json.JsonSerializer;

public final class SerializerFactory implements dagger.internal.Factory<JsonSerializer> {
    private final ClientModule module;

    public SerializerFactory(ClientModule module) {
        this.module = module;
    }

    @Override
    public final JsonSerializer get() {
        return dagger.internal.Preconditions.checkNotNull(new JsonSerializer(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
