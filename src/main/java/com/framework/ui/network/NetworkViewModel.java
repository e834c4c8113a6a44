package com.framework.ui.network;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.CoreModule;
import com.framework.core.network.NetworkState;
import com.framework.ui.BaseViewModel;

import io.reactivex.Observable;
import com.framework.core.function.Consumer;

public class NetworkViewModel extends BaseViewModel
{
    // latest state emitted by the observed stream
    public final MutableLiveData<NetworkState> state = new MutableLiveData<>();


    /**
     * Production entry point, bound to the core module's network monitor stream. The private
     * constructor takes the stream directly.
     */
    public NetworkViewModel(Application application)
    {
        this(application, CoreModule.getInstance().connectivityService.networkMonitor.states);
    }


    private NetworkViewModel(Application application, Observable<NetworkState> stateObservable)
    {
        super(application);

        // Every state the stream emits is handed to the state LiveData. The subscription handle
        // goes to addDisposable.
        addDisposable(stateObservable.d((Consumer<NetworkState>) state::b));
    }
}
