/*
 * Contract UiComponent fulfils: expose the started LockController and fill a
 * com.framework.ui.UiModule.
 */
package com.framework.ui.di;

import com.framework.ui.lock.LockController;

public interface UiInjector {
    LockController getTaskManager();

    void injectMembers(com.framework.ui.UiModule uiManager);
}
