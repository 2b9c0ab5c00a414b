/*
 * Shows the third-party consent update dialog inside an activity, with cancelling turned off.
 * onCreate parses the list from the launching intent and reads SHOULD_FINISH_FROM_DIALOG (false if
 * absent). When the dialog reports acceptance, from either its button or the back key, the
 * activity finishes plainly or returns a result intent. That intent holds the saved list and the
 * stored EULA and privacy-policy flags.
 */
package com.calldorado.optin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;

public class OptinDialogActivity extends Activity {
    private static final String TAG = OptinDialogActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_optin);

        showConsentDialog(Utils.parseThirdPartyList(getIntent()), getIntent().getBooleanExtra("SHOULD_FINISH_FROM_DIALOG", false));
        Log.d(TAG, "onCreate()");
    }

    private void showConsentDialog(final ThirdPartyList thirdPartyList, final boolean shouldFinishFromDialog){
        ThirdPartyConsentDialog.show(this, thirdPartyList, false, new ThirdPartyConsentDialog.ThirdPartyUpdateListener() {
            @Override
            public void onAccepted(ThirdPartyList thirdPartyList) {
                Log.d(TAG, "onAccepted: shouldFinishFromDialog=" + shouldFinishFromDialog);
                if (shouldFinishFromDialog) {
                    // Only this path sets a result; the plain finish() below leaves the caller
                    // with the default canceled result and no data.
                    finishWithResult(OptinActivity.ActivityFinishingSource.BY_CONSENT_UPDATE, RESULT_OK, "onAccepted");
                } else {
                    finish();
                }
            }
        });
    }

    public void finishWithResult(OptinActivity.ActivityFinishingSource source, int resultCode, String from) {
        Log.d(TAG, "finishing optin from " + from + ", status OK = " + (resultCode == RESULT_OK) + ", source = " + source.toString());

        Intent intent = new Intent();
        intent.putExtra("drop_out_step", "ConsentDialog");
        intent.putExtra("drop_out_source", source.toString());
        // Sets the class loader used when the receiver unparcels these extras, so the ThirdParty
        // objects inside the list can be rebuilt.
        intent.setExtrasClassLoader(ThirdParty.class.getClassLoader());
        // Reads the list back from preferences rather than using the listener's argument; the
        // dialog saves the list just before calling onAccepted, so the two match here.
        intent.putExtra("EXTRA_THIRD_PARTY_LIST", ThirdPartyList.restoreListFromPref(this));

        PreferencesManager pm = PreferencesManager.getInstance(this);
        intent.putExtra("status_consent_eula_granted", pm.isEulaAccepted());
        intent.putExtra("status_consent_pp_granted", pm.isPpAccepted());

        // The result has to be set before finish() for the caller to receive it.
        setResult(resultCode, intent);
        finish();
    }
}
