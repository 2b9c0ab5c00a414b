package com.calldorado.optin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;

/**
 *
 * Class with functions to use for showing optin (if needed) and get static text information
 *
 */
public class OptinApi {


    private static final String logTag = OptinApi.class.getSimpleName();


    /**
     * true while the optin activity is running
     */
    public static boolean optinActive = false;

    /**
     *
     * @param context of calling activity
     * @return String text for location explanation
     */
    public static String getLocationContentText(Context context){
        return context.getResources().getString(R.string.optin_content_location_2);
    }

    /**
     *
     * @param context of calling activity
     * @return String for terms and conditions text
     */
    public static String getConsentBodyText(Context context){
        return context.getResources().getString(R.string.consent_dialog_body_text);
    }


    /**
     *
     * @param context of calling activity
     * @return true if user has accepted terms and false if not
     */
    public static boolean hasAcceptedTerms(Context context){
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        // Both the EULA and the privacy policy must be accepted.
        return (preferencesManager.isEulaAccepted() && preferencesManager.isPpAccepted());
    }

    /**
     *
     * @param context calling activity (has to implement onActivityResult) and get its result
     *                from onActivityResult(requestCode, resultCode, data) if requestCode = 2800
     * @param thirdPartyList list of third parties to pass
     */
    public static void startOptin(Activity context, ThirdPartyList thirdPartyList) {
        // Null arguments are ignored silently and no activity is started.
        if(context==null || thirdPartyList==null) {
            Log.d(logTag, "start: null parameters, returning...");
            return;
        }

        Intent intent = new Intent(context, OptinActivity.class);
        // Lets the ThirdParty parcelables in the list be unmarshalled on the receiving side.
        intent.setExtrasClassLoader(ThirdParty.class.getClassLoader());
        intent.putParcelableArrayListExtra("EXTRA_THIRD_PARTY_LIST", thirdPartyList);

        // The caller gets the extras set by finishOptin with request code 2800.
        context.startActivityForResult(intent, 2800);
    }

    /**
     *
     * @return true if optin activity currently running and false if not
     */
    public static boolean isOptinActive() {
        // True between OptinActivity.onCreate and onDestroy; the flag is static, so it is shared
        // across the process.
        return optinActive;
    }
}
