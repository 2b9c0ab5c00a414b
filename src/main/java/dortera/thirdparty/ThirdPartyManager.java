/*
 * Starts or stops two data-collection SDKs according to Remote Config and the user's stored
 * consent, and drives user-data deletion. runThirdParties checks RaltaTia first and Cuebiq second.
 * Each is enabled only when isProviderAccepted finds a context, the provider's remote flag on and
 * the accepted_key preference true. deleteUserData reports its outcome through DeleteCallback.
 */
package dortera.thirdparty;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.calldorado.optin.ThirdPartyConstants;
import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.raltatia.datacollection.e_2;
import com.raltatia.datacollection.a.a_2;
import com.raltatia.datacollection.a.g_2;
import com.raltatia.datacollection.a.h;
import com.raltatia.datacollection.d.b_2;

import dortera.shared.CuebiqConsent;

public class ThirdPartyManager {

    private static final String tag = "d";
    private static final g_2 raltaTiaConfig = new g_2("ZcOu4Bj19zuNLEJI9+hIz0eOFeJiTWYBLpTKkSMg/gblBR+tZuTtKgt7mf2FnRovLcu7WJHpqNMg/7zIaRjVUBopOW2y1HYTB+YTCHJgPz2V7Mb7maNRBQHWIT7KTntbIeLaoRaJYgumWp0N1VJjRuYAQvu+eQHQsN6j0Eh8XOBiFogXxIdpwfKaV3EXOy6XhT7frFtIAM/W/qpqL6UKuGPewmDXlEiEBAz3cUmWNj1zVknTAta09RErfKJOy9R4m/3EqUd9Zab5GjCjBtamMtL8V8n8nsA6kNjicy4izgrghHq8gLLVlfTiFOOn1FrrFzCo233LXV0tvqSH5wE3U/Vz0nlPtRlRR33iHhFM25FLvQpG/JJ0/tpF/C7YTvzuJyZv/LSPEaRGBlhh7ZKH2up40UQ4NrKfINc9Nvh6opQGjC09FLXhnSrKu3lZ84A5j8HQaFFbZwaeXVgfPOITqiXKa4yFPIycoc9aVHtShOhl5znFa0KSFyay8cop/HfiepYRVoha7itpaf0nIUh/uMVY5ZQUd3eUZQv77O2JWTE=");

    public static void runThirdParties(Context context, String val) {
        Log.d(tag, "runThirdparties started from: " + val);
        checkRaltaTiaConfiguration(context, val);
        checkCuebiqConfiguration(context, val);

    }

    private static void checkCuebiqConfiguration(Context context, String val) {
        boolean cuebiqEnabled = isProviderAccepted(context, ThirdPartyConstants.Providers.CUEBIQ);

        Log.d(tag, "checkCuebiqConfiguration: conditionsAccepted = " + cuebiqEnabled);

        // Initialisation needs API 17 or later and consent. The collection flag below is written
        // in every case, so withdrawn consent still sets collection to false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && cuebiqEnabled) {
            Log.d(tag, "checkCuebiqConfiguration: initialize enableSDKCollection");
            CuebiqSDK.initialize(context);
        }else{
            Log.d(tag, "checkCuebiqConfiguration: disableSDKCollection");

        }
        CuebiqSDK.setDataCollectionEnabled(context, cuebiqEnabled);
        CuebiqConsent.updateCuebiq(context);
    }

    private static void checkRaltaTiaConfiguration(Context context, String val) {
        boolean raltaTiaEnabled = isProviderAccepted(context, ThirdPartyConstants.Providers.OPEN_SIGNAL);
        Log.d(tag, "checkRaltaTiaConfiguration: conditionsAccepted = " + raltaTiaEnabled);
        try {
            if (raltaTiaEnabled) {
                // With consent, a true e_2.a(context) leads to e_2.b, and a false one leads to
                // e_2.a with raltaTiaConfig. Without consent, only a true result leads to e_2.c.
                if (e_2.a(context)) {
                    Log.d(tag, "checkRaltaTiaConfiguration: startDataCollection");
                    e_2.b(context);
                } else {
                    Log.d(tag, "checkRaltaTiaConfiguration: initialiseSdk");
                    e_2.a(context, raltaTiaConfig, raltaTiaEnabled);
                }
            } else {
                Log.d(tag, "checkRaltaTiaConfiguration: isInRaltaTiaProcess = " + e_2.a(context));
                if (e_2.a(context)) {
                    Log.d(tag, "checkRaltaTiaConfiguration: stopDataCollection");
                    e_2.c(context);
                }
            }
        } catch (h | a_2 e) {
            e.printStackTrace();
        }
    }

    public static boolean isProviderAccepted(Context context, ThirdPartyConstants.Providers provider) {
        // Short-circuits in order: a null context returns false before Remote Config or
        // preferences are read, and the remote flag is checked before the stored acceptance, which
        // defaults to false.
        return context != null &&
                ProviderConfig.forProvider(provider).isEnabled() &&
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("accepted_key", false);
    }

    public static void deleteUserData(Context context, DeleteCallback callback) {
        Log.d(tag, "deleteUserData: ");
        e_2.a(context, new b_2() {
            @Override
            public void a(boolean success) {
                // e_2.c runs only after a reported success; its exceptions are printed and
                // swallowed, so the callback below still fires.
                if (success) {
                    try {
                        e_2.c(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The value passed on depends on e_2.a(context). When it is false, the callback
                // always receives true, whatever success was; only when it is true is success
                // passed on.
                if (e_2.a(context))
                    callback.onDeleteResult(success);
                else
                    callback.onDeleteResult(true);
            }
        });
    }

    /**
     * Receives the final outcome of deleteUserData; ThirdPartyDataCleaner maps true to onAllDone
     * and false to onAllFail.
     */
    public interface DeleteCallback{
        void onDeleteResult(boolean deleteSuccesfull);
    }

}
