package com.framework.core;

import com.framework.core.model.provider.Provider;

/**
 * Wraps the Provider passed to NetworkModule2; null is not rejected here.
 */
public final class GeoConfigHolder {
    public final Provider config;

    public GeoConfigHolder(Provider config) {
        this.config = config;
    }
}
