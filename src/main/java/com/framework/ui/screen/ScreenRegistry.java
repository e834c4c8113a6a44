/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.framework.ui.screen;

public final class ScreenRegistry {
}
