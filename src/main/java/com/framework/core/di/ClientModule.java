/*
 * Empty type with no state, held by the JSON-related factories.
 */
package com.framework.core.di;

public final class ClientModule {
}
