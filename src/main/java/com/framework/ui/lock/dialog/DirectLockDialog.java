/*
 * Lock prompt that back presses and cancel cannot dismiss. It forwards the typed password and the
 * forgot-password tap to the activity-scoped lock view model, which decides what follows.
 */
package com.framework.ui.lock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.lock.viewmodel.DirectLockViewModel;
import com.framework.ui.lock.viewmodel.LockViewModel;
import com.framework.ui.dialog.DialogUtils;
import com.obmerex.nmdirect.R;

public final class DirectLockDialog extends Dialog {
    private final EditText passwordField;

    public DirectLockDialog(Context context) {
        super(context, R.style.DirectLock);

        // The context must be a FragmentActivity; the cast throws ClassCastException for any other
        // context, such as an application context.
        FragmentActivity activity = (FragmentActivity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.direct_view_lock);
        setCancelable(false);
        final Button button = findViewById(R.id.btnSubmit);
        TextView forgotPasswordView = findViewById(R.id.tvForgotPassword);
        passwordField = findViewById(R.id.etPassword);

        // Activity scope gives this dialog the same view model instance, and the same events, as
        // other observers in the activity.
        final DirectLockViewModel viewModel = ViewModelProviders.of(activity).get(LockViewModel.class);

        button.setOnClickListener(v -> submit(viewModel, v));
        forgotPasswordView.setOnClickListener(v -> forgotPassword(viewModel, v));
    }

    private void submit(DirectLockViewModel viewModel, View v) {
        // Sends the raw text; trimming and the comparison happen in the view model.
        viewModel.submitPassword(passwordField.getText().toString());
    }

    private static void forgotPassword(DirectLockViewModel viewModel, View v) {
        viewModel.requestPasswordReset();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored.
    }

    public void hideKeyboard() {
        DialogUtils.hideKeyboard(getContext(), passwordField);
    }
}
