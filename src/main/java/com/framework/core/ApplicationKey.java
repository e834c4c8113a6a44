/*
 * Holds a single string key in a public final field; null is accepted.
 */
package com.framework.core;

public final class ApplicationKey {
    public final String key;

    public ApplicationKey(String key) {
        this.key = key;
    }
}
