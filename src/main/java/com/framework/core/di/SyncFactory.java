/*
 * Builds a ResponseMapper from a JsonSerializer, a JsonParser and a Logger, all obtained through
 * providers set at construction. Each get() creates a new mapper. If SerializerFactory and
 * ParserFactory back the first two providers, those collaborators are new objects as well, while
 * the Logger's sharing depends on its own provider.
 */
package com.framework.core.di;

import com.framework.core.json.JsonParser;
import com.framework.core.json.JsonSerializer;
import com.framework.core.json.ResponseMapper;
import com.framework.core.logging.Logger;

public final class SyncFactory implements dagger.internal.Factory<ResponseMapper> {
    private final ClientModule module;
    private final javax.inject.Provider<JsonSerializer> jsonSerializerProvider;
    private final javax.inject.Provider<JsonParser> jsonParserProvider;
    private final javax.inject.Provider<Logger> clientProvider;

    public SyncFactory(ClientModule module, javax.inject.Provider<JsonSerializer> jsonSerializerProvider, javax.inject.Provider<JsonParser> jsonParserProvider, javax.inject.Provider<Logger> clientProvider) {
        this.module = module;
        this.jsonSerializerProvider = jsonSerializerProvider;
        this.jsonParserProvider = jsonParserProvider;
        this.clientProvider = clientProvider;
    }

    /**
     * Providers are asked in serializer, parser, logger order, which matches the ResponseMapper
     * constructor's parameters.
     */
    @Override
    public final ResponseMapper get() {
        JsonSerializer jsonSerializer = jsonSerializerProvider.get();
        JsonParser jsonParser = jsonParserProvider.get();
        Logger logger = clientProvider.get();
        return dagger.internal.Preconditions.checkNotNull(new ResponseMapper(jsonSerializer, jsonParser, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
