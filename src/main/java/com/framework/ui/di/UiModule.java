/*
 * Empty module type passed to the viewer and alert providers; build creates one if absent.
 */
package com.framework.ui.di;

public final class UiModule {
}
