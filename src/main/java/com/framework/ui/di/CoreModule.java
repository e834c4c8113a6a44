/*
 * Empty module type; UiComponent.Builder creates one when none is set.
 */
package com.framework.ui.di;

public final class CoreModule {
}
