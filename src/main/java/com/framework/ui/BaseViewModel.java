/*
 * Shared base for view models. It exposes LiveData for loading state, alerts and messages, and
 * owns a CompositeDisposable that is disposed when the view model is cleared. Subclasses post
 * through the protected helpers. Loading state is a string resource id, with 0 meaning no
 * progress, which is the convention BaseActivity.showProgressMessage reads.
 */
package com.framework.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnException;

import io.reactivex.disposables.Disposable;

/**
 * Base viewModel handles loading state, messages, alerts, errors and disposables
 */
public class BaseViewModel extends androidx.lifecycle.AndroidViewModel {

    protected final Context applicationContext;
    /** The application context and its resources, under the names the view models read. */
    protected final Context context;
    protected final Resources resources;
    protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Written by showMessage and exposed read-only through getMessage.
     */
    protected final MutableLiveData<String> messageData = new MutableLiveData<>();

    public MutableLiveData<Integer> loadingState = new MutableLiveData<>();
    public MutableLiveData<AlertMessage> alertData = new MutableLiveData<>();

    public BaseViewModel(Application application) {
        super(application);
        this.applicationContext = application;
        this.context = application;
        this.resources = application.getResources();
    }

    public final LiveData<String> getMessage() {
        return messageData;
    }

    // Called when the view model is cleared
    @Override
    public void onCleared() {
        super.onCleared();

        // Unlike clear, dispose also cancels anything added afterwards, which suits a view model
        // that is finished for good.
        disposables.dispose();
    }

    protected final void setLoadingState(int loading) {
        // LiveData.setValue must run on the main thread, so every helper here needs main-thread
        // callers.
        loadingState.setValue(loading);
    }

    protected final void clearLoading() {
        loadingState.setValue(0);
    }

    protected final void showMessageRes(int messageId) {
        showMessage(applicationContext.getString(messageId));
    }

    protected final void showMessage(String message) {
        messageData.setValue(message);
    }

    protected final void showAlert(AlertMessage message) {
        alertData.setValue(message);
    }

    public void handleError(Throwable e) {
        // Loading ends first, even for a null error. Only an SwnException with a message becomes
        // an alert; it is cancelable by default, so BaseActivity.showAlert will display it. Other
        // errors produce nothing visible.
        clearLoading();

        if (e == null) return;

        if (e instanceof SwnException && e.getMessage() != null) {
            showAlert(new AlertMessage(e.getMessage()));
        }
    }

    protected final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
