/*
 * Empty module type held by MenuProvider; UiComponent.Builder creates one if none was set.
 */
package com.framework.ui.di;

public final class MenuModule {
}
