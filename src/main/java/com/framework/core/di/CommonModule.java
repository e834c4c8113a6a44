/*
 * Empty final class with no fields or methods, so an instance carries no state.
 */
package com.framework.core.di;

public final class CommonModule {
}
