/*
 * Lists the provisioning modes; only SMS changes how AddressFormatter builds an address.
 */
package com.framework.core.model;

public enum ProvisioningType {
    EMAIL,
    SMS,
    SSO
}
