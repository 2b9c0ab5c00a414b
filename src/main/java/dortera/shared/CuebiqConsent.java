/*
 * Reads a consent-accepted flag and a flow selector from the default SharedPreferences, turns the
 * selector into one of three CuebiqSDK consent flows with matching text, and passes them to
 * CuebiqSDK.userUpdatedConsentGranting. initCuebiq reports only a granted consent, while
 * updateCuebiq reports the stored flag either way, so a refusal also reaches the SDK. Both methods
 * overwrite the same static fields, which keep the values of the last call.
 */
package dortera.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.calldorado.optin.OptinApi;
import com.cuebiq.cuebiqsdk.CuebiqSDK;

import hr.dortera.android.free.R;

public class CuebiqConsent {
    private static SharedPreferences prefs;
    private static boolean accepted;
    private static int flowType;

    /**
     * Key names in the default SharedPreferences; whatever stores the flag and the flow must write
     * under these same names, or both methods fall back to false and flow 0.
     */
    public static String FLOW_KEY = "flow_key";
    public static String ACCEPTED_KEY = "accepted_key";

    private static String consentText;

    public static void initCuebiq(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        accepted = prefs.getBoolean(ACCEPTED_KEY, false);
        flowType = prefs.getInt(FLOW_KEY, 0);     // 0 == CONSENT, 1 == EXPANSION, 2 == SETTINGS
        CuebiqSDK.RegulationConsentFlow flow;

        // Any stored number other than 1 or 2 takes the default branch, so a missing key (read as
        // 0) or an unknown value such as 7 gives CONSENT_NOTICE with the location text.
        switch (flowType) {
            case 1:
                flow = CuebiqSDK.RegulationConsentFlow.EXPANSION_NOTICE;
                consentText = OptinApi.getConsentBodyText(context);
                break;
            case 2:
                flow = CuebiqSDK.RegulationConsentFlow.SETTINGS;
                consentText = context.getResources().getString(R.string.cdo_delete_data_string);
                break;
            default:
                flow = CuebiqSDK.RegulationConsentFlow.CONSENT_NOTICE;
                consentText = OptinApi.getLocationContentText(context);
                break;
        }
        Log.d("CuebiqInitClass", "initCuebiq: consent flow = " + flowType);
        Log.d("CuebiqInitClass", "initCuebiq: consent accepted = " + accepted);
        Log.d("CuebiqInitClass", "initCuebiq: consent text  = " + consentText);

        if (accepted) CuebiqSDK.userUpdatedConsentGranting(context, accepted, flow, consentText);

    }

    /**
     * Same reading and mapping as initCuebiq; the two switches must stay in step, or the flows
     * reported at startup and on update diverge.
     */
    public static void updateCuebiq(Context context ) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        accepted = prefs.getBoolean(ACCEPTED_KEY, false);
        flowType = prefs.getInt(FLOW_KEY, 0);     // 0 == CONSENT, 1 == EXPANSION, 2 == SETTINGS
        CuebiqSDK.RegulationConsentFlow flow;

        switch (flowType) {
            case 1:
                flow = CuebiqSDK.RegulationConsentFlow.EXPANSION_NOTICE;
                consentText = OptinApi.getConsentBodyText(context);
                break;
            case 2:
                flow = CuebiqSDK.RegulationConsentFlow.SETTINGS;
                consentText = context.getResources().getString(R.string.cdo_delete_data_string);
                break;
            default:
                flow = CuebiqSDK.RegulationConsentFlow.CONSENT_NOTICE;
                consentText = OptinApi.getLocationContentText(context);
                break;
        }
        Log.d("CuebiqInitClass", "updateCuebiq: consent flow = " + flowType);
        Log.d("CuebiqInitClass", "updateCuebiq: consent accepted = " + accepted);
        Log.d("CuebiqInitClass", "updateCuebiq: consent text  = " + consentText);

        CuebiqSDK.userUpdatedConsentGranting(context, accepted, flow, consentText);

    }

}
