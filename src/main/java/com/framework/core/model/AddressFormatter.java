/*
 * Only SMS addresses get "@" plus the suffix: "12345" with suffix "s" gives "12345@s"; others pass
 * unchanged.
 */
package com.framework.core.model;

public final class AddressFormatter {

    public static String formatAddress(ProvisioningType provider, String address, String provisioningSuffix) {
        if (provider == ProvisioningType.SMS) {
            return address + "@" + provisioningSuffix;
        }
        return address;
    }

}
