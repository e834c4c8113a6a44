/*
 * Empty type with no state, held by the call-related factories.
 */
package com.framework.core.di;

public final class NetworkModule3 {
}
