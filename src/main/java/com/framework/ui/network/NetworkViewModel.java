/*
 * Mirrors the session store's connection state stream into LiveData for the UI, subscribing once
 * at construction.
 */
package com.framework.ui.network;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.sip.ConnectionState;
import com.framework.ui.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class NetworkViewModel extends BaseViewModel
{
    // latest state emitted by the observed stream
    public final MutableLiveData<ConnectionState> state = new MutableLiveData<>();


    public NetworkViewModel(Application application)
    {
        this(application, SwnDirect.getInstance().sessionStore.stateSubject);
    }


    private NetworkViewModel(Application application, Observable<ConnectionState> stateObservable)
    {
        super(application);

        // There is no observeOn here, and LiveData.setValue throws when called off the main
        // thread, so the stream must emit on the main thread.
        addDisposable(stateObservable.subscribe((Consumer<ConnectionState>) state::setValue));
    }
}
