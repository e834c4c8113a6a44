package com.framework.core.di;

import com.framework.core.json.JsonParser;

public final class ParserFactory implements a.a.c {
    private final ClientModule module;

    public ParserFactory(ClientModule module) {
        this.module = module;
    }

    /**
     * Takes no dependencies, and every call returns a new JsonParser.
     */
    @Override
    public final Object a() {
        return a.a.f.a(new JsonParser(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
