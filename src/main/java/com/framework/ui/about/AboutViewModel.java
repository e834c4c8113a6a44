/*
 * Supplies the About screen's data: the session username and a fixed version label, both set once
 * at construction, plus actionEvents for one-shot actions the activity performs.
 */
package com.framework.ui.about;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AboutViewModel extends BaseViewModel {

    final MutableLiveData<String> userId = new MutableLiveData<>();
    final MutableLiveData<String> versionLabel = new MutableLiveData<>();
    final MutableLiveData<OneShotData<Action>> actionEvents = new MutableLiveData<>();
    final ConfigRepository settings;

    private AboutViewModel(Application application, final ConfigRepository settings) {
        super(application);

        this.settings = settings;

        userId.setValue(settings.getUsername());
        // A fixed literal, so the version shown changes only when this line does.
        versionLabel.setValue("4.3.8");
    }

    /**
     * Gets the repository from the SwnDirect singleton's sessionManager, so SwnDirect must be
     * initialized before this view model is created.
     */
    public AboutViewModel(@NonNull Application application) {
        this(application, sessionRepository());
    }

    @NonNull
    private static ConfigRepository sessionRepository() {
        final ConfigRepository repository = SwnDirect.getInstance().sessionManager;
        AndroidSchedulers.mainThread();
        return repository;
    }
}
