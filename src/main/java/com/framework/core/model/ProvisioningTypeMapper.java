/*
 * Maps each provisioning type to the lowercase name ProvisioningRepository uses as its deviceId;
 * the static check throws at class load if any constant lacks an entry.
 */
package com.framework.core.model;

import java.util.EnumMap;
import java.util.Map;

final class ProvisioningTypeMapper {

    private static final Map<ProvisioningType, String> valueNames = new EnumMap<>(ProvisioningType.class);

    static {
        valueNames.put(ProvisioningType.EMAIL, "email");
        valueNames.put(ProvisioningType.SMS, "sms");
        valueNames.put(ProvisioningType.SSO, "sso");
        if (valueNames.size() != ProvisioningType.values().length) {
            throw new RuntimeException("Mapper is not properly initialized");
        }
    }

    static String toValue(ProvisioningType config) {
        return valueNames.get(config);
    }

}
