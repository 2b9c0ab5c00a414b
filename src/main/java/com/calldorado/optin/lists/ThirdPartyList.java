/*
 * Holds the third parties of the opt-in flow and adds lookups, bulk consent-flag updates and JSON
 * persistence. Lookups scan in list order and return the first matching entry or null, so a
 * duplicate after the first match is never returned. The setters only change the objects in
 * memory; saveListToPref must be called to keep a change. restoreListFromPref rebuilds the list
 * from the stored JSON, or gives an empty list when nothing comes back.
 */
package com.calldorado.optin.lists;

import android.content.Context;

import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.model.ThirdParty;
import com.google.gson.Gson;

import java.util.ArrayList;

/*
 * A class extending from ArrayList of ThirdPartys in order to set methods that would otherwise
 * be very repetitive
 */
public class ThirdPartyList extends ArrayList<ThirdParty> {

    private static final String TAG = "ThirdPartyList";


    /**
     * Compares each entry's name with equals, so the match is case-sensitive and exact.
     */
    public ThirdParty getThirdPartyByName(String name) {

        for (ThirdParty thirdParty : this) {
            if (thirdParty.getName().equals(name)) {
                return thirdParty;
            }
        }

        return null;
    }

    // Save and restore from SharedPrefs
    public static void saveListToPref(Context context, ThirdPartyList thirdPartyList) {
        Gson gson = new Gson();
        String json = gson.toJson(thirdPartyList);
        PreferencesManager.getInstance(context).setThirdPartyList(json);
    }

    /**
     * When the manager returns null, a new empty list is returned instead of null, so callers can
     * iterate the result directly.
     */
    public static ThirdPartyList restoreListFromPref(Context context) {
        String json = PreferencesManager.getInstance(context).getThirdPartyList();
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, ThirdPartyList.class);
        }
        return new ThirdPartyList();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append(" {\n");

        for (ThirdParty thirdParty : this) {
            sb.append("    ").append(thirdParty.toString()).append("\n");
        }

        sb.append("}\n");
        return sb.toString();
    }

    public String toStringOneLiner() {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append(" {");

        for (ThirdParty thirdParty : this) {
            // Each entry is followed by a newline, so the result spans several lines when the list
            // holds more than one entry.
            sb.append(thirdParty.toStringOneLiner()).append("\n");
        }

        sb.append("}");
        return sb.toString();
    }

    /*
     * Gets the first third party (if any) with non-null valid urls
     */
    public ThirdParty getThirdPartyWithFirstValidUrls() {

        for (ThirdParty thirdParty : this) {
            // The urls are null-checked first because an entry may have no urls object, and
            // hasValidUrls is only called on a present one.
            if (thirdParty.getUrls() != null && thirdParty.getUrls().hasValidUrls()) {
                return thirdParty;
            }
        }
        return null;
    }


    /*
     * sets ALL third parties to consentLater = true or false
     */
    public void setAllThirdPartiesConsentLater(boolean bool) {
        // Only the in-memory objects change here; nothing is stored until saveListToPref is
        // called.
        for (ThirdParty thirdParty : this) {
            thirdParty.setConsentLater(bool);
        }
    }

    public void setAllThirdPartiesConsentNeverAsk(boolean bool) {
        for (ThirdParty thirdParty : this) {
            thirdParty.setConsentNeverAgain(bool);
        }
    }


    public ThirdParty getThirdPartyConsentLater() {
        for (ThirdParty thirdParty : this) {
            if (thirdParty.isConsentLater()) {
                return thirdParty;
            }
        }
        return null;
    }

    /**
     * Gives the same answer as containsThirdpartyLater, scanning the list directly instead of
     * going through getThirdPartyConsentLater.
     */
    public boolean hasThirdPartyConsentLater(){
		for (ThirdParty thirdParty : this) {
            if (thirdParty.isConsentLater()) {
                return true;
            }
        }
        return false;
    }

    public ThirdParty getThirdPartyConsentNeverAsk() {
        for (ThirdParty thirdParty : this) {
            if (thirdParty.isConsentNeverAgain()) {
                return thirdParty;
            }
        }
        return null;
    }

    public boolean containsThirdpartyNeverAsk() {
        return getThirdPartyConsentNeverAsk() != null;
    }

    public boolean containsThirdpartyLater() {
        return getThirdPartyConsentLater() != null;
    }

    /**
     * Starts true and overwrites the result with each entry's combined consent, leaving the loop
     * at the first false, so an empty list counts as full consent. For entries granted, denied,
     * granted, the loop stops on the second entry and returns false.
     */
    public boolean hasConsentFromAllThirdParty() {
        boolean result = true;
        for (ThirdParty t : this) {
            if ((result = t.getAcceptance().hasCombinedConsentBeenGranted())) {
                continue;
            }
            break;
        }
        return result;
    }
}
