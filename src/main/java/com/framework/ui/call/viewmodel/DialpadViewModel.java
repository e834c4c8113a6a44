/*
 * Backs the dial pad shown during a call. It holds the typed digits, plays a key tone and sends
 * each digit as DTMF through the injected collaborators, and asks the screen to close once the
 * call leaves the ACTIVE state. Its one call-state subscription is disposed in onCleared.
 */
package com.framework.ui.call.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.call.CallManager;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.call.state.CallState;
import com.framework.core.common.CommonEvents;
import com.framework.ui.BaseViewModel;
import com.framework.ui.UiModule;
import com.framework.ui.call.CallSoundPlayer;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * View model of the dial pad.
 */
public class DialpadViewModel extends BaseViewModel
{
    /**
     * Public and mutable; this class only holds the list and neither adds to it nor compares it
     * with maxDigits.
     */
    public List<Character> digits = new ArrayList<>();

    public final MutableLiveData<Object> dismissEvent = new MutableLiveData<>();

    public final MutableLiveData<String> title = new MutableLiveData<>();

    public final VoiceCallManager callStateHolder;

    public final int maxDigits;

    public final CallSoundPlayer soundPlayer;

    /**
     * Per key: idleTimer.reset() plays the key tone, digitSender.send sends the digit as DTMF on
     * the current call.
     */
    public final IdleTimer idleTimer;

    public final DigitSender digitSender;

    private final Disposable callStateSubscription;

    public interface IdleTimer
    {
        void reset();
    }

    public interface DigitSender
    {
        void send(String digit);
    }

    public DialpadViewModel(Application application)
    {
        // The arguments go to the parameters in order: the launch helper becomes callSession, the
        // lifecycle helper callStateHolder, and the call router soundPlayer.
        this(application, SwnDirect.getInstance().launchHelper, SwnDirect.getInstance().lifecycleHelper, UiModule.getInstance().callRouter, AndroidSchedulers.mainThread());
    }

    private DialpadViewModel(Application application, CallManager callSession, VoiceCallManager callStateHolder, CallSoundPlayer soundPlayer, final Scheduler scheduler)
    {
        super(application);

        this.callStateHolder = callStateHolder;
        this.soundPlayer = soundPlayer;
        this.maxDigits = 16;
        this.idleTimer = soundPlayer::playDtmfTone;
        this.digitSender = callStateHolder::sendDtmf;

        // Observed on the given scheduler, which the public constructor sets to the main thread,
        // so setValue in the handler runs where LiveData requires. Stream errors are swallowed.
        this.callStateSubscription = callSession.callStateSubject
                .hide()
                .observeOn(scheduler)
                .subscribe(DialpadViewModel.this::onCallStateChanged, Functions.emptyConsumer());
    }


    private void onCallStateChanged(final CallState callState)
    {
        if (callState != CallState.ACTIVE) this.dismissEvent.setValue(CommonEvents.EVENT);
    }

    @Override
    public void onCleared()
    {
        // Disposed here directly, not through addDisposable, before the base class clears itself.
        callStateSubscription.dispose();
        super.onCleared();
    }
}
