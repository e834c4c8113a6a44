/*
 * Runs the in-call screen shown over the lock screen. onCreate gets a CallDashboardViewModel
 * scoped to this activity and observes its LiveData fields, pushing each value into the title,
 * duration, coordinator panel, join button, hang-up button and participant adapter. Mic, speaker
 * and dialpad presses arrive from the adapter through callListener; join and hang-up are direct
 * clicks. All of these act on the view model's VoiceCallManager. Hanging up, a confirmed back
 * press or the view model's close event all end in closeScreen, which clears the lock-screen flags
 * and finishes.
 */
package com.framework.ui.call.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.core.call.VoiceCallManager;
import com.framework.core.call.state.ConnectionState;
import com.framework.core.util.StringUtils;
import com.framework.ui.BaseActivity;
import com.framework.ui.UiListener;
import com.framework.ui.UiModule;
import com.framework.ui.call.CallActionListener;
import com.framework.ui.call.CallDashboardAdapter;
import com.framework.ui.call.DashboardItem;
import com.framework.ui.call.viewmodel.CallDashboardViewModel;
import com.obmerex.nmdirect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class CallDashboardActivity extends BaseActivity
{
    private CallDashboardViewModel viewModel;

    private CallDashboardAdapter adapter;

    @BindView(R.id.call_dashboard_title)
    TextView tvTitle;

    @BindView(R.id.call_dashboard_join_conf)
    ImageView ivJoinConference;

    @BindView(R.id.call_dashboard_duration)
    TextView tvCallDuration;

    @BindView(R.id.call_dashboard_coordinator_panel)
    View vCoordinatorPanel;

    @BindView(R.id.call_dashboard_coordinator_name)
    TextView tvCoordinatorName;

    @BindView(R.id.call_dashboard_list)
    ListView lvParticipants;

    @BindView(R.id.call_dashboard_btn_hangup)
    View btHangup;

    /**
     * NEW_TASK lets callers outside an activity start this screen, and EXCLUDE_FROM_RECENTS keeps
     * it out of the recent-apps list.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, CallDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The inherited flag is cleared before super.onCreate, so it already reads false while the
        // base class sets up.
        active = false;
        super.onCreate(savedInstanceState);
        UiModule.initialize();
        UiListener.showOverLockScreen(this);
        setContentView(R.layout.direct_activity_call_dashboard);
        ButterKnife.bind(this);

        // callListener is a field, so it exists before onCreate runs; it reads viewModel only on
        // clicks, which come after viewModel is set below.
        adapter = new CallDashboardAdapter(this, callListener);
        lvParticipants.setAdapter(adapter);

        // Obtain ViewModel from ViewModelProviders, scoped to this activity.
        viewModel = ViewModelProviders.of(this).get(CallDashboardViewModel.class);

        // Each observer is tied to this activity's lifecycle, so views are touched only while it
        // is started and the observers are dropped on destroy.
        viewModel.closeEvent.observe(this, this::dismissDialog);
        viewModel.items.observe(this, this::showParticipants);
        viewModel.dialpadVisible.observe(this, this::onMuteChanged);
        viewModel.speakerVisible.observe(this, this::onHoldChanged);
        viewModel.elapsedTime.observe(this, this::showDuration);
        viewModel.connectionState.observe(this, this::updateJoinButton);
        viewModel.callerName.observe(this, this::showCoordinator);
        viewModel.title.observe(this, this::showTitle);
        viewModel.blinking.observe(this, this::setHangupEnabled);

        btHangup.setOnClickListener(this::onHangupClicked);
        ivJoinConference.setOnClickListener(this::onJoinConferenceClicked);
    }

    private void onHangupClicked(View view)
    {
        hangUp();
    }

    private void onJoinConferenceClicked(View view)
    {
        VoiceCallManager manager = viewModel.callManager;
        // The DTMF tone is sent only when the manager is available and both callInfo and its
        // dtmfMessage are present; otherwise the click does nothing.
        if(manager.isAvailableForCall() && manager.callInfo != null && manager.callInfo.dtmfMessage != null)
        {
            manager.sendDtmf(manager.callInfo.dtmfMessage.dtmf);
        }
    }

    private void dismissDialog(Object o)
    {
        closeScreen();
    }

    /**
     * Handles the buttons drawn by the adapter's rows, so the list itself holds the mic, dialpad
     * and speaker controls.
     */
    private CallActionListener callListener = new CallActionListener()
    {
        @Override
        public void onMicClick()
        {
            // Toggles the flag before the service call, e.g. false becomes true and mute is
            // requested. The UI is updated at the end of the method without waiting. Errors arrive
            // later on the main thread and set the flag and dialpadVisible back to the old value.
            viewModel.muted ^= true;
            if(viewModel.muted)
            {
                VoiceCallManager manager = viewModel.callManager;
                manager.callService.mute(manager.callId).observeOn(AndroidSchedulers.mainThread()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> {
                    viewModel.muted = false;
                    viewModel.dialpadVisible.setValue(false);
                });
            }
            else
            {
                VoiceCallManager manager = viewModel.callManager;
                manager.callService.unmute(manager.callId).observeOn(AndroidSchedulers.mainThread()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> {
                    viewModel.muted = true;
                    viewModel.dialpadVisible.setValue(true);
                });
            }
            viewModel.dialpadVisible.setValue(viewModel.muted);
        }

        @Override
        public void onDialpadClick()
        {
            DialpadActivity.start(CallDashboardActivity.this);
        }

        @Override
        public void onSpeakerClick()
        {
            // The toggled flag is applied to the audio route and then published so the speaker row
            // redraws pressed or not.
            viewModel.speakerOn ^= true;
            viewModel.applySpeaker(viewModel.speakerOn);
            viewModel.speakerVisible.setValue(viewModel.speakerOn);
        }
    };

    /**
     * Receives dialpadVisible values, which onMicClick keeps equal to the mute flag, and redraws
     * the rows with that mic state.
     */
    private void onMuteChanged(Boolean aBoolean)
    {
        adapter.micPressed = aBoolean;
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives speakerVisible values and redraws the rows with that speaker state.
     */
    private void onHoldChanged(Boolean aBoolean)
    {
        adapter.speakerPressed = aBoolean;
        adapter.notifyDataSetChanged();
    }

    private void showDuration(String duration)
    {
        tvCallDuration.setText(duration);
    }

    private void showTitle(String title)
    {
        tvTitle.setText(title);
    }

    /**
     * Receives blinking values; the same value decides in onKeyDown whether back offers a hang-up
     * dialog.
     */
    private void setHangupEnabled(Boolean aBoolean)
    {
        btHangup.setEnabled(aBoolean);
    }

    /**
     * The call is ended first, then the speaker is switched off so the audio route is reset, then
     * the screen closes.
     */
    private void hangUp()
    {
        viewModel.callManager.hangUp();
        viewModel.applySpeaker(false);
        closeScreen();
    }

    /**
     * Runs the same UiModule and UiListener pairing as onCreate, here to undo the over-lock-screen
     * flags before finishing.
     */
    private void closeScreen()
    {
        UiModule.initialize();
        UiListener.clearLockScreenFlags(this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed, so it never closes this screen by itself. Only when blinking is
        // true (null counts as false) does it ask to hang up. "No" just dismisses the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Boolean blinking = viewModel.blinking.getValue();
            if(blinking != null && blinking)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(getString(R.string.app_name));
                dialog.setMessage(getString(R.string.direct_do_u_want_hangup));
                dialog.setPositiveButton(getString(R.string.direct_yes), this::onHangupConfirmed);
                dialog.setNegativeButton(getString(R.string.direct_no), null);
                dialog.show();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onHangupConfirmed(DialogInterface dialog, int which)
    {
        hangUp();
    }


    private void showParticipants(List<DashboardItem> participantList)
    {
        adapter.items = participantList;
        adapter.notifyDataSetChanged();
    }


    /**
     * AVAILABLE shows a grey, tappable button and ACTIVE a blue, disabled one. Any other state
     * leaves the button as it was.
     */
    private void updateJoinButton(ConnectionState state)
    {
        switch(state)
        {
            case AVAILABLE:
                ivJoinConference.setVisibility(View.VISIBLE);
                ivJoinConference.setBackgroundResource(R.drawable.direct_grayconference);
                ivJoinConference.setEnabled(true);
                break;

            case ACTIVE:
                ivJoinConference.setVisibility(View.VISIBLE);
                ivJoinConference.setBackgroundResource(R.drawable.direct_blueconference);
                ivJoinConference.setEnabled(false);
                break;

            default:
                break;
        }
    }

    private void showCoordinator(String callerName)
    {
        // INVISIBLE keeps the panel's space in the layout, so the rest of the screen does not
        // shift when the name comes and goes.
        vCoordinatorPanel.setVisibility(StringUtils.isEmpty(callerName) ? View.INVISIBLE : View.VISIBLE);
        tvCoordinatorName.setText(callerName);
    }
}
