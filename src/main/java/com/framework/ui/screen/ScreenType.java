/*
 * Lists the three screen kinds that ScreenInfo and ScreenPriority refer to.
 */
package com.framework.ui.screen;

public enum ScreenType {
    SPLASH,
    GEO_DIALOG,
    GENERAL_SETTINGS
}
