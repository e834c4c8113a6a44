/*
 * Backs the incoming call screen. At construction it records whether the ringing call is a voice
 * call or a chat group call, builds an answer/reject handler for each kind, and composes the title
 * from the caller. callHandler works through the voice call manager, and conferenceHandler works
 * through the chat call manager. Once the call state leaves RINGING, dismissEvent tells the screen
 * to close, and onCleared disposes the subscription behind it.
 */
package com.framework.ui.call.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.call.CallManager;
import com.framework.core.call.ChatCallManager;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.call.state.CallState;
import static com.framework.core.call.state.CallMode.CHAT;
import static com.framework.core.call.state.CallMode.VOICE;
import com.framework.core.common.CommonEvents;
import com.framework.ui.BaseViewModel;
import com.obmerex.nmdirect.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

/**
 * View model of the incoming call screen.
 */
public class IncomingCallViewModel extends BaseViewModel
{
    public final MutableLiveData<Object> dismissEvent = new MutableLiveData<>();

    public final MutableLiveData<String> title = new MutableLiveData<String>();

    public final CallManager callSession;

    public final VoiceCallManager callStateHolder;

    public final ChatCallManager contact;

    /**
     * What the screen's buttons act on: the kind of the ringing call (a voice call, or a chat
     * group call) and the manager that answers or rejects each kind.
     */
    public final IncomingCall incomingCall;

    public final CallHandler callHandler;

    public final CallHandler conferenceHandler;

    private final Disposable callStateDisposable;

    public enum CallType
    {
        CALL,
        CONFERENCE
    }

    public static final class IncomingCall
    {
        public final CallType type;

        IncomingCall(CallType type)
        {
            this.type = type;
        }
    }

    public interface CallHandler
    {
        void answer();

        void reject();
    }


    public IncomingCallViewModel(Application application)
    {
        // The arguments go to the parameters in order: the launch helper becomes callSession, the
        // lifecycle helper callStateHolder, and the connectivity helper contact.
        this(application, SwnDirect.getInstance().launchHelper, SwnDirect.getInstance().lifecycleHelper, SwnDirect.getInstance().connectivityHelper, AndroidSchedulers.mainThread());
    }

    private IncomingCallViewModel(Application application, CallManager callSession, VoiceCallManager callStateHolder, ChatCallManager contact, final Scheduler scheduler)
    {
        super(application);

        this.callSession = callSession;
        this.callStateHolder = callStateHolder;
        this.contact = contact;
        // Fixed at construction: CHAT mode gives CONFERENCE and every other mode gives CALL, and a
        // later mode change does not update it.
        this.incomingCall = new IncomingCall(callSession.callMode == CHAT ? CallType.CONFERENCE : CallType.CALL);
        // Both handlers capture the constructor parameters, which are the same objects stored in
        // the fields.
        this.callHandler = new CallHandler()
        {
            @Override
            public void answer()
            {
                callStateHolder.answerCall2();
            }

            @Override
            public void reject()
            {
                callStateHolder.rejectCall2();
            }
        };
        this.conferenceHandler = new CallHandler()
        {
            @Override
            public void answer()
            {
                contact.answerCall();
            }

            @Override
            public void reject()
            {
                contact.rejectCall();
            }
        };

        // Observed on the given scheduler, the main thread from the public constructor, so
        // setValue runs where LiveData requires; stream errors are ignored.
        this.callStateDisposable = callSession.callStateSubject
                .hide()
                .observeOn(scheduler)
                .subscribe(IncomingCallViewModel.this::onCallStateChanged, Functions.emptyConsumer());

        // The caller is looked up only if the call is RINGING at construction: VOICE uses the
        // current call number and CHAT the caller name. In any other case the title ends with a
        // bare space after the incoming-call text.
        String callSource = "";
        if (callSession.callState == CallState.RINGING)
        {
            switch (callSession.callMode)
            {
                case VOICE:
                    callSource = this.callStateHolder.getCurrentCallNumber();
                    break;
                case CHAT:
                    callSource = this.contact.getCallerName();
                    break;
                default:
                    break;
            }
        }

        this.title.setValue(applicationContext.getString(R.string.direct_incoming_call) + " " + callSource);
    }

    @Override
    public void onCleared()
    {
        callStateDisposable.dispose();
        super.onCleared();
    }

    private void onCallStateChanged(CallState callState)
    {
        // Any state other than RINGING fires dismissEvent, so the screen closes however the
        // ringing ends.
        if (callState != CallState.RINGING) this.dismissEvent.setValue(CommonEvents.EVENT);
    }
}
