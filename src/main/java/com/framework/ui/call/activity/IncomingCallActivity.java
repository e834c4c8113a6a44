/*
 * Shows a dialog-styled incoming-call prompt over the lock screen with answer and reject buttons.
 * The activity-scoped IncomingCallViewModel provides the title and a dismiss event. Each button
 * picks the call or conference handler from incomingCall.type. Both buttons and the dismiss event
 * end in closeScreen, which clears the lock-screen flags and finishes.
 */
package com.framework.ui.call.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.ui.BaseActivity;
import com.framework.ui.UiListener;
import com.framework.ui.UiModule;
import com.framework.ui.call.viewmodel.IncomingCallViewModel;
import com.obmerex.nmdirect.R;

public class IncomingCallActivity extends BaseActivity
{
    private IncomingCallViewModel viewModel;

    @BindView(R.id.incoming_call_reject)
    View btReject;

    @BindView(R.id.incoming_call_answer)
    View btAnswer;

    @BindView(R.id.incoming_call_title)
    TextView tvTitle;

    public static void start(Context context)
    {

        Intent intent = new Intent(context, IncomingCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a second
        // prompt.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logger.log("IncomingCallActivity", "onCreate");
        // The dialog theme is set before super.onCreate and setContentView, so the window and
        // views are built with it.
        setTheme(R.style.DirectTheme_Dialog);
        active = false;
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it, so the user must answer or reject.
        setFinishOnTouchOutside(false);
        UiModule.initialize();
        UiListener.showOverLockScreen(this);
        setContentView(R.layout.direct_activity_incoming_call);
        ButterKnife.bind(this);

        // Obtain ViewModel from ViewModelProviders, scoped to this activity.
        viewModel = ViewModelProviders.of(this).get(IncomingCallViewModel.class);

        viewModel.dismissEvent.observe(this, this::dismissDialog);
        viewModel.title.observe(this, this::showTitle);

        btAnswer.setOnClickListener(this::onAnswerClicked);
        btReject.setOnClickListener(this::onRejectClicked);
    }

    private void dismissDialog(Object o)
    {
        closeScreen();
    }


    /**
     * Back is ignored for the same reason: the prompt leaves only through a button or the dismiss
     * event.
     */
    @Override
    public void onBackPressed()
    {
        // Do Nothing
    }

    private void showTitle(String title)
    {
        tvTitle.setText(title);
    }

    private void onAnswerClicked(View view)
    {
        // A type other than CALL or CONFERENCE reaches no handler, but the screen still closes.
        switch(viewModel.incomingCall.type)
        {
            case CALL:
                viewModel.callHandler.answer();
                break;

            case CONFERENCE:
                viewModel.conferenceHandler.answer();
                break;

            default:
                break;
        }
        closeScreen();
    }

    private void onRejectClicked(View view)
    {
        switch(viewModel.incomingCall.type)
        {
            case CALL:
                viewModel.callHandler.reject();
                break;

            case CONFERENCE:
                viewModel.conferenceHandler.reject();
                break;

            default:
                break;
        }
        closeScreen();
    }

    private void closeScreen()
    {
        UiModule.initialize();
        UiListener.clearLockScreenFlags(this);
        finish();
    }
}
