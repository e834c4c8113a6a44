/*
 * Holds a fixed ordering of the ScreenType constants, checked in the instance initializer each
 * time an object is built.
 */
package com.framework.ui.screen;

import java.util.Arrays;
import java.util.List;

public final class ScreenPriority {

    public final List<ScreenType> priorities;

    {
        priorities = Arrays.asList(
                ScreenType.SPLASH,
                ScreenType.GEO_DIALOG,
                ScreenType.GENERAL_SETTINGS
        );

        // Only the count is compared, so adding an enum constant without listing it makes every
        // construction throw; a repeated entry that keeps the count equal passes.
        if (priorities.size() != ScreenType.values().length) {
            throw new AssertionError("Priority list is not configured correctly");
        }
    }

    /** priorities, under the name the geo dialog gate reads it by. */
    public final List<ScreenType> order = priorities;
}
