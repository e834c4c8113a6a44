/*
 * Settings screen for idle lock timeout, language, ringtone, the vanish switch and the geo opt-in
 * policy. onStart reads each value from the session's ConfigRepository into its view. Click and
 * change listeners are attached in onResume and removed in onPause. Each picker opens a
 * single-choice dialog whose listener writes the new value back and pushes side effects to other
 * modules. The idle timeout goes to the LockController, the ringtone to the CallSoundPlayer, and
 * the language to a locale update. A chosen ringtone is also previewed through a MediaPlayer,
 * which onStop releases.
 */
package com.ui.activities;

import com.obmerex.nmdirect.R;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.geo.repo.GeoOptInMapper;
import com.framework.core.geo.state.GeoOptInPolicy;
import com.framework.core.timeout.Timeout;
import com.framework.core.session.ConfigRepository;
import com.framework.ui.UiModule;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.lock.LockController;
import com.framework.ui.screen.ScreenInfo;
import com.framework.ui.screen.ScreenType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@ScreenInfo(type = ScreenType.GENERAL_SETTINGS)
public class GeneralSettingsActivity extends AbstractLockScreenActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Display order must match the index cases in LanguageClickListener, and these exact strings
     * are stored as "locale" and matched back when the dialog opens.
     */
    private static final String[] LANGUAGES = {
            "English",
            "Spanish",
            "Arabic",
            "Italian",
            "German",
    };

    /**
     * Asset file names of the selectable tones; the last entry is shown when no ringtone has been
     * saved.
     */
    private static final String[] RINGTONES = {
            "sharetone1.mp3",
            "sharetone2.mp3",
            "sharetone3.mp3",
            "iphone_strum.mp3"
    };

    private TextView idleTimeoutView;
    private TextView languageView;
    private TextView ringtoneView;
    private SwitchCompat vanishSwitch;
    private ConfigRepository settings;
    private MediaPlayer mediaPlayer;
    /**
     * Its mapping methods are called statically, so this instance is not read anywhere in the
     * class.
     */
    private GeoOptInMapper geoOptIn = new GeoOptInMapper();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_activity_general_settings);

        settings = SwnDirect.getInstance().sessionManager;
        idleTimeoutView = findViewById(R.id.general_settings_edit_txt_idle_timeout_value);
        languageView = findViewById(R.id.general_settings_txt_language_value);
        ringtoneView = findViewById(R.id.setting_ringtone_value);
        vanishSwitch = findViewById(R.id.general_setting_switch_vanish);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The minutes value appears only when a password is required and the delay is timed, e.g.
        // Timed with value 15 shows "15"; an infinite delay or no password shows the "never"
        // label.
        final String never = getString(R.string.direct_never);
        final Timeout lockDelay = settings.getLockDelay();
        final String idleTimeout = settings.isPasswordRequired() && lockDelay instanceof Timeout.Timed
                ? String.valueOf(((Timeout.Timed) lockDelay).value)
                : never;
        idleTimeoutView.setText(idleTimeout);

        final String language = settings.getLocale();
        languageView.setText(language);

        // Set before onResume attaches the change listener, so restoring the stored state does not
        // write it back or emit on registeredSubject.
        vanishSwitch.setChecked(settings.isVanish());

        final String updatedRingtone = settings.getRingtone();
        // An empty saved ringtone shows "iphone_strum.mp3", the last array entry.
        ringtoneView.setText(updatedRingtone.isEmpty() ? RINGTONES[RINGTONES.length - 1] : updatedRingtone);
        updateGeoOptInView();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRingtone();
    }

    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.general_settings_btn_back).setOnClickListener(this);
        vanishSwitch.setOnCheckedChangeListener(this);
        // When this preference is true the idle timeout value is left without a click listener, so
        // it cannot be edited.
        final boolean isLockedViewIdleTimer = settings.defaultPrefs.getBoolean("is_locked_idle_timer", false);
        idleTimeoutView.setOnClickListener(isLockedViewIdleTimer ? null : this);
        languageView.setOnClickListener(this);
        ringtoneView.setOnClickListener(this);
        updateGeoOptInView();
    }

    private void updateGeoOptInView() {
        final TextView geoOptInView =
                findViewById(R.id.general_settings_geo_opt_in_value);

        // Shows the label for the stored policy name; a name GeoOptInMapper cannot parse falls
        // back to the "unknown" label.
        geoOptInView.setText(geoOptInLabelRes(settings.getGeoOptInStatus()));

        // Re-attached on every refresh, because onPause clears this listener and applyGeoOptIn
        // calls back into this method.
        geoOptInView.setOnClickListener(this::showGeoOptInDialog);
    }

    private static int geoOptInLabelRes(String value) {
        return GeoOptInMapper.fromName(value)
                .map(GeneralSettingsActivity::toLabelRes)
                .orElse(R.string.direct_unknown);
    }

    private static Integer toLabelRes(GeoOptInPolicy policy) {
        switch (policy) {
            case ALWAYS:
                return R.string.direct_always_receive;
            case PROMPT:
                return R.string.direct_prompt;
            case NEVER:
                return R.string.direct_never;
            default:
                return R.string.direct_unknown;
        }
    }

    /**
     * The index follows the dialog's item order: 0 prompt, 1 always, 2 never. Any other index
     * rewrites the stored value unchanged. The refresh afterwards re-derives the label from
     * settings, replacing the text just set.
     */
    private void applyGeoOptIn(
            View geoOptInView,
            String promptLabel,
            String alwaysLabel,
            String neverLabel,
            DialogInterface dialog,
            int which
    ) {
        String newValue = settings.getGeoOptInStatus();
        switch (which) {
            case 0:
                ((TextView) geoOptInView).setText(promptLabel);
                newValue = GeoOptInMapper.toName(GeoOptInPolicy.PROMPT);
                break;
            case 1:
                ((TextView) geoOptInView).setText(alwaysLabel);
                newValue = GeoOptInMapper.toName(GeoOptInPolicy.ALWAYS);
                break;
            case 2:
                ((TextView) geoOptInView).setText(neverLabel);
                newValue = GeoOptInMapper.toName(GeoOptInPolicy.NEVER);
                break;
        }
        settings.setGeoOptInStatus(newValue);
        updateGeoOptInView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every listener set in onResume so no dialog can open or setting change while the
        // screen is paused.
        findViewById(R.id.general_settings_btn_back).setOnClickListener(null);
        vanishSwitch.setOnCheckedChangeListener(null);
        idleTimeoutView.setOnClickListener(null);
        languageView.setOnClickListener(null);
        ringtoneView.setOnClickListener(null);
        findViewById(R.id.general_settings_geo_opt_in_value)
                .setOnClickListener(null);
    }

    private void onRingtoneCompleted(MediaPlayer mp) {
        stopRingtone();
    }

    /**
     * Safe to call repeatedly; after releasing the player the field is nulled so the next call
     * returns at once.
     */
    private void stopRingtone() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen from showing an options menu.
        return false;
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        if (i == R.id.general_settings_txt_title) {
            onBackPressed();
        } else if (i == R.id.general_settings_edit_txt_idle_timeout_value) {
            String[] IDLE_TIMEOUT_VALUES;

            // With a password the choices are minutes from 1 to 90 plus "never"; without one,
            // "never" is the only choice.
            if (settings.isPasswordRequired()) {
                IDLE_TIMEOUT_VALUES = new String[]{
                        "1", "5", "10", "15", "30", "60", "90",
                        getString(R.string.direct_never)
                };
            } else {
                IDLE_TIMEOUT_VALUES = new String[]{
                        getResources().getString(R.string.direct_never)
                };
            }

            for (int j = 0; j < IDLE_TIMEOUT_VALUES.length; j++) {
                // The dialog opens preselected at the current value's index, e.g. "15" is j=3. A
                // displayed value missing from the list opens no dialog.
                if (idleTimeoutView.getText().toString().equalsIgnoreCase(IDLE_TIMEOUT_VALUES[j])) {

                    final String[] items;
                    if (settings.isPasswordRequired()) {
                        items = new String[]{
                                "1", "5", "10", "15", "30", "60", "90",
                                getString(R.string.direct_never)
                        };
                    } else {
                        items = new String[]{
                                getString(R.string.direct_never)
                        };
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setSingleChoiceItems(items, j, new IdleTimeoutClickListener(this, items));
                    builder.create().show();
                    break;
                }
            }
        } else if (i == R.id.general_settings_txt_language_value) {
            // Falls back to index 0 (English) when the stored locale matches no entry.
            int selected = 0;
            final String language = SwnDirect.getInstance().sessionManager.getLocale();
            if (language.equalsIgnoreCase(LANGUAGES[0])) selected = 0;
            else if (language.equalsIgnoreCase(LANGUAGES[1])) selected = 1;
            else if (language.equalsIgnoreCase(LANGUAGES[2])) selected = 2;
            else if (language.equalsIgnoreCase(LANGUAGES[3])) selected = 3;
            else if (language.equalsIgnoreCase(LANGUAGES[4])) selected = 4;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.direct_select_lang)
                    .setSingleChoiceItems(LANGUAGES, selected, new LanguageClickListener(this)).show();
        } else if (i == R.id.setting_ringtone_value) {
            for (int j = 0; j < RINGTONES.length; j++) {
                // The current tone's index preselects the dialog; text matching no asset name
                // opens nothing.
                if (ringtoneView.getText().toString().equalsIgnoreCase(RINGTONES[j])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setSingleChoiceItems(RINGTONES, j, new RingtoneClickListener());
                    builder.create().show();
                    break;
                }
            }
        } else if (i == R.id.general_settings_btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists the vanish flag, then emits it on registeredSubject so subscribers see the
        // change without re-reading settings.
        final ConfigRepository settings = this.settings;
        settings.setBoolean("vanish", isChecked);
        settings.registeredSubject.onNext(isChecked);
    }

    private void showGeoOptInDialog(View sender) {
        final String promptLabel = getString(R.string.direct_prompt);
        final String alwaysLabel = getString(R.string.direct_always_receive);
        final String neverLabel = getString(R.string.direct_never);

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this);

        // Item order here fixes the index meaning used by applyGeoOptIn; the clicked view is
        // passed along so its label can be set immediately.
        builder.setTitle(R.string.direct_select_geo_opt_in_preference)
                .setItems(new CharSequence[]{promptLabel, alwaysLabel, neverLabel},
                        (dialog, which) -> applyGeoOptIn(
                                sender, promptLabel, alwaysLabel, neverLabel, dialog, which
                        ))
                .show();
    }

    /**
     * Inner rather than static because it stops and replaces the enclosing activity's mediaPlayer
     * field.
     */
    final class RingtoneClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<GeneralSettingsActivity> activityRef;

        RingtoneClickListener() {
            this.activityRef = new WeakReference<>(GeneralSettingsActivity.this);
        }

        @Override
        public final void onClick(final DialogInterface dialog, int which) {
            final GeneralSettingsActivity activity = activityRef.get();
            if (activity == null) return;

            // The choice is saved under "ringtone" in the call sound player's preferences and
            // loaded into it before the dialog closes, so the call sound follows it whether or not
            // the preview plays.
            activity.ringtoneView.setText(RINGTONES[which]);
            final CallSoundPlayer player = UiModule.getInstance().callRouter;
            player.preferences.setString(
                    "ringtone", RINGTONES[which]
            );
            player.loadSound(RINGTONES[which]);
            dialog.cancel();

            try {
                final AssetFileDescriptor assetFileDescriptor = activity
                        .getAssets().openFd(RINGTONES[which]);

                // Stops any earlier preview before a new player takes over the field.
                stopRingtone();
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    mediaPlayer.setLooping(false);
                    // Preparation is asynchronous, playback starts in the prepared callback, and
                    // completion releases the player through stopRingtone.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                    mediaPlayer.setOnCompletionListener(GeneralSettingsActivity.this::onRingtoneCompleted);
                } catch (IOException ignored) {
                } finally {
                    // setDataSource has already been given the offset and length, so the asset
                    // descriptor is closed whether or not player setup succeeded.
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
                //unable to get this ringtone
                new StringBuilder("Failed to get the ringtone ").append(RINGTONES[which]).append(" from app's assets");
            }
        }
    }

    final static class IdleTimeoutClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<GeneralSettingsActivity> activityRef;
        private final String[] durations;

        IdleTimeoutClickListener(GeneralSettingsActivity activity, final String[] durations) {
            this.activityRef = new WeakReference<>(activity);
            this.durations = durations;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            final GeneralSettingsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The "never" label is tested first, so Long.valueOf only receives the numeric
            // entries, e.g. "30" becomes Timed(30, MINUTES).
            final String duration = durations[which];
            activity.idleTimeoutView.setText(duration);

            ConfigRepository settings = SwnDirect.getInstance().sessionManager;

            final boolean never = duration.equals(activity.getString(R.string.direct_never));
            settings.setLockDelay(
                    never ? new Timeout.Infinite() : new Timeout.Timed(Long.valueOf(duration), TimeUnit.MINUTES)
            );

            LockController lockController = UiModule.getInstance().getUiController();

            // Disabling the timeout emits IDLE_TIMEOUT_DISABLED on the lock controller's unlock
            // requests; a timed choice records an interaction instead, so the new delay counts
            // from now.
            if (never) {
                lockController.unlockRequests.onNext(CommonEvents.IDLE_TIMEOUT_DISABLED);
            } else {
                lockController.recordInteraction();
            }
            dialog.cancel();
        }
    }

    final static class LanguageClickListener implements DialogInterface.OnClickListener {

        private final WeakReference<GeneralSettingsActivity> activityRef;

        LanguageClickListener(GeneralSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            final GeneralSettingsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Index order matches LANGUAGES, e.g. which=1 gives Locale("es"), stored as "es" under
            // "user_locale" and "Spanish" under "locale".
            Locale newLocale = Locale.ENGLISH;
            switch (which) {
                case 0:
                    newLocale = Locale.ENGLISH;
                    break;
                case 1:
                    newLocale = new Locale("es");
                    break;
                case 2:
                    newLocale = new Locale("ar");
                    break;
                case 3:
                    newLocale = Locale.ITALIAN;
                    break;
                case 4:
                    newLocale = Locale.GERMAN;
                    break;
            }

            ConfigRepository settings = activity.settings;

            final Locale oldLocale = settings.getUserLocale();
            // Nothing is written and updateLocale is not called when the chosen locale equals the
            // current one.
            if (!oldLocale.equals(newLocale)) {
                //we have language changed
                settings.defaultPrefs.edit().putString(
                        "user_locale", newLocale.getLanguage()
                ).apply();
                settings.setString("locale", LANGUAGES[which]);
                UiModule.getInstance().core.uiStarter.updateLocale();
            }
            dialog.dismiss();
        }
    }
}
