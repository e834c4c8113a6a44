/*
 * An empty type whose instance the Lockbox factories take in their constructors.
 */
package com.framework.core.di;

public final class LockboxModule {
}
