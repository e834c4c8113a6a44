package com.framework.core;

import com.framework.core.model.ProvisioningType;

/**
 * Wraps the provisioning type passed to NetworkModule2; null is not rejected here.
 */
public final class GeoConfigHolder {
    public final ProvisioningType config;

    public GeoConfigHolder(ProvisioningType config) {
        this.config = config;
    }
}
