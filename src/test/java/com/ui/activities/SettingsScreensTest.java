/*
 * Exercises the general and network settings screens, started through the Screens rule, and checks
 * each choice against the ConfigRepository the core holds. A choice is made by clicking a value,
 * which opens a list dialog, then clicking a row of the latest dialog with choose. The tests also
 * cover a language change that broadcasts action_recreate and recreates the activity, and managed
 * restrictions that set and lock the idle timeout. They check the network screen's rules too: at
 * least one channel stays on, no two channels share an option, and back is refused while an
 * enabled channel has no option.
 */
package com.ui.activities;

import com.framework.ui.Screens;
import org.junit.Rule;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.framework.core.SwnDirect;
import com.framework.core.geo.repo.GeoOptInMapper;
import com.framework.core.geo.state.GeoOptInPolicy;
import com.framework.core.session.ConfigRepository;
import com.obmerex.nmdirect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * General and network settings, run in the started app: each choice made in the screen's dialogs
 * lands in the settings the core reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Starts the activities and keeps their controllers in started, which the language test uses
     * to reach its screen's controller.
     */
    @Rule
    public final Screens screens = new Screens();


    private static ConfigRepository settings() {
        // Looked up on each call, so it always returns the repository of the current SwnDirect
        // instance.
        return SwnDirect.getInstance().sessionManager;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks row `which` of the latest dialog's list. */
    private static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click goes through the list with a null view, using which as both position and id;
        // idling lets its handling finish.
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void generalSettingsStoreIdleTimeoutRingtoneVanishAndGeoOptIn() {
        GeneralSettingsActivity activity = screens.start(GeneralSettingsActivity.class);
        TextView idle = activity.findViewById(R.id.general_settings_edit_txt_idle_timeout_value);
        // "10" is shown before any choice is made.
        assertEquals("10", idle.getText().toString());

        idle.performClick();
        // Row 1 stores "5" under the default prefs key timeout and updates the shown value.
        choose(1);
        assertEquals("5", settings().defaultPrefs.getString("timeout", null));
        assertEquals("5", idle.getText().toString());

        activity.findViewById(R.id.setting_ringtone_value).performClick();
        // Row 0 is sharetone1.mp3.
        choose(0);
        assertEquals("sharetone1.mp3", settings().getRingtone());

        ((SwitchCompat) activity.findViewById(R.id.general_setting_switch_vanish)).setChecked(true);
        assertTrue(settings().isVanish());

        activity.findViewById(R.id.general_settings_geo_opt_in_value).performClick();
        // Row 1 is ALWAYS: it is stored as the mapper's name for it and shown as the
        // direct_always_receive string.
        choose(1);
        assertEquals(GeoOptInMapper.toName(GeoOptInPolicy.ALWAYS), settings().getGeoOptInStatus());
        assertEquals(activity.getString(R.string.direct_always_receive),
                ((TextView) activity.findViewById(R.id.general_settings_geo_opt_in_value)).getText().toString());
    }

    @Test
    public void choosingALanguageStoresItAndRecreatesTheScreen() {
        // An array, so the anonymous receiver can change the count.
        int[] recreates = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recreates[0]++;
            }
        }, new IntentFilter("action_recreate"));
        screens.start(GeneralSettingsActivity.class);
        // The controller is kept so that get returns the recreated instance after the language
        // change.
        ActivityController<?> screen = screens.started.get(0);
        Activity before = screen.get();
        before.findViewById(R.id.general_settings_txt_language_value).performClick();
        // Row 4 is German: "de" goes under user_locale, the locale name becomes German, the
        // default locale turns to de, one recreate broadcast is sent and a new activity comes up
        // with a de configuration.
        choose(4);
        assertEquals("de", settings().defaultPrefs.getString("user_locale", null));
        assertEquals("German", settings().getLocale());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals(1, recreates[0]);
        Activity after = screen.get();
        assertNotSame(before, after);
        assertEquals("de", after.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // German again is the language already set: nothing is written, nothing recreated.
        settings().setString("locale", "kept");
        after.findViewById(R.id.general_settings_txt_language_value).performClick();
        choose(4);
        assertEquals("kept", settings().getLocale());
        assertEquals(1, recreates[0]);
    }

    @Test
    public void managedRestrictionsSetAndLockTheIdleTimeout() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle restrictions = new Bundle();
        // Restriction values are strings: a 15-minute idle timer, locked; the broadcast makes the
        // app read them again.
        restrictions.putString("idle_timer", "15");
        restrictions.putString("is_locked_idle_timer", "true");
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(restrictions);
        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        idle();

        GeneralSettingsActivity activity = screens.start(GeneralSettingsActivity.class);
        TextView idle = activity.findViewById(R.id.general_settings_edit_txt_idle_timeout_value);
        assertEquals("15", idle.getText().toString());
        Dialog shown = ShadowDialog.getLatestDialog();
        idle.performClick();
        // The same latest dialog after the click means no picker opened for the locked value.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void networkSettingsKeepOneChannelOnAndNoSharedOption() {
        // Only wifi has an option; "--------" marks a channel with none.
        settings().setString("key_wifi", "Option 1");
        settings().setString("key_cell", "--------");
        settings().setString("key_pstn", "--------");
        NetworkSettingsActivity activity = screens.start(NetworkSettingsActivity.class);
        SwitchCompat wifi = activity.findViewById(R.id.network_settings_switch_wifi);
        SwitchCompat cell = activity.findViewById(R.id.network_settings_switch_cell_data);

        // The last channel on can't be switched off.
        wifi.setChecked(false);
        // The switch stays on and wifi keeps its option.
        assertTrue(wifi.isChecked());
        assertEquals("Option 1", settings().getWifiOption());

        // A second channel can't take the option the first holds.
        cell.setChecked(true);
        activity.findViewById(R.id.network_settings_txt_cell_data_option).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 is Option 1, which wifi holds: it is refused, cell stays unset and a different
        // dialog appears, while the options dialog's list is still used for row 1.
        options.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("--------", settings().getCellDataOption());
        assertNotSame(options, ShadowDialog.getLatestDialog());
        options.getListView().performItemClick(null, 1, 1);
        idle();
        // Option 2 is free, so cell takes it.
        assertEquals("Option 2", settings().getCellDataOption());

        // With two channels set, one may be switched off: its option is cleared.
        wifi.setChecked(false);
        // With both channels set, wifi may go off, and its option is reset to "--------".
        assertFalse(wifi.isChecked());
        assertEquals("--------", settings().getWifiOption());
    }

    @Test
    public void networkSettingsRefuseToLeaveWithAnEnabledChannelUnset() {
        settings().setString("key_wifi", "Option 1");
        settings().setString("key_cell", "--------");
        settings().setString("key_pstn", "--------");
        NetworkSettingsActivity activity = screens.start(NetworkSettingsActivity.class);
        ((SwitchCompat) activity.findViewById(R.id.network_settings_switch_pstn)).setChecked(true);
        // PSTN is switched on without an option, so back leaves the screen open, shows an alert
        // and starts nothing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
