package com.framework.ui.lock.viewmodel;

import android.app.Application;

/**
 * The lock screen's view model under the name BaseActivity and DirectLockDialog ask
 * ViewModelProviders for, so both get the same instance.
 */
public class LockViewModel extends DirectLockViewModel {

    public LockViewModel(Application application) {
        super(application);
    }
}
