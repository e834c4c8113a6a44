/*
 * Activity-scoped view model holding one LiveData channel, pageEvents, through which help page
 * fragments hand actions to HelpActivity.
 */
package com.framework.ui.help.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;

public class HelpViewModel extends BaseViewModel {

    public final MutableLiveData<OneShotData<Action>> pageEvents = new MutableLiveData<>();

    public HelpViewModel(Application application) {
        super(application);
    }
}
