/*
 * Drives the call dashboard screen by turning four call streams, a periodic tick and a one-second
 * timer into LiveData for the view. Everything is observed on the given scheduler, which the
 * public constructor sets to the main thread, as LiveData.setValue requires. A call-state change
 * closes the dashboard once the call is no longer active. Connection and member changes rebuild
 * the rows from the current call info, with one row per coordinator member or else one row for the
 * call itself. The title is chosen once at construction, and the availability stream may replace
 * it later.
 */
package com.framework.ui.call.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.call.CallManager;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.call.model.CallInfo;
import com.framework.core.call.state.CallConnectionState;
import com.framework.core.call.state.CallDirection;
import com.framework.core.call.state.CallState;
import com.framework.core.call.state.ConnectionState;
import com.framework.core.common.CommonEvents;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.message.coordinator.CoordinatorMessage;
import com.framework.core.sip.roster.Participant;
import com.framework.ui.BaseViewModel;
import com.framework.ui.UiModule;
import com.framework.ui.call.CallUtils;
import com.framework.ui.call.DashboardItem;
import com.framework.ui.call.SpeakerController;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * View model of the call dashboard.
 */
public class CallDashboardViewModel extends BaseViewModel
{
    public final MutableLiveData<Object> closeEvent = new MutableLiveData<>();

    public final MutableLiveData<List<DashboardItem>> items = new MutableLiveData<>();

    public final MutableLiveData<Boolean> dialpadVisible = new MutableLiveData<>();

    public final MutableLiveData<Boolean> speakerVisible = new MutableLiveData<>();

    public final MutableLiveData<String> elapsedTime = new MutableLiveData<>();

    public final MutableLiveData<String> callerName = new MutableLiveData<>();

    public final MutableLiveData<String> title = new MutableLiveData<>();

    public final MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>();

    public final MutableLiveData<Boolean> blinking = new MutableLiveData<>();

    public boolean muted;

    private final CallManager callSession;

    public final VoiceCallManager callStateHolder;

    /**
     * The name the dashboard screen reads callStateHolder by.
     */
    public final VoiceCallManager callManager;

    public boolean speakerOn;

    private final Scheduler scheduler;

    private final SpeakerController speakerController;


    public CallDashboardViewModel(Application application)
    {
        // The arguments go to the parameters in order: the launch helper becomes callSession, the
        // lifecycle helper callStateHolder, a 300 ms interval ticks, the call manager callUtils,
        // and the call controller speakerController.
        this(application, SwnDirect.getInstance().launchHelper, SwnDirect.getInstance().lifecycleHelper, Observable.interval(300L, TimeUnit.MILLISECONDS).map((Function<Long, Object>) CommonEvents::toEvent), SwnDirect.getInstance().callManager, UiModule.getInstance().callController, AndroidSchedulers.mainThread());
    }

    private CallDashboardViewModel(Application application, CallManager callSession, VoiceCallManager callStateHolder, Observable<Object> ticks, final CallUtils callUtils, SpeakerController speakerController, final Scheduler scheduler)
    {
        super(application);

        this.callSession = callSession;
        this.callStateHolder = callStateHolder;
        this.callManager = callStateHolder;

        this.speakerController = speakerController;

        this.scheduler = scheduler;

        // Each subscription is handed to addDisposable, and hide keeps the subject from being cast
        // back and fed from here. Functions.emptyConsumer as the error handler swallows stream
        // errors that RxJava would otherwise pass to its global error handler.
        addDisposable(this.callSession.callStateSubject
                .hide()
                .observeOn(scheduler)
                .subscribe(CallDashboardViewModel.this::onCallStateChanged, Functions.emptyConsumer()));

        addDisposable(callStateHolder.callStateSubject
                .hide()
                .observeOn(scheduler)
                .subscribe(CallDashboardViewModel.this::onCallConnectionChanged, CallDashboardViewModel.this::onCallStateError));

        addDisposable(callStateHolder.availabilitySubject
                .hide()
                .observeOn(scheduler)
                .subscribe(CallDashboardViewModel.this::onConnectionStateChanged, Functions.emptyConsumer()));

        addDisposable(callStateHolder.conferenceMembersSubject
                .hide()
                .observeOn(scheduler)
                .subscribe(CallDashboardViewModel.this::onCallHistoryChanged, CallDashboardViewModel.this::onCallHistoryError));

        // Every dashboard starts with the speakerphone off, whatever its earlier setting.
        setSpeakerOn(false);

        // Fills items during construction, so an observer that attaches later gets the current
        // rows at once, provided call info exists.
        refreshItems();

        String titleText;
        // An incoming call always gets the incoming title. Otherwise the call info type picks the
        // title: the two message types show the display name, and any other type, or missing call
        // info, gets the generic dashboard title.
        if (callStateHolder.callKind == CallDirection.INCOMING)
        {
            titleText = applicationContext.getString(R.string.direct_incoming_call);
        }
        else if (callStateHolder.callInfo != null)
        {
            switch (callStateHolder.callInfo.type)
            {
                case CUSTOMER_SUPPORT:
                    titleText = applicationContext.getString(R.string.direct_call_customer_care);
                    break;
                case EXPRESS_VOICE:
                    titleText = applicationContext.getString(R.string.direct_call_retrieval);
                    break;
                case IVR_MESSAGE:
                case SHARED_MESSAGE:
                    titleText = callStateHolder.callInfo.displayName;
                    break;
                default:
                    titleText = applicationContext.getString(R.string.direct_call_dashboard);
                    break;
            }
        }
        else
        {
            titleText = applicationContext.getString(R.string.direct_call_dashboard);
        }

        title.setValue(titleText);

        // The public constructor sends a tick every 300 ms, so the shown time refreshes several
        // times a second and trails the clock by less than a third of a second.
        addDisposable(ticks
                .observeOn(scheduler)
                .map(o -> CallDashboardViewModel.this.formatElapsedTime(callUtils, o))
                .subscribe(elapsedTime::setValue));

        // Emits false at once and true one second later, so blinking goes from false to true and
        // stays true.
        addDisposable(Observable.just(true).delay(1L, TimeUnit.SECONDS)
                .startWith(false).observeOn(scheduler)
                .subscribe(CallDashboardViewModel.this::setBlinking));
    }

    private String formatElapsedTime(final CallUtils callUtils, Object o) throws Exception
    {
        long startTime = callStateHolder.callStartTime;
        long currentTime = System.currentTimeMillis();

        // A zero start time is shown as all zeros rather than as time since the epoch.
        if (startTime == 0) return "00:00:00";

        // The calendar is set to today's local midnight and the elapsed milliseconds are added, so
        // HH:mm:ss reads as the duration. For example, a call started at 10:00:00.000 and checked
        // at 10:01:05.500 has 65500 ms, which gives "00:01:05". After 24 hours the hour wraps, so
        // 25 hours shows "01:00:00".
        Calendar elapsedCal = Calendar.getInstance();
        elapsedCal.set(Calendar.HOUR_OF_DAY, 0);
        elapsedCal.set(Calendar.MINUTE, 0);
        elapsedCal.set(Calendar.SECOND, 0);
        elapsedCal.set(Calendar.MILLISECOND, 0);

        elapsedCal.setTimeInMillis(elapsedCal.getTimeInMillis() + (currentTime - startTime));

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(elapsedCal.getTime());
    }

    private void onCallStateChanged(CallState callState)
    {
        // Any state other than ACTIVE fires closeEvent and turns the speakerphone off.
        if (callState != CallState.ACTIVE)
        {
            closeEvent.setValue(CommonEvents.EVENT);
            setSpeakerOn(false);
        }
    }

    private void onCallConnectionChanged(CallConnectionState callConnectionState)
    {
        refreshItems();
    }

    private void onCallHistoryChanged(CoordinatorMessage coordinatorMessage)
    {
        refreshItems();
    }

    /**
     * Errors on the member stream are swallowed here, and that subscription ends after its first
     * error.
     */
    private void onCallHistoryError(Throwable e) throws Exception { }

    private void onCallStateError(Throwable e) throws Exception { }

    private void refreshItems()
    {
        CallInfo callInfo = callStateHolder.callInfo;
        // Without call info, the current rows are left unchanged.
        if (callInfo == null) return;

        // convert the coordinator message members to dashboard items, else generate
        // a single dashboard item that represents the call itself
        List<DashboardItem> newItems = toDashboardItems(callInfo.coordinatorMessage);
        // toDashboardItems returns null when the coordinator message or its member list is
        // missing, and then a single row stands for the call itself. An empty member list is not
        // null, so it produces an empty row list.
        if (newItems == null || callInfo.coordinatorMessage == null)
        {
            // map connection state
            DashboardItem dashboardItem = new DashboardItem();
            // The single call row is active, so the adapter shows its buttons.
            dashboardItem.active = true;
            dashboardItem.title = callInfo != null ?callInfo.displayName : "";

            // A null connection state becomes NO_STATE, which setStatusText maps to empty text and
            // therefore the default color. RINGING, by contrast, gives "Ringing" and the ringing
            // color.
            CallConnectionState connectionState = this.callStateHolder.connectionState != null ? this.callStateHolder.connectionState : CallConnectionState.NO_STATE;
            setStatusText(dashboardItem, connectionState);
            applyStatusColor(dashboardItem);

            // convert to list
            newItems = Collections.singletonList(dashboardItem);

            // update item list
            this.items.setValue(newItems);
        }
        else
        {
            // update item list
            this.items.setValue(newItems);

            // The caller name is updated only on the member path; the single-row path leaves it
            // unchanged.
            this.callerName.setValue(callInfo.coordinatorMessage.coordinatorName);
        }
    }

    /**
     * Converts the members of a coordinator message to a list of dashboard items.
     */
    private static List<DashboardItem> toDashboardItems(CoordinatorMessage coordinatorMessage)
    {
        if (coordinatorMessage == null) return null;

        List<Participant> members = coordinatorMessage.members;
        if (members == null) return null;

        final List<DashboardItem> items = new ArrayList<>();

        // convert each participant to a dashboard item
        for (Participant participant : members)
        {
            final DashboardItem item = new DashboardItem();
            item.title = participant.name;
            item.status = participant.status;
            // Only the row for the logged-in user is active, so only that row shows the call
            // buttons in the dashboard adapter.
            item.active = isCurrentUser(participant);
            applyStatusColor(item);

            items.add(item);
        }

        return items;
    }

    /**
     * Returns true if the provided [participant] is
     * the currently logged in user.
     */
    private static boolean isCurrentUser(Participant participant)
    {
        ConfigRepository sessionManager = SwnDirect.getInstance().sessionManager;
        String participantNumber = participant.number;
        String participantMemberId = participant.memberId;

        // A participant number, when present, decides the match on its own. The member id is
        // checked only when the number is null, and when both are null the participant is not the
        // current user.
        if (participantNumber != null) return personalNumberEquals(sessionManager, participantNumber);
        else if (participantMemberId != null) return memberIdEquals(sessionManager, participantMemberId);
        else return false;
    }

    private static boolean memberIdEquals(ConfigRepository sessionManager, String participantMemberId)
    {
        // Matches when the member id contains the username with each "@" replaced by "_". For
        // example, the username user@host becomes user_host, so the member id "a-user_host-1"
        // matches.
        return participantMemberId.contains(sessionManager.getUsername().replace("@", "_"));
    }

    private static boolean personalNumberEquals(ConfigRepository sessionManager, String participantNumber)
    {
        // Uses an exact, case-sensitive comparison with the session's SIP endpoint.
        return participantNumber.equals(sessionManager.getSipEndpoint());
    }

    /**
     * The name the dashboard screen calls setSpeakerOn by.
     */
    public final void applySpeaker(boolean on)
    {
        setSpeakerOn(on);
    }

    public final void setSpeakerOn(boolean on)
    {
        // Forwards the flag straight to the speaker controller, which applies it to the system
        // audio manager.
        this.speakerController.setSpeakerphoneOn(on);
    }

    private static void setStatusText(final DashboardItem item, CallConnectionState callConnectionState)
    {
        String statusText = "";
        // States without a case here, NO_STATE among them, leave the status text empty.
        switch (callConnectionState)
        {
            case RINGING:
                statusText = "Ringing";
                break;
            case CONNECTED:
                statusText = "Connected";
                break;
            case CONNECTING:
                statusText = "Connecting...";
                break;
            case DISCONNECTED:
                statusText = "Call Disconnected";
                break;
            default:
                break;
        }

        item.status = statusText;
    }

    private static void applyStatusColor(DashboardItem item)
    {
        // The comparisons ignore case and also accept spellings that setStatusText never produces,
        // which can arrive as participant status. For example, "CONNECTED" picks the connected
        // color, while a null or unknown status keeps the default color because
        // equalsIgnoreCase(null) is false.
        int statusColor = R.color.direct_connection_status_default;
        String status = item.status;
        if ("Connecting".equalsIgnoreCase(status) || "Connecting...".equalsIgnoreCase(status)
                || "Ringing".equalsIgnoreCase(status))
        {
            statusColor = R.color.direct_connecting_ringing;
        }
        else if ("Connected".equalsIgnoreCase(status) || "Connect...".equalsIgnoreCase(status))
        {
            statusColor = R.color.direct_connected;
        }
        else if ("Call Disconnected".equalsIgnoreCase(status) || "Disconnected...".equalsIgnoreCase(status))
        {
            statusColor = R.color.direct_disconnect;
        }
        item.statusColor = statusColor;
    }

    private void onConnectionStateChanged(ConnectionState it)
    {
        // Every availability state is published. Only ACTIVE also replaces the title with the
        // generic dashboard title, overriding the one chosen at construction.
        this.connectionState.setValue(it);

        switch (it)
        {
            case ACTIVE:
                this.title.setValue(applicationContext.getString(R.string.direct_call_dashboard));
                break;
            default:
                break;
        }
    }

    private void setBlinking(Boolean value)
    {
        this.blinking.setValue(value);
    }
}
