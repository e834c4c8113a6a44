package com.framework.core.di;

import com.framework.core.json.JsonParser;
import com.framework.core.json.JsonSerializer;
import com.framework.core.json.ResponseMapper;
import com.framework.core.logging.Logger;

/**
 * Yields a ResponseMapper built from a serializer, a parser and a Logger.
 */
public final class SyncFactory implements a.a.c {
    private final ClientModule module;
    private final javax.a.a_2<JsonSerializer> jsonSerializerProvider;
    private final javax.a.a_2<JsonParser> jsonParserProvider;
    private final javax.a.a_2<Logger> clientProvider;

    public SyncFactory(ClientModule module, javax.a.a_2<JsonSerializer> jsonSerializerProvider, javax.a.a_2<JsonParser> jsonParserProvider, javax.a.a_2<Logger> clientProvider) {
        this.module = module;
        this.jsonSerializerProvider = jsonSerializerProvider;
        this.jsonParserProvider = jsonParserProvider;
        this.clientProvider = clientProvider;
    }

    /**
     * The serializer is fetched before the parser, matching the constructor, which takes
     * JsonSerializer first and JsonParser second. A new ResponseMapper is built per call.
     */
    @Override
    public final Object a() {
        JsonSerializer jsonSerializer = jsonSerializerProvider.a();
        JsonParser jsonParser = jsonParserProvider.a();
        Logger logger = clientProvider.a();
        return a.a.f.a(new ResponseMapper(jsonSerializer, jsonParser, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
