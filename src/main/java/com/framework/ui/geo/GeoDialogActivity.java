/*
 * Shows geofence dialogs over the lock screen, driven by a GeofenceViewModel. onCreate observes
 * three streams: one-shot actions that are performed with this activity as context, states that
 * each map to a dialog or a system request, and one-shot toast messages. Only one dialog is
 * tracked at a time; showing a new one dismisses the current one. Each dialog button sends an
 * event back to the view model, and the results of the permission and location-settings requests
 * come back through request codes 1 and 2 and are forwarded as view model events.
 */
package com.framework.ui.geo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.geo.GeoManager;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.geo.report.GeoStatusText;
import com.framework.ui.DataConsumer;
import com.framework.ui.OneShotData;
import com.framework.ui.UiListener;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.dialog.DialogUtils;
import com.framework.ui.screen.ScreenInfo;
import com.framework.ui.screen.ScreenType;
import com.obmerex.nmdirect.R;

@ScreenInfo(type = ScreenType.GEO_DIALOG)
public class GeoDialogActivity extends AppCompatActivity {

    private GeofenceViewModel viewModel;
    /**
     * The dialog now shown, or null; showDialog replaces it and dismissDialog clears it.
     */
    private Dialog currentDialog = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, GeoDialogActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiModule.getInstance();
        // Makes this activity appear over the lock screen; onDestroy clears the flags again.
        UiListener.showOverLockScreen(this);

        // ViewModelProviders scopes the view model to this activity, so it outlives a
        // configuration change while the observers are attached again.
        viewModel = ViewModelProviders.of(this).get(GeofenceViewModel.class);
        viewModel.actions.observe(this, this::observeActions);
        viewModel.state.observe(this, this::showState);
        viewModel.messages.observe(this, this::observeToasts);
    }

    private void runAction(Action action) {
        action.perform(this);
    }

    private void observeActions(OneShotData<Action> event) {
        // Each action wrapped in OneShotData is handed to runAction through consumeOnce.
        event.consumeOnce((DataConsumer<Action>) this::runAction);
    }

    /**
     * Dispatches on the concrete GeoState class; a state of any other class logs a warning and
     * finishes the activity.
     */
    private void showState(GeoState state) {
        if (state instanceof GeoState.OptInState) {
            final GeoState.OptInState optInState = (GeoState.OptInState) state;
            // The view model is copied into a local so that the static click and show handlers
            // receive it as an argument.
            final GeofenceViewModel viewModel_ = viewModel;
            // The item order fixes the indexes onOptInChoice receives: 0 opt in once, 1 opt out
            // once, 2 always opt in, 3 always opt out. Since the dialog cannot be cancelled, back
            // does not close it.
            final Dialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(optInState.message)
                    .setItems(new CharSequence[] {
                            getString(R.string.direct_opt_in_this_alert_only),
                            getString(R.string.direct_opt_out_this_alert_only),
                            getString(R.string.direct_always_opt_in),
                            getString(R.string.direct_always_opt_out)
                    }, (dialogInterface, i) -> onOptInChoice(viewModel_, optInState, dialogInterface, i))
                    .create();
            // Once the dialog is on screen, onOptInShown reports that it was displayed.
            dialog.setOnShowListener(dialogInterface -> onOptInShown(viewModel_, optInState, dialogInterface));

            showDialog(dialog);
        } else
        if (state instanceof GeoState.AltMessageState) {
            final GeoState.AltMessageState altMessageState = (GeoState.AltMessageState) state;
            final GeofenceViewModel viewModel_ = viewModel;
            // The message is wrapped in bold tags and rendered as HTML, with the flagged fromHtml
            // on API 24 and later and the one-argument form before that.
            final String html = "<b>" + altMessageState.message + "</b>";
            final Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                            : Html.fromHtml(html))
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> onAltChoice(viewModel_, altMessageState, dialogInterface, i))
                    .setCancelable(false)
                    .create();
            dialog.setOnShowListener(dialogInterface -> onAltShown(viewModel_, altMessageState, dialogInterface));

            showDialog(dialog);
        } else
        if (state instanceof GeoState.ConfirmDialog) {
            final GeoState.ConfirmDialog confirmDialog = (GeoState.ConfirmDialog) state;

            final GeofenceViewModel viewModel_ = viewModel;
            // OK sends a retry request and Cancel sends a permissionGrants event; show is called
            // here and again by showDialog, which also records the dialog as current.
            final Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(confirmDialog.title)
                .setMessage(confirmDialog.message)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> onConfirmOk(viewModel_, dialogInterface, i))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> onConfirmCancel(viewModel_, dialogInterface, i))
                .setCancelable(false).show();

            showDialog(dialog);
        } else
        if (state instanceof GeoState.PermissionRequest) {
            final GeoState.PermissionRequest permissionRequest = (GeoState.PermissionRequest) state;

            // Any dialog is closed before the system permission prompt, whose answer comes back in
            // onRequestPermissionsResult with code 1.
            dismissDialog();
            ActivityCompat.requestPermissions(this, permissionRequest.permissions, 1);
        } else
        if (state instanceof GeoState.RetryDialog) {
            final GeoState.RetryDialog retryDialog = (GeoState.RetryDialog) state;

            final GeofenceViewModel viewModel_ = viewModel;
            // OK sends a settings event and Cancel sends an ignore event to the view model.
            final Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(retryDialog.title)
                    .setMessage(retryDialog.message)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> onRetryConfirm(viewModel_, dialogInterface, i))
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> onRetryCancel(viewModel_, dialogInterface, i))
                    .setCancelable(false).show();

            showDialog(dialog);
        } else
        if (state instanceof GeoState.LocationSettingsState) {
            dismissDialog();
            // Opens the system location settings; on return, onActivityResult sees code 2.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
        } else
        if (state instanceof GeoState.LoadingState) {
            // A spinner that cannot be cancelled, shown while geo data loads.
            final Dialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            ((ProgressDialog) dialog).setMessage(getString(R.string.direct_geo_data_loading));
            ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);

            showDialog(dialog);
        } else {
            SwnDirect.getInstance().preferences.warning(getClass().getSimpleName(), "Unknown dialog " + state);
            finish();
        }
    }

    private void observeToasts(OneShotData<String> data) {
        data.consumeOnce((DataConsumer<String>) this::showToast);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity window.
        dismissDialog();
        UiModule.getInstance();
        UiListener.clearLockScreenFlags(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the location-settings screen; its resultCode and data are ignored, and the
        // view model gets a continue event either way.
        if (requestCode == 2) {
            viewModel.continueEvents.execute(CommonEvents.INSTANCE);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the permission request; the grant results are not inspected here but left for
        // the view model to handle after the event.
        if (requestCode == 1) {
            viewModel.permissionEvents.execute(CommonEvents.INSTANCE);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static void onOptInChoice(GeofenceViewModel viewModel_,
                                      GeoState.OptInState state,
                                      DialogInterface dialogInterface,
                                      int choice) {
        // The index comes from setItems; anything outside 0 to 3 sends nothing.
        switch (choice) {
            case 0:
                viewModel_.optInClicks.execute(state.geofence);
                break;

            case 1:
                viewModel_.optOutClicks.execute(state.geofence);
                break;

            case 2:
                viewModel_.alwaysOptInClicks.execute(state.geofence);
                break;

            case 3:
                viewModel_.alwaysOptOutClicks.execute(state.geofence);
        }
    }

    private static void onOptInShown(GeofenceViewModel viewModel_,
                                     GeoState.OptInState state,
                                     DialogInterface dialogInterface) {
        GeoInfo geofence = state.geofence;
        GeoManager geoManager = viewModel_.geoInfoManager;
        long geoId = geofence.geoId;
        // Logs and reports that the opt-in dialog was displayed for this geofence id, giving both
        // a message and a voice status text.
        geoManager.logger.debug("GeoManager", "notifyOptInShown");
        geoManager.statusReporter.report(geoId, GeoStatusText.GEOFENCE_MESSAGE_OPT_IN_DIALOG_DISPLAYED,
                GeoStatusText.GEOFENCE_VOICE_OPT_IN_DIALOG_DISPLAYED);
    }

    private static void onAltChoice(GeofenceViewModel viewModel_,
                                    GeoState.AltMessageState state,
                                    DialogInterface dialogInterface,
                                    int chooseIndex) {
        // The index is ignored because the dialog has only one button.
        viewModel_.alternativeMessageClicks.execute(state.geofence);
    }

    private static void onAltShown(GeofenceViewModel viewModel_,
                            GeoState.AltMessageState state,
                            DialogInterface dialogInterface) {
        GeoInfo geofence = state.geofence;
        GeoManager geoManager = viewModel_.geoInfoManager;
        long geoId = geofence.geoId;
        geoManager.logger.debug("GeoManager", "notifyAltMessageShown");
        // Reports that the alternative-message dialog was displayed, with a message and a voice
        // status text for the geofence id.
        geoManager.statusReporter.report(geoId, GeoStatusText.GEOFENCE_MESSAGE_ALT_MESSAGE_DISPLAYED,
                GeoStatusText.GEOFENCE_VOICE_ALT_MESSAGE_DISPLAYED);
    }

    private void showDialog(Dialog dialog) {
        // The old dialog is dismissed first so the new one is the only one tracked.
        dismissDialog();
        currentDialog = dialog;
        currentDialog.show();
    }

    private void dismissDialog() {
        // The dialog is dismissed and the reference cleared only while DialogUtils reports it
        // showing; otherwise the reference stays until the next showDialog.
        if (DialogUtils.isDialogShowing(currentDialog)) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    private static void onRetryConfirm(GeofenceViewModel viewModel_,
                                       DialogInterface dialogInterface,
                                       int i) {
        // Retry dialog OK: tells the view model to proceed to location settings.
        viewModel_.settingsEvents.execute(CommonEvents.INSTANCE);
    }

    private static void onRetryCancel(GeofenceViewModel viewModel_,
                                      DialogInterface dialogInterface,
                                      int i) {
        // Retry dialog Cancel: tells the view model the user chose to ignore.
        viewModel_.ignoreEvents.execute(CommonEvents.INSTANCE);
    }

    private static void onConfirmCancel(GeofenceViewModel viewModel_,
                                        DialogInterface dialogInterface,
                                        int i) {
        // Confirm dialog Cancel is wired to the permissionGrants stream.
        viewModel_.permissionGrants.execute(CommonEvents.INSTANCE);
    }

    private static void onConfirmOk(GeofenceViewModel viewModel_,
                                    DialogInterface dialogInterface,
                                    int i) {
        // Confirm dialog OK is wired to the retryRequests stream.
        viewModel_.retryRequests.execute(CommonEvents.INSTANCE);
    }
}
