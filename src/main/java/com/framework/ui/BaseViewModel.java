package com.framework.ui;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.q;

import com.framework.core.SwnException;

import io.reactivex.a.c;

/**
 * Base viewModel handles loading state, messages, alerts, errors and disposables
 */
public class BaseViewModel extends androidx.lifecycle.a_2 {

    protected final Context applicationContext;
    protected final io.reactivex.a.b_2 disposables = new io.reactivex.a.b_2();
    protected final q<String> messageData = new q<>();

    public q<Integer> loadingState = new q<>();
    public q<AlertMessage> alertData = new q<>();

    public BaseViewModel(Application application) {
        super(application);
        this.applicationContext = application;
    }

    public final LiveData<String> getMessage() {
        return messageData;
    }

    // Called when the view model is cleared
    @Override
    public void a() {
        super.a();

        // Subscriptions added through addDisposable are disposed here.
        disposables.dispose();
    }

    protected final void setLoadingState(int loading) {
        loadingState.b(loading);
    }

    protected final void clearLoading() {
        // 0 is the value that BaseActivity.showProgressMessage treats as hiding the spinner.
        loadingState.b(0);
    }

    protected final void showMessageRes(int messageId) {
        showMessage(applicationContext.getString(messageId));
    }

    protected final void showMessage(String message) {
        messageData.b(message);
    }

    protected final void showAlert(AlertMessage message) {
        alertData.b(message);
    }

    /**
     * Loading is cleared even for a null error. Only a SwnException with a non-null message
     * becomes an alert. Other errors are dropped.
     */
    public void handleError(Throwable e) {
        clearLoading();

        if (e == null) return;

        if (e instanceof SwnException && e.getMessage() != null) {
            showAlert(new AlertMessage(e.getMessage()));
        }
    }

    protected final void addDisposable(c disposable) {
        disposables.a(disposable);
    }
}
