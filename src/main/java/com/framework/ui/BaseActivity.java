/*
 * Base for the app's screens. On a rooted device it finishes at once; otherwise it applies the
 * user's locale to the base context and wires LockViewModel's one-shot events to keyboard hiding,
 * toasts, actions, a progress dialog and alerts. It recreates itself on the action_recreate
 * broadcast and finishes on any core event. While resumed, it combines lock state, call state and
 * lockStream to show or dismiss a LockDialog. Resume-time subscriptions are cleared on pause, and
 * create-time ones on destroy.
 */
package com.framework.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.framework.core.SwnDirect;
import com.framework.core.call.state.CallState;
import com.framework.core.function.Consumer;
import com.framework.core.function.Triple;
import com.framework.core.logging.Logger;
import com.framework.core.sip.ConnectionState;
import com.framework.core.sip.SessionManager;
import com.framework.ui.common.action.Action;
import com.framework.ui.dialog.DialogUtils;
import com.framework.ui.lock.LockController;
import com.framework.ui.lock.LockState;
import com.framework.ui.lock.dialog.LockDialog;
import com.framework.ui.lock.viewmodel.LockViewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

/**
 * Base activity class encapsulates appropriate locking
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shared lock controller; every resume and user interaction is recorded on it, and its
     * lockStates drive the lock dialog.
     */
    protected final LockController lockController = UiModule.getInstance().getUiController();

    /**
     * Non-null exactly while this activity shows the lock, which keeps updateLockDialog from
     * creating a second dialog.
     */
    private LockDialog lockDialog;
    private LockViewModel viewModel;
    protected final Logger logger = SwnDirect.getInstance().preferences;

    /**
     * Filled in onResume and cleared in onPause, so lock and session updates stop while the screen
     * is not in front.
     */
    private final io.reactivex.disposables.CompositeDisposable resumeDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Filled in onCreate and cleared in onDestroy.
     */
    private final io.reactivex.disposables.CompositeDisposable createDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Read by isActive; while false, combined lock updates are dropped and the lock dialog stays
     * as it is. Subclasses can set it.
     */
    protected boolean active = true;

    /**
     * Reused across showToast calls, so a new message replaces the visible text instead of
     * queueing another toast.
     */
    private Toast toast;
    private ProgressDialog progressDialog;
    private Dialog alertDialog;
    /**
     * Triggered by LocaleUpdater's action_recreate broadcast; recreating runs attachBaseContext
     * again, which picks up the new locale.
     */
    private BroadcastReceiver recreateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            BaseActivity.this.recreate();
        }
    };

    /**
     * Third input to the lock combination, read as "backgrounded". The default emits false once
     * and keeps it, so it never hides the dialog. An override that emits true dismisses or
     * withholds the lock dialog.
     */
    protected Observable<Boolean> lockStream() {
        return io.reactivex.subjects.BehaviorSubject.createDefault(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any other setup; finish plus return leaves onCreate before any observer,
        // receiver or subscription is registered.
        if (SwnDirect.getInstance().preferenceStore.isRooted()) {
            Toast.makeText(this, "Unable to run on rooted device", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Block screenshots unless the UI configuration allows them
        if (!UiModule.getInstance().config.enabled){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Observers are bound to this activity's lifecycle. LiveData hands its latest value to a
        // new observer, for example after rotation, and the OneShotData wrappers stop that
        // repeated value from being handled a second time.
        viewModel = ViewModelProviders.of(this).get(LockViewModel.class);
        viewModel.clearEvents.observe(this, this::onDismissRequested);
        viewModel.errorMessages.observe(this, this::onToastRequested);
        viewModel.navigationEvents.observe(this, this::onActionRequested);
        viewModel.loadingState.observe(this, this::showProgressMessage);
        viewModel.alertData.observe(this, this::showAlert);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(recreateReceiver, new IntentFilter("action_recreate"));

        // Any item from the core event subject finishes this activity; the subscription lasts
        // until onDestroy.
        Disposable locationListener = UiModule.getInstance().core.eventSubject
                .hide()
                .subscribe(this::finishOnEvent);

        createDisposables.add(locationListener);
    }

    private void finishOnEvent(Object event) throws Exception {
        finish();
    }

    /**
     * Only hides the soft keyboard of the current lock dialog and leaves the dialog open; it does
     * nothing when no dialog exists.
     */
    private void dismissDialog(Object event) {
        Consumer<LockDialog> hideKeyboard = LockDialog::hideKeyboard;
        LockDialog lockDialog = this.lockDialog;
        if (lockDialog != null) {
            hideKeyboard.execute(lockDialog);
        }
    }

    private void onDismissRequested(OneShotData<Object> oneShot) {
        oneShot.consumeOnce(this::dismissDialog);
    }

    private void onToastRequested(OneShotData<String> oneShot) {
        oneShot.consumeOnce(this::showToast);
    }

    private void applyAction(Action action) {
        action.perform(this);
    }

    private void onActionRequested(OneShotData<Action> oneShot) {
        oneShot.consumeOnce(this::applyAction);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to the screen counts as an interaction on the lock controller.
        lockController.recordInteraction();

        SessionManager sessionManager = SwnDirect.getInstance().locationProvider;

        // Forwards every connection state to onSessionEvent, which is empty here and can be
        // overridden by subclasses.
        resumeDisposables.add(sessionManager.sipClient
                .stateSubject
                .subscribe(this::onSessionEvent));

        // combineLatest emits only after all three sources have emitted, then again whenever any
        // of them changes. Example: locked, call state INACTIVE and lockStream false produce a
        // Triple of that LockState, false and false, which shows the dialog.
        Disposable disposable =
                Observable.combineLatest(
                        lockController.lockStates.hide(),
                        SwnDirect.getInstance().launchHelper.callStateSubject.hide().map(BaseActivity::isCallActive),
                        lockStream(),
                        Triple::new)

                        .filter(this::isActive)
                        .subscribe(this::updateLockDialog);
        resumeDisposables.add(disposable);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause. Unlike dispose, clear lets the next onResume add fresh
        // subscriptions to the same container.
        resumeDisposables.clear();
        super.onPause();
    }

    /**
     * Records every user interaction with the lock controller.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        lockController.recordInteraction();
    }

    /**
     * Filter for the combined lock stream; ignores the Triple and passes items only while active
     * is true.
     */
    private boolean isActive(Triple triple) throws Exception {
        return active;
    }

    /**
     * The casts depend on the source order given to combineLatest: LockState, then the call flag,
     * then the lockStream value.
     */
    private void updateLockDialog(Triple triple) throws Exception {
        boolean locked = ((LockState) triple.first).locked;
        boolean callActive = (Boolean) triple.second;
        boolean backgrounded = (Boolean) triple.third;

        // If no dialog is showing, nothing happens here, so onLockChanged(false) fires only once
        // per dismissal.
        if (backgrounded || !locked) {
            if (lockDialog != null) {
                lockDialog.dismiss();
                lockDialog = null;
                onLockChanged(false);
            }
        } else {
            // Do not show the dialog while a call is active.
            if (!callActive && lockDialog == null) {
                // Created only when none exists, so repeated locked emissions never stack dialogs.
                // During a call, a locked state leaves any existing dialog as it is.
                lockDialog = new LockDialog(this);
                lockDialog.show();

                onLockChanged(true);
            }
        }
    }

    public void onSessionEvent(ConnectionState state) {
    }

    /**
     * Every state except INACTIVE counts as an active call.
     */
    private static Boolean isCallActive(CallState state) throws Exception {
        return state != CallState.INACTIVE;
    }

    /**
     * Hook for subclasses: called with true right after the lock dialog is shown and with false
     * right after it is dismissed.
     */
    protected void onLockChanged(boolean locked) {
    }

    /**
     * This shows the event only if it has not already been consumed, and marks it consumed.
     */
    public void showToastOnce(OneShotData<String> oneShot) {
        oneShot.consumeOnce(this::showToast);
    }

    public void showToast(String message) {
        // The first call creates the toast; later calls only change its text before showing it
        // again.
        if (toast == null)
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        else
            toast.setText(message);
        toast.show();
    }

    public void showProgressMessage(int msgResId) {
        // A resource id of 0 hides the dialog, the same value BaseViewModel.clearLoading posts.
        // Any other id is resolved to a string and shown.
        if (msgResId == 0) {
            hideProgressDialog();
        } else {
            String message = getResources().getString(msgResId);
            showProgressDialog(message);
        }
    }

    public final void showProgressDialog(String message) {
        try {
            // A dialog that is still showing is reused and only its message changes; a missing or
            // dismissed one is replaced by a new ProgressDialog. Any exception while building or
            // showing it is swallowed.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public final void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulled so the next showProgressDialog builds a fresh dialog.
            progressDialog = null;
        }
    }

    public void showAlert(AlertMessage message) {
        // Drops messages whose cancelable flag is false, and also drops new messages while
        // DialogUtils reports the previous alert dialog as still showing.
        if (message.cancelable && !DialogUtils.isDialogShowing(alertDialog)) {
            alertDialog = DialogUtils.showDefaultDialog(this, message);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing here stops the core event subscription from calling finish on a destroyed
        // activity.
        createDisposables.clear();

        super.onDestroy();

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(recreateReceiver);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the activity's resources use the user's locale. The locale is
        // set on a copy of the configuration before a new context is built from it.
        Locale newLocale = SwnDirect.getInstance().sessionManager.getUserLocale();
        Resources resources = base.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(newLocale);
        Context newContext = base.createConfigurationContext(configuration);

        super.attachBaseContext(newContext);
    }
}
