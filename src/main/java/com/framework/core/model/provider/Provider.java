/*
 * Supplies a ProvisioningType while hiding where that value is stored.
 */
package com.framework.core.model.provider;

import com.framework.core.model.ProvisioningType;

public interface Provider {
    ProvisioningType getProvider();
}
