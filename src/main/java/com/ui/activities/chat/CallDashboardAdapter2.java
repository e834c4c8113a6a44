/*
 * Backs a list of call rows for a multi-party call screen and handles each row's mic, speaker and
 * hang-up buttons through one shared click handler. getView draws each row from its CallInfo,
 * comparing the row's display name with ownId (the coordinator) and the session's SIP endpoint
 * (the current user) to decide which buttons show and what status appears. Mic toggles send remote
 * mute requests through the call manager. The micActive flag is kept between clicks so that later
 * data changes can mute newly connected calls again. Speaker toggles switch the device
 * speakerphone through AudioManager.
 */
package com.ui.activities.chat;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.model.CallInfo;
import com.framework.core.SwnDirect;
import com.framework.core.call.CallManager;
import com.framework.core.session.ConfigRepository;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.List;

final class CallDashboardAdapter2 extends ArrayAdapter<CallInfo> implements View.OnClickListener {

    private AudioManager audioManager;
    /**
     * The backing list is shared with the ArrayAdapter superclass, so changes made here to its
     * entries show up on the next redraw.
     */
    final ArrayList<CallInfo> calls;
    private ConfigRepository userProfile;
    private CallManager callController;
    /**
     * Set while the mic toggle is in the muted state. notifyDataSetChanged reads it to reapply
     * mute to connected calls.
     */
    private boolean micActive = false;

    HangupListener listener;
    private String ownId;

    public CallDashboardAdapter2(Context context, ArrayList<CallInfo> calls, String userName) {
        super(context, R.layout.direct_outgoingcall_dashboard, calls);
        this.calls = calls;
        this.ownId = userName;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        callController = SwnDirect.getInstance().launchHelper;
        userProfile = SwnDirect.getInstance().sessionManager;
        // Every adapter starts with audio routed away from the speakerphone, whatever the earlier
        // state was.
        setSpeakerphone(false);
    }

    private void setSpeakerphone(boolean on) {
        if (null != audioManager) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Scans the whole list without stopping early, so if several entries share an id the last one
     * is returned. Returns null when none matches.
     */
    final CallInfo findCall(int callId) {
        CallInfo retCallInfo = null;
        for (CallInfo callInfo : calls) {
            if (callInfo.callId == callId) {
                retCallInfo = callInfo;
            }
        }
        return retCallInfo;
    }

    @Override
    public final void clear() {
        calls.clear();
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // With no coordinator id, no row can be classified, so no view is produced.
        if (this.ownId == null) {
            return null;
        }
        final CallInfo call = calls.get(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final CallRowHolder viewHolder;

        if (view == null) {
            viewHolder = new CallRowHolder();
            view = inflater.inflate(R.layout.direct_outgoingcall_dashboard, viewGroup, false);
            viewHolder.row = view.findViewById(R.id.icallrowparent11);
            viewHolder.nameView = viewHolder.row.findViewById(R.id.callername);
            viewHolder.statusView = viewHolder.row.findViewById(R.id.callstatus);
            viewHolder.micButton = viewHolder.row.findViewById(R.id.i_cmic);
            viewHolder.speakerButton = viewHolder.row.findViewById(R.id.i_speaker);
            viewHolder.dialpadButton = viewHolder.row.findViewById(R.id.i_dialpad);
            viewHolder.hangupButton = view.findViewById(R.id.i_hangup);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CallRowHolder) view.getTag();
        }

        // Each button carries its row position as its tag, so the shared onClick can find the
        // matching CallInfo.
        viewHolder.micButton.setTag(position);
        viewHolder.speakerButton.setTag(position);
        viewHolder.hangupButton.setTag(position);

        // A call id of -1 disables hang-up for that row.
        viewHolder.hangupButton.setEnabled(call.callId != -1);

        // click listeners
        viewHolder.micButton.setOnClickListener(this);
        viewHolder.speakerButton.setOnClickListener(this);
        viewHolder.hangupButton.setOnClickListener(this);

        // set name
        final String name = call.userName == null ? call.displayName : call.userName;
        viewHolder.nameView.setText(name);

        // microphone
        viewHolder.micButton.setBackgroundResource(call.muted ? R.drawable.direct_mic_pressed : R.drawable.direct_mic);

        // current user speaker
        if (call.speaker && call.displayName != null && call.displayName.equals(userProfile.getSipEndpoint())) {
            viewHolder.speakerButton.setBackgroundResource(R.drawable.direct_speaker_pressed);
            setSpeakerphone(true);
        } else if (call.displayName != null && call.displayName.equals(userProfile.getSipEndpoint())) {
            viewHolder.speakerButton.setBackgroundResource(R.drawable.direct_speaker);
            setSpeakerphone(false);
        }

        // coordinator row: no hangup action
        if (call.displayName != null && call.displayName.equals(ownId)) {
            setRowVisibility(viewHolder, call.displayName.equals(userProfile.getSipEndpoint()), false);
            viewHolder.statusView.setTextColor(Color.parseColor("#7E7E7E"));
            viewHolder.statusView.setText(R.string.direct_coordinator);
        } else if (call.displayName != null && call.displayName.equals(userProfile.getSipEndpoint())) {
            // current user's own row
            setRowVisibility(viewHolder, call.displayName.equals(userProfile.getSipEndpoint()), ownId.equals(userProfile.getSipEndpoint()));
            viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.direct_connected));
            viewHolder.statusView.setText(R.string.direct_connected);
        } else {
            // other participants
            setRowVisibility(viewHolder, call.displayName != null && call.displayName.equals(userProfile.getSipEndpoint()), ownId.equals(userProfile.getSipEndpoint()));
            // States 0 to 3 show ringing. State 4 shows connecting and makes mic and speaker
            // unclickable. State 5 shows connected and makes them clickable again. State 6 shows
            // disconnected and state 7 shows retrying. Any other value leaves the status text as
            // it was.
            switch (call.callState) {
                case 0:
                case 1:
                case 2:
                case 3:
                    viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.direct_connecting_ringing));
                    viewHolder.statusView.setText(R.string.direct_ringing);
                    break;
                case 5:
                    viewHolder.micButton.setClickable(true);
                    viewHolder.speakerButton.setClickable(true);
                    viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.direct_connected));
                    viewHolder.statusView.setText(R.string.direct_connected);
                    break;
                case 4:
                    viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.direct_connecting_ringing));
                    viewHolder.statusView.setText(R.string.direct_connecting);
                    // disable buttons while connecting
                    viewHolder.micButton.setClickable(false);
                    viewHolder.speakerButton.setClickable(false);
                    break;
                case 6:
                    viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.direct_disconnect));
                    viewHolder.statusView.setText(R.string.direct_call_disconnected);
                    break;
                case 7:
                    viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.direct_connecting_ringing));
                    viewHolder.statusView.setText(R.string.direct_call_retrying);
                    break;
            }
        }

        return view;
    }

    /**
     * Mic and speaker show only on the current user's row, and hang-up only when isAdmin is true.
     * The dialpad is always INVISIBLE, so it still takes up layout space.
     */
    private static void setRowVisibility(CallRowHolder viewHolder, boolean isCurrentUser, boolean isAdmin) {
        viewHolder.dialpadButton.setVisibility(View.INVISIBLE);
        viewHolder.micButton.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
        viewHolder.speakerButton.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
        viewHolder.hangupButton.setVisibility(!isAdmin ? View.GONE : View.VISIBLE);
    }

    interface HangupListener {
        void onHangup(int callId);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.i_cmic) {
            Integer position = (Integer) view.getTag();
            List<Integer> connectedCalls = new ArrayList<>();
            boolean isAllCallsMic = false;
            for (CallInfo callInfo : calls) {
                // If the current user is the coordinator, every call in state 5 with a real id is
                // collected. Otherwise only the call whose display name is the coordinator's is
                // collected. Ids of -1 are always skipped.
                if (ownId.equals(userProfile.getSipEndpoint()) && callInfo.callState == 5 && callInfo.callId != -1) {
                    connectedCalls.add(callInfo.callId);
                } else if (ownId.equals(callInfo.displayName) && callInfo.callId != -1) {
                    connectedCalls.add(callInfo.callId);
                }
                // Once any call is in state 5 the flag stays true. With none in state 5, the mic
                // click does nothing at all.
                if (!isAllCallsMic) {
                    isAllCallsMic = callInfo.callState == 5;
                }
            }

            if (isAllCallsMic) {
                // Flips the clicked row's muted flag, mirrors it into micActive and the button
                // image, then sends the matching mute request for every collected call id.
                if (!calls.get(position).muted) {
                    calls.get(position).muted = true;
                    micActive = true;
                    view.setBackgroundResource(R.drawable.direct_mic_pressed);
                    for (Integer callId : connectedCalls) {
                        setRemoteMute(callId, true);
                    }
                } else {
                    calls.get(position).muted = false;
                    micActive = false;
                    view.setBackgroundResource(R.drawable.direct_mic);
                    for (Integer callId : connectedCalls) {
                        setRemoteMute(callId, false);
                    }
                }
            }
        } else if (id == R.id.i_speaker) {
            Integer position = (Integer) view.getTag();
            // Toggles the row's speaker flag and applies it to the device speakerphone at once.
            // getView reapplies it on later redraws of the current user's row.
            if (!calls.get(position).speaker) {
                calls.get(position).speaker = true;
                view.setBackgroundResource(R.drawable.direct_speaker_pressed);
                setSpeakerphone(true);
            } else {
                calls.get(position).speaker = false;
                view.setBackgroundResource(R.drawable.direct_speaker);
                setSpeakerphone(false);
            }
        } else if (id == R.id.i_hangup) {
            // Without a listener the click is ignored and the row state is not changed.
            if (this.listener != null) {
                Integer position = (Integer) view.getTag();
                int callId = calls.get(position).callId;


                // set the call model state so the UI updates
                CallInfo call = calls.get(position);
                // The row is marked disconnected locally before the listener runs, so the list
                // redraws as disconnected without waiting for the call layer.
                call.callState = 6;
                call.mediaState = 200;

                notifyDataSetInvalidated();
                listener.onHangup(callId);
            }
        }
    }

    /**
     * Muting calls queryCallHeld and unmuting calls queryCallMuted on the call manager. Both are
     * subscribed with static handlers whose bodies are empty, so results and errors have no effect
     * here.
     */
    private void setRemoteMute(int callId, boolean value) {
        if (value) {
            callController.queryCallHeld(callId).subscribe(response -> CallDashboardAdapter2.onMuteSuccess(response), error -> CallDashboardAdapter2.onMuteError(error));
        } else {
            callController.queryCallMuted(callId).subscribe(response -> CallDashboardAdapter2.onUnmuteSuccess(response), error -> CallDashboardAdapter2.onUnmuteError(error));
        }
    }


    private static void onMuteSuccess(Boolean response) throws Exception {

    }

    private static void onMuteError(Throwable error) throws Exception {

    }

    private static void onUnmuteSuccess(Boolean response) throws Exception {

    }

    private static void onUnmuteError(Throwable error) throws Exception {

    }

    /**
     * Every data change, including clear(), comes through here. While the coordinator's mic is
     * muted, mute is sent again to each call in state 5, so calls that connected after the toggle
     * are muted too.
     */
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (micActive && ownId.equals(userProfile.getSipEndpoint())) {
            // if any connected calls, set mute for them when mic is currently muted
            for (CallInfo call : calls) {
                if (call.callState == 5) {
                    setRemoteMute(call.callId, true);
                }
            }
        }
    }

    /**
     * Caches a row's child views in the row view's tag, so recycled views skip findViewById.
     */
    final class CallRowHolder {
        LinearLayout row;
        TextView nameView;
        TextView statusView;
        ImageView micButton;
        ImageView speakerButton;
        ImageView hangupButton;
        ImageView dialpadButton;
    }
}
