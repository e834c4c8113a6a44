/*
 * Lets the user give each of three channels (Wi-Fi, cellular data and PSTN) one of Option 1,
 * Option 2, Option 3 or the "--------" marker meaning not used. Each choice is persisted through
 * optionStore under key_wifi, key_cell or key_pstn. onCreate loads and normalizes the stored
 * values, then sets the labels and switches. A click on a card or its option label opens a
 * single-choice dialog whose handler enforces the rules, while the switch listeners handle turning
 * a channel off. Three rules hold: no two channels share an option, at least one channel stays in
 * use, and back navigation is blocked while a switched-on channel has no option.
 */
package com.ui.activities;

import com.obmerex.nmdirect.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Class for Network Settings Activity.
 */
public class NetworkSettingsActivity extends AbstractLockScreenActivity implements View.OnClickListener {

    private TextView wifiOptionText;
    private TextView cellDataOptionText;
    private TextView pstnOptionText;
    private TextView wifiDontUseText;
    private TextView cellDataDontUseText;
    private TextView pstnDontUseText;
    private View wifiCard;
    private View cellDataCard;
    private View pstnCard;
    /**
     * Normalized current option of each channel, "Option 1" to "Option 3" or "--------"; these are
     * what the selection handlers compare, and they are kept in step with optionStore.
     */
    private String wifiValue;
    private String cellDataValue;
    private String pstnValue;
    private SwitchCompat wifiSwitch;
    private SwitchCompat cellDataSwitch;
    private SwitchCompat pstnSwitch;
    private ConfigRepository optionStore;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // optionStore must be assigned before the stored options are read further down.
        this.optionStore = SwnDirect.getInstance().sessionManager;
        this.setContentView(R.layout.direct_activity_network);
        this.wifiCard = findViewById(R.id.network_settings_card_wifi);
        this.cellDataCard = findViewById(R.id.network_settings_card_cell_data);
        this.pstnCard = findViewById(R.id.network_settings_card_pstn);
        this.wifiSwitch = findViewById(R.id.network_settings_switch_wifi);
        // Listeners are attached only in onResume, so these setChecked calls in onCreate do not
        // run the switch listeners or write to optionStore.
        this.wifiSwitch.setChecked(true);
        this.cellDataSwitch = findViewById(R.id.network_settings_switch_cell_data);
        this.cellDataSwitch.setChecked(true);
        this.pstnSwitch = findViewById(R.id.network_settings_switch_pstn);
        this.pstnSwitch.setChecked(true);
        this.wifiOptionText = findViewById(R.id.network_settings_txt_wifi_option);
        // These values read from the layout text are overwritten below by the stored options.
        this.wifiValue = this.wifiOptionText.getText().toString();
        this.cellDataOptionText = findViewById(R.id.network_settings_txt_cell_data_option);
        this.cellDataValue = this.cellDataOptionText.getText().toString();
        this.pstnOptionText = findViewById(R.id.network_settings_txt_pstn_option);
        this.pstnValue = this.pstnOptionText.getText().toString();
        this.wifiDontUseText = findViewById(R.id.network_settings_txt_dont_use_wifi);
        this.cellDataDontUseText = findViewById(R.id.network_settings_txt_dont_use_cell_data);
        this.pstnDontUseText = findViewById(R.id.network_settings_txt_dont_use_pstn);
        String wifiOption = this.optionStore.getWifiOption();
        String cellOption = this.optionStore.getCellDataOption();
        String pstnOption = this.optionStore.getPstnOption();
        // Stored strings are normalized so later comparisons work: an empty value becomes
        // "--------", and a stored "Option 2" stays "Option 2".
        wifiOption = toOptionValue(wifiOption);
        cellOption = toOptionValue(cellOption);
        pstnOption = toOptionValue(pstnOption);
        this.wifiOptionText.setText(wifiOption);
        this.wifiValue = wifiOption;
        this.cellDataOptionText.setText(cellOption);
        this.cellDataValue = cellOption;
        this.pstnOptionText.setText(pstnOption);
        this.pstnValue = pstnOption;
        // A channel stored as "--------" starts switched off with its do-not-use label shown; any
        // other value starts it switched on.
        if ("--------".equals(wifiOption)) {
            this.wifiDontUseText.setText(getString(R.string.direct_donotuse));
            this.wifiSwitch.setChecked(false);
        } else {
            this.wifiSwitch.setChecked(true);
        }
        if ("--------".equals(cellOption)) {
            this.cellDataDontUseText.setText(getString(R.string.direct_donotuse));
            this.cellDataSwitch.setChecked(false);
        } else {
            this.cellDataSwitch.setChecked(true);
        }
        if ("--------".equals(pstnOption)) {
            this.pstnDontUseText.setText(getString(R.string.direct_donotuse));
            this.pstnSwitch.setChecked(false);
        } else {
            this.pstnSwitch.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false means no options menu is displayed for this screen.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached on resume and removed on pause, so no handler runs while the
        // activity is not in the foreground.
        findViewById(R.id.network_settings_btn_back).setOnClickListener(this);
        this.wifiCard.setOnClickListener(this);
        this.cellDataCard.setOnClickListener(this);
        this.pstnCard.setOnClickListener(this);
        this.wifiOptionText.setOnClickListener(this);
        this.cellDataOptionText.setOnClickListener(this);
        this.pstnOptionText.setOnClickListener(this);
        // New listener objects are created on every resume; each holds the activity only through a
        // WeakReference.
        this.wifiSwitch.setOnCheckedChangeListener(new WifiSwitchListener(this));
        this.cellDataSwitch.setOnCheckedChangeListener(new CellDataSwitchListener(this));
        this.pstnSwitch.setOnCheckedChangeListener(new PstnSwitchListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        findViewById(R.id.network_settings_btn_back).setOnClickListener(null);
        this.wifiCard.setOnClickListener(null);
        this.cellDataCard.setOnClickListener(null);
        this.pstnCard.setOnClickListener(null);
        this.wifiOptionText.setOnClickListener(null);
        this.cellDataOptionText.setOnClickListener(null);
        this.pstnOptionText.setOnClickListener(null);
        this.wifiSwitch.setOnCheckedChangeListener(null);
        this.cellDataSwitch.setOnCheckedChangeListener(null);
        this.pstnSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.network_settings_btn_back) {
            this.onBackPressed();
            return;
        }
        // A channel's card and its option label lead to the same action: the option dialog if that
        // channel's switch is on, otherwise an alert asking for the switch to be turned on.
        if (id == R.id.network_settings_txt_wifi_option) {
            if (wifiSwitch.isChecked()) { showWifiDialog(); } else {
                showAlert(R.string.direct_wifi_switch);
            }
            return;
        }
        if (id == R.id.network_settings_txt_cell_data_option) {
            if (cellDataSwitch.isChecked()) { showCellDataDialog(); } else {
                showAlert(R.string.direct_data_switch);
            }
            return;
        }
        if (id == R.id.network_settings_txt_pstn_option) {
            if (pstnSwitch.isChecked()) { showPstnDialog(); } else {
                showAlert(R.string.direct_pstn_switch);
            }
            return;
        }
        if (id == R.id.network_settings_card_wifi) {
            if (this.wifiSwitch.isChecked()) { showWifiDialog(); } else {
                showAlert(R.string.direct_wifi_switch);
            }
            return;
        }
        if (id == R.id.network_settings_card_cell_data) {
            if (this.cellDataSwitch.isChecked()) { showCellDataDialog(); } else {
                showAlert(R.string.direct_data_switch);
            }
            return;
        }
        if (id == R.id.network_settings_card_pstn) {
            if (pstnSwitch.isChecked()) { showPstnDialog(); } else {
                showAlert(R.string.direct_pstn_switch);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while any switched-on channel still shows "--------". The checks run
        // Wi-Fi, then PSTN, then cellular, so only the first offending channel is reported.
        // Example: switching PSTN back on leaves its label at "--------", so back shows the PSTN
        // alert until an option is picked.
        if (this.wifiSwitch.isChecked() && "--------".equals(this.wifiOptionText.getText())) {
            showAlert(R.string.direct_wifi_option);
        } else if (this.pstnSwitch.isChecked() && "--------".equals(this.pstnOptionText.getText())) {
            showAlert(R.string.direct_pstn_option);
        } else if (this.cellDataSwitch.isChecked() && "--------".equals(this.cellDataOptionText.getText())) {
            showAlert(R.string.direct_pls_select_data_option);
        } else {
            super.onBackPressed();
        }
    }

    private void showWifiDialog() {
        // The fourth entry is the "--------" marker at index 3, which is also what toOptionIndex
        // returns for any unrecognized value.
        final String[] dialogItems = {
                getResources().getString(R.string.direct_op1),
                getResources().getString(R.string.direct_op2),
                getResources().getString(R.string.direct_op3),
                "--------"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final NetworkSettingsActivity caller = this;
        // Preselects the current choice: a wifiValue of "Option 2" gives index 1, and anything
        // unrecognized selects "--------".
        builder.setSingleChoiceItems(dialogItems, toOptionIndex(wifiValue),
                (dialog, which) -> caller.onWifiOptionSelected(dialogItems, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Choosing "--------" is accepted only when another channel keeps a real option. Choosing an
     * option another channel already holds shows an alert and leaves the dialog open. Otherwise
     * the label, store and cache are updated and the dialog closes. Example: with cell at "Option
     * 2" and PSTN at "--------", picking Option 2 here is refused, while picking "--------" is
     * accepted because cell is in use.
     */
    private void onWifiOptionSelected(final String[] dialogItems, final DialogInterface dialog, final int which) {
        String result = dialogItems[which];
        // The label receives the raw dialog text, while the store and the cache receive the
        // normalized value, so comparisons always use "Option N" strings.
        String value = toOptionValue(dialogItems[which]);
        if ("--------".equals(value)) {
            if (!"--------".equals(cellDataValue) || !"--------".equals(pstnValue)) {
                wifiOptionText.setText(result);
                optionStore.setString("key_wifi", value);
                wifiValue = value;
                dialog.cancel();
            } else {
                // Accepting this would leave all three channels unused, so the choice is rejected
                // and the dialog stays open.
                showAlert(R.string.direct_select);
            }
        } else if (value.equals(cellDataValue)) {
            showAlert(R.string.direct_value_set);
        } else if (value.equals(pstnValue)) {
            showAlert(R.string.direct_value_set);
        } else {
            wifiOptionText.setText(result);
            optionStore.setString("key_wifi", value);
            wifiValue = value;
            dialog.cancel();
        }
    }

    private void showCellDataDialog() {
        final String[] dialogItems = {
                getResources().getString(R.string.direct_op1),
                getResources().getString(R.string.direct_op2),
                getResources().getString(R.string.direct_op3),
                "--------"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final NetworkSettingsActivity caller = this;
        builder.setSingleChoiceItems(dialogItems, this.toOptionIndex(this.cellDataValue),
                (dialog, which) -> caller.onCellDataOptionSelected(dialogItems, dialog, which));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same rules as the Wi-Fi handler, with Wi-Fi and PSTN as the other channels and key_cell as
     * the store key.
     */
    private void onCellDataOptionSelected(final String[] dialogItems, final DialogInterface dialog, final int which) {
        final String result = dialogItems[which];
        final String value = toOptionValue(dialogItems[which]);
        if ("--------".equals(value)) {
            if (!"--------".equals(this.wifiValue) || !"--------".equals(this.pstnValue)) {
                this.cellDataOptionText.setText(result);
                this.optionStore.setString("key_cell", value);
                this.cellDataValue = value;
                dialog.cancel();
            } else {
                this.showAlert(R.string.direct_select);
            }
        } else if (value.equals(this.wifiValue)) {
            this.showAlert(R.string.direct_value_set);
        } else if (value.equals(this.pstnValue)) {
            this.showAlert(R.string.direct_value_set);
        } else {
            this.cellDataOptionText.setText(result);
            this.optionStore.setString("key_cell", value);
            this.cellDataValue = value;
            dialog.cancel();
        }
    }

    private void showPstnDialog() {
        final String[] dialogItems = {
                getResources().getString(R.string.direct_op1),
                getResources().getString(R.string.direct_op2),
                getResources().getString(R.string.direct_op3),
                "--------"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final NetworkSettingsActivity caller = this;
        builder.setSingleChoiceItems(dialogItems, this.toOptionIndex(this.pstnValue),
                (dialog, which) -> caller.onPstnOptionSelected(dialogItems, dialog, which));
        builder.create().show();
    }

    /**
     * Same rules again, comparing against Wi-Fi and cellular and storing under key_pstn.
     */
    private void onPstnOptionSelected(final String[] dialogItems, final DialogInterface dialog, final int which) {
        final String result = dialogItems[which];
        final String value = toOptionValue(dialogItems[which]);
        if ("--------".equals(value)) {
            if (!"--------".equals(this.wifiValue) || !"--------".equals(this.cellDataValue)) {
                this.pstnOptionText.setText(result);
                this.optionStore.setString("key_pstn", value);
                this.pstnValue = value;
                dialog.cancel();
            } else {
                this.showAlert(R.string.direct_select);
            }
        } else if (value.equals(this.wifiValue)) {
            this.showAlert(R.string.direct_value_set);
        } else if (value.equals(this.cellDataValue)) {
            this.showAlert(R.string.direct_value_set);
        } else {
            this.pstnOptionText.setText(result);
            this.optionStore.setString("key_pstn", value);
            this.pstnValue = value;
            dialog.cancel();
        }
    }

    /**
     * Modal alert whose OK button only closes it; every rule violation on this screen is reported
     * through it.
     */
    private void showAlert(final int alertMessaage) {
        new AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.direct_alert))
                .setMessage(this.getResources().getString(alertMessaage))
                .setPositiveButton(this.getResources().getString(R.string.direct_ok),
                        null)
                .show();
    }

    /**
     * Turning the Wi-Fi switch on only clears the do-not-use label; the option stays "--------"
     * from the earlier switch-off until one is chosen. Turning it off is refused when cellular and
     * PSTN are both off. Otherwise the channel is marked "--------" in its label, its cached value
     * and optionStore.
     */
    static final class WifiSwitchListener implements CompoundButton.OnCheckedChangeListener {

        private final WeakReference<NetworkSettingsActivity> activityRef;

        WifiSwitchListener(final NetworkSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The activity is held weakly, so once it has been collected the event is ignored.
            final NetworkSettingsActivity activity = this.activityRef.get();
            if (activity == null) { return; }
            if (isChecked) {
                activity.wifiDontUseText.setText("");
            } else {
                if (!activity.cellDataSwitch.isChecked() && !activity.pstnSwitch.isChecked()) {
                    // Re-checking the switch fires this listener again with isChecked true, which
                    // clears the do-not-use label before the alert appears.
                    activity.wifiSwitch.setChecked(true);
                    activity.showAlert(R.string.direct_select);

                } else {
                    activity.wifiDontUseText.setText(activity.getResources()
                            .getString(R.string.direct_donotuse));
                    activity.wifiOptionText.setText("--------");
                    activity.wifiValue = "--------";
                    activity.optionStore.setString("key_wifi", activity.wifiValue);
                    // The switch is already unchecked when this runs, so the call does not change
                    // its state.
                    activity.wifiSwitch.setChecked(false);
                }
            }
        }
    }

    /**
     * Mirror of WifiSwitchListener for cellular data: Wi-Fi or PSTN must remain on, and the value
     * is stored under key_cell.
     */
    static final class CellDataSwitchListener implements CompoundButton.OnCheckedChangeListener {

        private final WeakReference<NetworkSettingsActivity> activityRef;

        CellDataSwitchListener(final NetworkSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            final NetworkSettingsActivity activity = this.activityRef.get();
            if (activity == null) { return; }
            if (isChecked) {
                activity.cellDataDontUseText.setText("");
            } else {
                if (!activity.wifiSwitch.isChecked() && !activity.pstnSwitch.isChecked()) {
                    activity.cellDataSwitch.setChecked(true);
                    activity.showAlert(R.string.direct_select);
                } else {
                    activity.cellDataDontUseText.setText(activity.getResources()
                            .getString(R.string.direct_donotuse));
                    activity.cellDataOptionText.setText("--------");
                    activity.cellDataValue = "--------";
                    activity.optionStore.setString("key_cell", activity.cellDataValue);
                    activity.cellDataSwitch.setChecked(false);
                }
            }
        }
    }

    /**
     * Mirror of WifiSwitchListener for PSTN: Wi-Fi or cellular must remain on, and the value is
     * stored under key_pstn.
     */
    static final class PstnSwitchListener implements CompoundButton.OnCheckedChangeListener {

        private final WeakReference<NetworkSettingsActivity> activityRef;

        PstnSwitchListener(final NetworkSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            final NetworkSettingsActivity activity = this.activityRef.get();
            if (activity == null) { return; }
            if (isChecked) {
                activity.pstnDontUseText.setText("");
            } else {
                if (!activity.wifiSwitch.isChecked() && !activity.cellDataSwitch.isChecked()) {
                    activity.pstnSwitch.setChecked(true);
                    activity.showAlert(R.string.direct_select);
                } else {
                    activity.pstnDontUseText.setText(activity.getResources()
                            .getString(R.string.direct_donotuse));
                    activity.pstnOptionText.setText("--------");
                    activity.pstnValue = "--------";
                    activity.optionStore.setString("key_pstn", activity.pstnValue);
                    activity.pstnSwitch.setChecked(false);
                }
            }
        }
    }

    /**
     * Maps both stored values and dialog text to a canonical form using the first of the digits 1,
     * 2 or 3 it contains, tested in that order. Empty input or none of those digits gives
     * "--------". Example: "Option 3" gives "Option 3", and a text containing both "1" and "2"
     * gives "Option 1".
     */
    private static String toOptionValue(final String value) {
        String option;
        if (StringUtils.isEmpty(value)) {
            option = "--------";
        } else if (value.contains("1")) {
            option = "Option 1";
        } else if (value.contains("2")) {
            option = "Option 2";
        } else if (value.contains("3")) {
            option = "Option 3";
        } else {
            option = "--------";
        }
        return option;
    }

    /**
     * Inverse mapping used for dialog preselection: "Option 1" to 0, "Option 2" to 1, "Option 3"
     * to 2, and anything else, including null, to 3, the "--------" entry.
     */
    private static int toOptionIndex(final String value) {
        int option;
        if ("Option 1".equals(value)) {
            option = 0;
        } else if ("Option 2".equals(value)) {
            option = 1;
        } else if ("Option 3".equals(value)) {
            option = 2;
        } else {
            option = 3;
        }
        return option;
    }

}
