/*
 * Provider backed by a GeoConfigHolder; getProvider reads the holder's config field on every call
 * instead of caching it.
 */
package com.framework.core.model.provider;

import com.framework.core.GeoConfigHolder;
import com.framework.core.model.ProvisioningType;

public final class ProviderImpl implements Provider {
    private final GeoConfigHolder config;

    public ProviderImpl(GeoConfigHolder config) {
        this.config = config;
    }

    @Override
    public final ProvisioningType getProvider() {
        return config.config;
    }
}
