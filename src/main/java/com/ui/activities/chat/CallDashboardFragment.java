/*
 * Shows the participants of a chat call as a list and reacts to updates for each participant,
 * closing the call screen when too few participants remain. onCreate takes the call manager and
 * the session from the SwnDirect singleton. onCreateView copies the host ChattingActivity's
 * callStatuses into a list, puts a local-user entry with callId -1 first, and gives the list to
 * CallDashboardAdapter2, which sends hangup requests back through onHangup. onCallUpdated merges
 * each incoming CallInfo into the adapter's list by displayName, and onResume rechecks whether a
 * chat call is still active.
 */
package com.ui.activities.chat;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.chat.ChatManager;
import com.chat.model.CallInfo;
import com.framework.core.SwnDirect;
import com.framework.core.call.CallManager;
import com.framework.core.logging.Log;
import com.framework.core.session.ConfigRepository;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CallDashboardFragment extends Fragment implements CallDashboardAdapter2.HangupListener {
    private static final String LOG_TAG = "f";

    private ListView callListView;
    private ConfigRepository userSession;
    private CallManager callService;
    private ArrayList<CallInfo> callItems;
    CallDashboardAdapter2 adapter;
    private ChattingActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are needed by onCreateView, onResume and the hangup paths, so they must be set here
        // first.
        callService = SwnDirect.getInstance().launchHelper;
        userSession = SwnDirect.getInstance().sessionManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View callDashboard = inflater.inflate(R.layout.direct_chat_call_dashboard, null);
        callDashboard.findViewById(R.id.rl_ocdashboardparent).setVisibility(View.GONE);
        callListView = (ListView) callDashboard.findViewById(R.id.llayoutcallitem);
        callDashboard.findViewById(R.id.endcall_tv).setOnClickListener(this::onEndCallClicked);

        // The cast throws ClassCastException if any other activity hosts this fragment;
        // callStatuses, chatId and organizerEndpoint are read from it.
        activity = (ChattingActivity) getActivity();
        HashMap<String, CallInfo> callStatuses = activity.callStatuses;

        ArrayList<CallInfo> callsInfo = new ArrayList<CallInfo>();
        String sipEndpoint = userSession.getSipEndpoint();
        // Entries keyed by the user's own SIP endpoint are skipped so the user appears only once,
        // as the local entry added below.
        for (String callName : callStatuses.keySet()) {
            if (!callName.equals(sipEndpoint)) {
                callsInfo.add(callStatuses.get(callName));
            }
        }
        callItems = callsInfo;

        CallInfo selfInfo = new CallInfo(activity.chatId);
        // callId -1 marks the local entry: onHangup ignores it, and an update carrying it finishes
        // the call in onCallUpdated.
        selfInfo.callId = -1;
        selfInfo.displayName = userSession.getSipEndpoint();
        selfInfo.muted = false;
        selfInfo.speaker = false;
        selfInfo.userName = (String.format(Locale.US, "%s %s", userSession.getFirstName(), userSession.getLastName()));
        callItems.add(0, selfInfo);

        adapter = new CallDashboardAdapter2(getActivity(), callItems, activity.organizerEndpoint);
        // The adapter calls back into onHangup on this fragment.
        adapter.listener = this;
        callListView.setAdapter(adapter);

        return callDashboard;
    }

    private void onEndCallClicked(View v) {
        hangupConferenceCall();
    }

    @Override
    public void onResume() {
        super.onResume();

        // new Handler() binds to the calling thread's looper, so the check runs after the current
        // main-thread work has finished.
        new Handler().post(this::hangupIfDisconnected);
    }

    private void hangupIfDisconnected() {
        if (!callService.isChatCallActive()) {
            hangupConferenceCall();
        }
    }

    public final void hangupConferenceCall() {
        Log.getInstance().error(LOG_TAG, "hangupConferenceCall");
        // Both handlers are empty, so onCallFinished2 runs right after subscribing, whatever the
        // result.
        callService.observeCallTime().subscribe(
            CallDashboardFragment::onConferenceSuccess,
            CallDashboardFragment::onConferenceError);
        activity.onCallFinished2();
    }

    public final void onCallUpdated(CallInfo call) {
        Log.getInstance().error(LOG_TAG, "onUpdate");

        ArrayList<CallInfo> callsInfo = adapter.calls;
        boolean exists = false;
        int ended = 0;
        int updatedAt = -1;
        for (int i = 0; i < callsInfo.size(); i++) {
            CallInfo existingCall = callsInfo.get(i);

            if (existingCall.displayName.equals(call.displayName)) {
                exists = true;

                updatedAt = i;
                existingCall.userName = call.userName;
                existingCall.displayName = call.displayName;
                existingCall.callState = call.callState;
                existingCall.mediaState = call.mediaState;
            }

            // Runs for every entry, including the one just updated, so an update to state 6 is
            // counted at once.
            if (existingCall.callState == 6) {
                ended++;
            }
        }

        // Only participants that are new, not in state 6 and not the user themselves are appended.
        if (!exists && call.callState != 6 && !call.displayName.equals(userSession.getSipEndpoint())) {
            callsInfo.add(call);
        }

        // Example: with entries [self, A, B] where A and B are in state 6, ended is 2 and size
        // minus 1 is 2, so the call is hung up.
        if (ended >= callsInfo.size() - 1) {
            onHangup(call.callId);

            if (call.callId == -1) {
                activity.onCallFinished2();
            }
            return;
        }

        // When a non-organizer sees the organizer's entry move to state 6, that call is hung up
        // and the activity is told the call finished.
        if (call.callState == 6 && updatedAt >= 0 && !activity.organizerEndpoint.equals(userSession.getSipEndpoint())) {
            CallInfo newCall = callsInfo.get(updatedAt);
            if (newCall.displayName.equals(activity.organizerEndpoint)) {
                onHangup(call.callId);

                activity.onCallFinished2();
                return;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Invoked by the adapter and by onCallUpdated; the local entry's id -1 returns without any
     * call action.
     */
    @Override
    public final void onHangup(int callId) {
        Log.getInstance().error(LOG_TAG, "onHangup callId = " + String.valueOf(callId));
        if (callId == -1) {
            return;
        }

        callService.startCall(callId).subscribe(
            CallDashboardFragment::onHangupSuccess,
            CallDashboardFragment::onHangupError);

        // If fewer than two entries are outside state 6, the activity finishes the call; otherwise
        // a delayed notification is shown for this call.
        if (countActiveCalls() < 2) {
            activity.onCallFinished2();
        } else {
            notifyDisconnect(callId);
        }
    }

    private void notifyDisconnect(int callId) {
        Log.getInstance().error(LOG_TAG, "notifyDisconnect callId = " + String.valueOf(callId));

        CallInfo call = adapter.findCall(callId);
        if (call != null) {
            // Nothing is shown when the adapter has no entry with this id.
            ChatManager.showCallNotificationDelayed(call.remoteId, call.token, callId, 200, 6);
        }
    }

    private int countActiveCalls() {
        int active = 0;
        for (CallInfo call : adapter.calls) {
            if (call.callState != 6) {
                active++;
            }
        }

        return active;
    }

    /**
     * Empty callbacks, so results and errors from the subscriptions above are ignored.
     */
    private static void onConferenceSuccess(Integer p1) throws Exception {}

    private static void onConferenceError(Throwable p1) throws Exception {}

    private static void onHangupSuccess(Integer p1) throws Exception {}

    private static void onHangupError(Throwable p1) throws Exception {}

}
