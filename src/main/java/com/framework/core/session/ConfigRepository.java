/*
 * Central settings store split between plain default SharedPreferences and an encrypted
 * SecurePreferences keyed by the ANDROID_ID. Construction opens both stores, aliases them under
 * extra field names, migrates credential keys into the encrypted store once, then seeds the
 * BehaviorSubjects from stored values. Getters read one store with a fixed default; setters write
 * with apply, and the username and geo opt-in setters also emit.
 */
package com.framework.core.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.framework.core.common.functional.Optional;
import com.framework.core.function.Triple;
import com.framework.core.language.Language;
import com.framework.core.logging.Log;
import com.framework.core.logging.Logger;
import com.framework.core.session.locale.SupportedLocales;
import com.framework.core.timeout.Timeout;
import com.securepreferences.SecurePreferences;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigRepository {
    /**
     * Keys that migratePreferences moves into, or re-encrypts within, securePrefs; the getters
     * here for username, email, token and SIP password read securePrefs.
     */
    private static final String[] sensitiveKeys = new String[]{"username", "provision_email",
            "provision_token", "password", "sip password"};
    public final PublishSubject<Boolean> registeredSubject;
    /**
     * BehaviorSubjects keep their latest value, so seeding them in the constructor lets a new
     * subscriber get the stored value at once.
     */
    public final BehaviorSubject<Boolean> eventStreamSubject;
    public final PublishSubject<Object> refreshSubject;
    public final BehaviorSubject<String> geoOptInSubject;
    private final SupportedLocales supportedLocales = new SupportedLocales();
    private final BehaviorSubject<String> usernameSubject = BehaviorSubject.create();
    private final Logger logger;
    /**
     * Plain store for non-secret settings such as SIP hosts, lock delay and prefs_version.
     */
    public SharedPreferences defaultPrefs;
    /**
     * Encrypted store for the sensitive keys, SSO settings and the user's names.
     */
    public SharedPreferences securePrefs;
    /** Other names callers use for the two stores. */
    public SharedPreferences preferences;
    public SharedPreferences sharedPreferences;
    public SharedPreferences managedConfigPrefs;


    /**
     * Order matters: both stores must exist before migratePreferences runs, and migration must
     * finish before the subjects are seeded so they reflect migrated values.
     */
    public ConfigRepository(Context context, Logger logger) {
        this.registeredSubject = PublishSubject.create();
        this.eventStreamSubject = BehaviorSubject.create();
        this.refreshSubject = PublishSubject.create();
        this.geoOptInSubject = BehaviorSubject.create();
        this.logger = logger;

        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The ANDROID_ID keys the current secure store; migration carries over values written
        // under the older serial-number key.
        final String salt = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this.securePrefs = new SecurePreferences(context, salt);
        this.preferences = defaultPrefs;
        this.sharedPreferences = defaultPrefs;
        this.managedConfigPrefs = securePrefs;
        migratePreferences(context);

        eventStreamSubject.onNext(isEventStream());
        usernameSubject.onNext(getUsername());
        geoOptInSubject.onNext(getGeoOptInStatus());
    }

    private void migratePreferences(Context context) {
        Log.getInstance().error("ConfigRepo", "Trying to migrate shared preferences...");
        // A missing prefs_version reads as 0, meaning not yet migrated; any positive value returns
        // early, so the work runs once.
        final int currentVer = defaultPrefs.getInt("prefs_version", 0);
        if (currentVer > 0) {
            Log.getInstance().error("ConfigRepo", "Shared preferences already up to date");
            return;
        }

        for (String key : sensitiveKeys) {
            Log.getInstance().error("ConfigRepo", "Processing key " + key);
            boolean isMigrated = false;
            // Moves only when securePrefs lacks the key and defaultPrefs has it, so an existing
            // encrypted value is not replaced by cleartext.
            if (!securePrefs.contains(key) && defaultPrefs.contains(key)) {
                final String value = defaultPrefs.getString(key, "");
                securePrefs.edit().putString(key, value).apply();
                defaultPrefs.edit().remove(key).apply();
                isMigrated = true;
                Log.getInstance().error("ConfigRepo", "Key " + key + " has been migrated from cleartext to secure preferences");
            }

            // if not migrated from cleartext preferences try to re-encrypt secret with new salt
            if (!isMigrated) {
                // An empty serial, which DeviceSerial returns when it cannot read one, skips
                // re-encryption for this key while the loop continues.
                final String serialNumber = DeviceSerial.readSerialNumber();
                if (TextUtils.isEmpty(serialNumber)) {
                    Log.getInstance().debug("ConfigRepo", "Device serial number is not available. Can't migrate key " + key);
                } else {
                    final SecurePreferences previousSecurePrefs = new SecurePreferences(context, serialNumber);
                    final String value = previousSecurePrefs.getString(key, "");
                    // Empty values are not copied, so a key absent from the old store keeps
                    // whatever securePrefs already holds.
                    if (!TextUtils.isEmpty(value)) {
                        securePrefs.edit().putString(key, value).apply();
                        Log.getInstance().error("ConfigRepo", "Key " + key + " has been re-encrypted with SecureDeviceId salt");
                    }
                }
            }
        }

        Log.getInstance().error("ConfigRepo", "Shared preferences migration completed, current version is 1");
        // Written last, so a run cut short repeats the whole migration at the next construction.
        setInt("prefs_version", 1);
    }

    /**
     * Setters write defaultPrefs with apply, which updates the in-memory values at once and saves
     * to disk asynchronously, so an immediate read sees the change.
     */
    public final void setBoolean(String key, boolean value) {
        defaultPrefs.edit().putBoolean(key, value).apply();
    }

    public final void setInt(String key, int value) {
        defaultPrefs.edit().putInt(key, value).apply();
    }

    public final void setLong(String key, long value) {
        defaultPrefs.edit().putLong(key, value).apply();
    }

    public final void setString(String key, String value) {
        defaultPrefs.edit().putString(key, value).apply();
    }

    public final void setSecureString(String key, String value) {
        securePrefs.edit().putString(key, value).apply();
    }

    /**
     * Saves the map as one JSON string; a map of en-US to Hello is stored as {"en-US":"Hello"}.
     */
    public final void setJsonMap(Map<String, String> map, String defaultMapKey) {
        setString(defaultMapKey, new JSONObject(map).toString());
    }

    /**
     * Yields an empty object when the key is missing or its text is not valid JSON, so callers see
     * no parse exception.
     */
    private JSONObject getJsonObject(String key) {
        JSONObject json = new JSONObject();
        String defaultMap = defaultPrefs.getString(key, null);
        if (defaultMap != null) {
            try {
                json = new JSONObject(defaultMap);
            } catch (JSONException exc) {
            }
        }

        return json;
    }

    public final boolean isRegistered() {
        return defaultPrefs.getBoolean("isregistered", false);
    }

    /**
     * SIP settings come from the plain store with empty defaults, apart from the password, read
     * from securePrefs.
     */
    public final String getSipRealm() {
        return defaultPrefs.getString("sip realm", "");
    }

    public final String getSipProxy() {
        return defaultPrefs.getString("sip proxy", "");
    }

    public final String getSipRegistrar() {
        return defaultPrefs.getString("sip registrar", "");
    }

    public final String getSipPassword() {
        return securePrefs.getString("sip password", "");
    }

    public final String getSipSessionId() {
        return defaultPrefs.getString("sip session id", "0");
    }

    public final String getSipEndpoint() {
        return defaultPrefs.getString("sip endpoint", "");
    }

    public final String getContactDomain() {
        return defaultPrefs.getString("contact_domain", "");
    }

    public final String getLockboxDownloadUrl() {
        return defaultPrefs.getString("lockbox_download_url", "");
    }

    public final String getLockboxNotificationUrl() {
        return defaultPrefs.getString("lockbox_notification_url", "");
    }

    public final String getWifiKey() {
        return defaultPrefs.getString("key_wifi", "");
    }

    public final String getCellKey() {
        return defaultPrefs.getString("key_cell", "");
    }

    public final String getPstnKey() {
        return defaultPrefs.getString("key_pstn", "");
    }

    /**
     * Read from securePrefs because username is a migrated sensitive key; setUsername is the
     * writer that also emits.
     */
    public final String getUsername() {
        return securePrefs.getString("username", "");
    }

    public final String getSavedUsername() {
        return getUsername();
    }

    public final String getStoredUsername() {
        return getUsername();
    }

    public final String getWifiOption() {
        return getWifiKey();
    }

    public final String getCellDataOption() {
        return getCellKey();
    }

    public final String getPstnOption() {
        return getPstnKey();
    }

    /** Its caller stores the provisioning token, which getProvisionToken reads from securePrefs. */
    public final void put(String key, String value) {
        setSecureString(key, value);
    }

    /**
     * Saves before emitting, so a subscriber that calls getUsername on the new value already reads
     * it from the store.
     */
    public final void setUsername(String username) {
        setSecureString("username", username);
        usernameSubject.onNext(username);
    }

    public final String getProvisioningUrl() {
        return defaultPrefs.getString("provisioning_not_here_url", "");
    }

    public final String getProvisionEmail() {
        return securePrefs.getString("provision_email", "");
    }

    public final boolean isPasswordRequired() {
        return defaultPrefs.getBoolean("password_required", true);
    }

    public final String getProvisionToken() {
        return securePrefs.getString("provision_token", "");
    }

    /**
     * Stored as minutes in text, or - for no timeout; the default 10 gives Timed(10, MINUTES). Any
     * other non-numeric text makes parseLong throw NumberFormatException.
     */
    public final Timeout getLockDelay() {
        final String value = defaultPrefs.getString("timeout", "10");
        if ("-".equals(value)) {
            return new Timeout.Infinite();
        } else {
            final long minutes = Long.parseLong(value.trim());
            return new Timeout.Timed(minutes, TimeUnit.MINUTES);
        }
    }

    /**
     * Inverse of getLockDelay: Infinite is saved as -, Timed as whole minutes, so Timed(90,
     * SECONDS) is saved as 1 because toMinutes truncates.
     */
    public final void setLockDelay(Timeout delay) {
        if (delay instanceof Timeout.Infinite) {
            setString("timeout", "-");
        } else if (delay instanceof Timeout.Timed) {
            final Timeout.Timed del = (Timeout.Timed) delay;
            final long minutes = del.timeUnit.toMinutes(del.value);
            setString("timeout", String.valueOf(minutes));
        } else {
            logger.debug("ConfigRepo", "unable to set lock delay - unreachable situation");
        }
    }

    /**
     * SSO settings live in securePrefs; getAuthBaseUrl and getClientId return the same values.
     */
    public final String getSsoUrl() {
        return securePrefs.getString("sso_url", "");
    }

    public final String getSsoClientId() {
        return securePrefs.getString("sso_client_id", "");
    }

    public final String getClientId() {
        return getSsoClientId();
    }

    public final String getAuthBaseUrl() {
        return getSsoUrl();
    }

    /**
     * Seeds eventStreamSubject at construction; writing is_event_stream through setBoolean later
     * emits nothing.
     */
    public final boolean isEventStream() {
        return defaultPrefs.getBoolean("is_event_stream", false);
    }

    public final String getFirstName() {
        return securePrefs.getString("first_name", "");
    }

    public final String getLastName() {
        return securePrefs.getString("last_name", "");
    }

    public final String getGeoOptInStatus() {
        return defaultPrefs.getString("key geo opt in status", "Prompt");
    }

    /** getGeoOptInStatus, under the name the geo engine calls. */
    public final String getGeoOptInState() {
        return getGeoOptInStatus();
    }

    public final void setGeoOptInStatus(String status) {
        setString("key geo opt in status", status);
        geoOptInSubject.onNext(status);
    }

    /**
     * Stored as an int; only 1 counts as true, and the default -1 reads false.
     */
    public final boolean isSwnLogin() {
        return defaultPrefs.getInt("is_swn_login", -1) == 1;
    }

    public final String getRingtone() {
        return defaultPrefs.getString("ringtone", "");
    }

    public final boolean isVanish() {
        return defaultPrefs.getBoolean("vanish", false);
    }

    /**
     * Keeps just a language code; the default is Locale.US's language, en, and new Locale sets
     * only the language field.
     */
    public final Locale getUserLocale() {
        final String langTag = defaultPrefs.getString("user_locale", Locale.US.getLanguage());
        return new Locale(langTag);
    }

    /**
     * Holds a display name such as English, which getLocalizedLocale matches against
     * SupportedLocales entries.
     */
    public final String getLocale() {
        return defaultPrefs.getString("locale", "English");
    }

    /**
     * Maps the stored display name to a Language, its tag, then the text under that tag in the
     * key_message_map_g JSON, so English leads to the map's en-US value. Empty when the name is
     * unknown or the tag is absent.
     */
    public final Optional<String> getLocalizedLocale() {
        final String localeName = getLocale();
        // look up the language whose display name matches the stored locale
        Optional<Language> language = Optional.empty();
        for (final Triple<Language, String, String> entry : supportedLocales.entries) {
            if (entry.second.equals(localeName)) {
                language = Optional.of(entry.first);
                break;
            }
        }

        //@formatter:off
        return language
                .map(supportedLocales::getLanguageTag)
                .flatMap(this::getMessageFor);
        //@formatter:on
    }

    private Optional getMessageFor(String id) {
        // optString returns the null fallback for a missing key, and ofNullable turns that into an
        // empty Optional.
        final Optional msgMap = Optional.ofNullable(getJsonObject("key_message_map_g")
                .optString(id, null));
        return msgMap;
    }

    /**
     * Reads the hardware serial, used only as the old key during migration.
     */
    static final class DeviceSerial {
        @SuppressLint({"MissingPermission", "HardwareIds"})
        @SuppressWarnings("deprecation")
        static String readSerialNumber() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return Build.getSerial();
                } else {
                    return Build.SERIAL;
                }
            } catch (Exception ex) {
                // Any exception, such as a SecurityException from getSerial without permission,
                // yields an empty string.
                return "";
            }
        }
    }
}
