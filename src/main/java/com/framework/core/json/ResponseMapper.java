package com.framework.core.json;

import com.framework.core.logging.Logger;

/**
 * Maps server responses with the JSON serializer and parser it is built with. The core builds one
 * and hands it on; no caller calls a member of it.
 */
public final class ResponseMapper {
    public final JsonSerializer serializer;
    public final JsonParser parser;
    public final Logger logger;

    public ResponseMapper(JsonSerializer serializer, JsonParser parser, Logger logger) {
        this.serializer = serializer;
        this.parser = parser;
        this.logger = logger;
    }
}
