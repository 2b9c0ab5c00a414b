/*
 * Holds one shared instance that wraps a single SharedPreferences file and exposes one typed
 * getter and setter per key. Most setters use apply(), which updates the in-memory map at once and
 * writes to disk in the background. The methods ending in Commit use commit(), which blocks the
 * calling thread until the write finishes. Reads use hard-coded defaults, mostly false or 0, but
 * two consent flags default to true and the new-consent timestamp defaults to the current time.
 */
package com.calldorado.optin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Centralized SharedPreferences management for OptinSDK.
 * All optin-related preferences are stored in a dedicated "optin_prefs" file.
 * Provides access to the boolean, string, and long values used by the optin flow.
 */
public class PreferencesManager {
    private static final String TAG = PreferencesManager.class.getSimpleName();

    // ═══════════════════════════════════════════════════════════════
    // Preference Keys
    // ═══════════════════════════════════════════════════════════════

    private static final String KEY_EULA_ACCEPTED = "optin_eula_accepted";
    private static final String KEY_PP_ACCEPTED = "optin_pp_accepted";
    private static final String KEY_WELCOME_REQUESTED = "optin_welcome_requested";
    private static final String KEY_FIRST_SHOWN = "optin_first_shown";
    private static final String KEY_OPTIN_SHOWN_TIMESTAMP = "optin_shown_timestamp";
    private static final String KEY_FIRST_OPTIN_OPEN_TIMESTAMP = "first_optin_open_timestamp";
    private static final String KEY_REOPTIN_TIMESTAMP = "reoptin_timestamp";
    private static final String KEY_DROP_OUT = "optin_drop_out";
    private static final String KEY_CALL_LOG_PERMISSION_ASKED = "permission_call_log_asked";
    private static final String KEY_USER_UPGRADED = "user_upgraded";
    private static final String KEY_USER_UPGRADED_FIRST_TIME = "user_upgraded_first_time";
    private static final String KEY_STATUS_DISPLAY = "status_display";
    private static final String KEY_THIRD_PARTY_LIST = "third_party_list";
    private static final String KEY_CTA_CHINESE_FIRST = "optin_cta_chinese_first";
    private static final String KEY_CONSENT_DIALOG_UPDATE_SHOWN_FIRST = "optin_consent_dialog_update_shown_first";
    private static final String KEY_CONSENT_DIALOG_UPDATE_ACCEPTED_FIRST = "optin_consent_dialog_update_accepted_first";
    private static final String KEY_NEW_CONSENT_TIMESTAMP = "new_consent_timestamp";
    private static final String KEY_LOCATION_SCREEN_SHOWN = "optin_location_screen_shown";

    // ═══════════════════════════════════════════════════════════════
    // Fields
    // ═══════════════════════════════════════════════════════════════

    private static PreferencesManager instance;
    /**
     * Opened once in the constructor; every accessor reads and writes through this same object, so
     * a value set with apply() is visible to later reads at once.
     */
    private final SharedPreferences preferences;

    // ═══════════════════════════════════════════════════════════════
    // Constructor & Singleton
    // ═══════════════════════════════════════════════════════════════

    private PreferencesManager(final Context context) {
        // Only the SharedPreferences object is kept, not the Context itself.
        this.preferences = context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Get the singleton instance of PreferencesManager.
     *
     * @param context Context used to open the preferences file
     * @return The PreferencesManager instance
     */
    public static synchronized PreferencesManager getInstance(final Context context) {
        // Only the first caller's context opens the file, and the argument is ignored on later
        // calls; synchronized ensures two threads racing on the first call still create a single
        // instance.
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    // ═══════════════════════════════════════════════════════════════
    // EULA & PP Acceptance
    // ═══════════════════════════════════════════════════════════════

    public boolean isEulaAccepted() {
        // Returns false until a value has been stored.
        return preferences.getBoolean(KEY_EULA_ACCEPTED, false);
    }

    public void setEulaAccepted(final boolean accepted) {
        // apply() does not report failure; use setEulaAcceptedCommit when the value must be on
        // disk before continuing.
        preferences.edit().putBoolean(KEY_EULA_ACCEPTED, accepted).apply();
    }

    /**
     * Same as {@link #setEulaAccepted} but commits synchronously to the disk.
     */
    public void setEulaAcceptedCommit(final boolean accepted) {
        preferences.edit().putBoolean(KEY_EULA_ACCEPTED, accepted).commit();
    }

    public boolean isPpAccepted() {
        return preferences.getBoolean(KEY_PP_ACCEPTED, false);
    }

    public void setPpAccepted(final boolean accepted) {
        preferences.edit().putBoolean(KEY_PP_ACCEPTED, accepted).apply();
    }

    /**
     * Same as {@link #setPpAccepted} but commits synchronously to the disk.
     */
    public void setPpAcceptedCommit(final boolean accepted) {
        preferences.edit().putBoolean(KEY_PP_ACCEPTED, accepted).commit();
    }

    // ═══════════════════════════════════════════════════════════════
    // Welcome & Location
    // ═══════════════════════════════════════════════════════════════

    public boolean isWelcomeRequested() {
        return preferences.getBoolean(KEY_WELCOME_REQUESTED, false);
    }

    public void setWelcomeRequested(final boolean requested) {
        preferences.edit().putBoolean(KEY_WELCOME_REQUESTED, requested).apply();
    }

    public boolean isLocationRequested() {
        // This literal must stay identical to the one in setLocationRequested, since no shared
        // constant ties the two together.
        return preferences.getBoolean("optin_location_requested", false);
    }

    public void setLocationRequested(final boolean requested) {
        // This key has no constant.
        preferences.edit().putBoolean("optin_location_requested", requested).apply();
    }

    // ═══════════════════════════════════════════════════════════════
    // Optin Lifecycle
    // ═══════════════════════════════════════════════════════════════

    public boolean isFirstShown() {
        return preferences.getBoolean(KEY_FIRST_SHOWN, false);
    }

    public void setFirstShown(final boolean shown) {
        preferences.edit().putBoolean(KEY_FIRST_SHOWN, shown).apply();
    }

    public void setOptinShownTimestamp(final long timestamp) {
        preferences.edit().putLong(KEY_OPTIN_SHOWN_TIMESTAMP, timestamp).apply();
    }

    public long getFirstOptinOpenTimestamp() {
        // Returns 0 when nothing has been stored, so 0 can be read as never set.
        return preferences.getLong(KEY_FIRST_OPTIN_OPEN_TIMESTAMP, 0L);
    }

    public void setFirstOptinOpenTimestamp(final long timestamp) {
        preferences.edit().putLong(KEY_FIRST_OPTIN_OPEN_TIMESTAMP, timestamp).apply();
    }

    public long getReoptinTimestamp() {
        // Also returns 0 when unset.
        return preferences.getLong(KEY_REOPTIN_TIMESTAMP, 0L);
    }

    public void setReoptinTimestamp(final long timestamp) {
        preferences.edit().putLong(KEY_REOPTIN_TIMESTAMP, timestamp).apply();
    }

    /**
     * Returns false until setDropOut(true) has been called.
     */
    public boolean isDropOut() {
        return preferences.getBoolean(KEY_DROP_OUT, false);
    }

    public void setDropOut(final boolean dropOut) {
        preferences.edit().putBoolean(KEY_DROP_OUT, dropOut).apply();
    }

    // ═══════════════════════════════════════════════════════════════
    // Call Log Permission
    // ═══════════════════════════════════════════════════════════════

    public void setCallLogPermissionAsked(final boolean asked) {
        preferences.edit().putBoolean(KEY_CALL_LOG_PERMISSION_ASKED, asked).apply();
    }

    // ═══════════════════════════════════════════════════════════════
    // User Upgrade Status
    // ═══════════════════════════════════════════════════════════════

    public boolean isUserUpgraded() {
        return preferences.getBoolean(KEY_USER_UPGRADED, false);
    }

    /**
     * Stores the upgraded flag, committing synchronously to the disk.
     */
    public void setUserUpgradedCommit(final boolean upgraded) {
        preferences.edit().putBoolean(KEY_USER_UPGRADED, upgraded).commit();
    }

    public boolean isUserUpgradedFirstTime() {
        // Returns false until it has been written.
        return preferences.getBoolean(KEY_USER_UPGRADED_FIRST_TIME, false);
    }

    /**
     * Commits synchronously, like setUserUpgradedCommit, so it blocks until the write completes.
     */
    public void setUserUpgradedFirstTimeCommit(final boolean flag) {
        preferences.edit().putBoolean(KEY_USER_UPGRADED_FIRST_TIME, flag).commit();
    }

    // ═══════════════════════════════════════════════════════════════
    // Status Display & Third Party
    // ═══════════════════════════════════════════════════════════════

    /**
     * Stores a string describing the user's display consent status.
     */
    public void setStatusDisplay(final String json) {
        // Logs the full string at debug level before storing it.
        Log.d(TAG, "Status = " + json);
        // Stored exactly as given; a null string removes the key, as the SharedPreferences editor
        // treats putString(key, null) like remove(key).
        preferences.edit().putString(KEY_STATUS_DISPLAY, json).apply();
    }

    public String getThirdPartyList() {
        // Returns null when no list has been saved or after the key has been removed.
        return preferences.getString(KEY_THIRD_PARTY_LIST, null);
    }

    public void setThirdPartyList(final String json) {
        // Logs the whole serialized list at debug level on each save.
        Log.d(TAG, "list = " + json);
        preferences.edit().putString(KEY_THIRD_PARTY_LIST, json).apply();
    }

    // ═══════════════════════════════════════════════════════════════
    // Consent Dialog & CTA
    // ═══════════════════════════════════════════════════════════════

    public boolean isCtaChineseFirst() {
        // Defaults to true, so a read before any write returns true, not false as most flags here
        // do.
        return preferences.getBoolean(KEY_CTA_CHINESE_FIRST, true);
    }

    public void setCtaChineseFirst(final boolean value) {
        preferences.edit().putBoolean(KEY_CTA_CHINESE_FIRST, value).apply();
    }

    public boolean isConsentDialogUpdateShownFirst() {
        // Defaults to true; ThirdPartyConsentDialog.show sets it to false on its first run, so its
        // first-show branch runs only once per preferences file.
        return preferences.getBoolean(KEY_CONSENT_DIALOG_UPDATE_SHOWN_FIRST, true);
    }

    public void setConsentDialogUpdateShownFirst(final boolean value) {
        preferences.edit().putBoolean(KEY_CONSENT_DIALOG_UPDATE_SHOWN_FIRST, value).apply();
    }

    public boolean isConsentDialogUpdateAcceptedFirst() {
        // Defaults to false; the consent dialog sets it to true on either the accept button or the
        // back key.
        return preferences.getBoolean(KEY_CONSENT_DIALOG_UPDATE_ACCEPTED_FIRST, false);
    }

    public void setConsentDialogUpdateAcceptedFirst(final boolean value) {
        preferences.edit().putBoolean(KEY_CONSENT_DIALOG_UPDATE_ACCEPTED_FIRST, value).apply();
    }

    // ═══════════════════════════════════════════════════════════════
    // New Consent Timestamp
    // ═══════════════════════════════════════════════════════════════

    public long getNewConsentTimestamp() {
        // An unset value returns the current time on each read.
        return preferences.getLong(KEY_NEW_CONSENT_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Once stored, this value replaces the current-time default in getNewConsentTimestamp.
     */
    public void setNewConsentTimestamp(final long timestamp) {
        preferences.edit().putLong(KEY_NEW_CONSENT_TIMESTAMP, timestamp).apply();
    }

    // ═══════════════════════════════════════════════════════════════
    // Location Screen
    // ═══════════════════════════════════════════════════════════════

    public void setLocationScreenShown(final boolean shown) {
        preferences.edit().putBoolean(KEY_LOCATION_SCREEN_SHOWN, shown).apply();
    }
}
