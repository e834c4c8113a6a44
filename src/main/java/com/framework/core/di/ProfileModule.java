/*
 * Declares no members; ProfileFactory holds an instance and builds ConfigRepository itself.
 */
package com.framework.core.di;

public final class ProfileModule {
}
