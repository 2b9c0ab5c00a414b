/*
 * Hooks user-data deletion into the library's third-party cleaning step. It asks ThirdPartyManager
 * to delete the data, then reports back through the listener: onAllDone after success, onAllFail
 * otherwise.
 */
package dortera.thirdparty;

import android.content.Context;
import android.util.Log;

import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;
import com.cuebiq.cuebiqsdk.CuebiqSDK;

import hr.dortera.android.free.R;

public class ThirdPartyDataCleaner extends CalldoradoThirdPartyCleaner {

    @Override
    public void doCleaningWork(final Context context, final ThirdPartyListener listener) {
        Log.d(TAG, "doCleaningWork: ");
        ThirdPartyManager.deleteUserData(context, new ThirdPartyManager.DeleteCallback() {
            @Override
            public void onDeleteResult(boolean deleteSuccesfull) {
                Log.d(TAG, "deleteSuccesfull: " + deleteSuccesfull);
                if (deleteSuccesfull) {
                    // Before success is reported, Cuebiq is told consent was withdrawn through the
                    // settings flow, with a localized string as the reason.
                    CuebiqSDK.userUpdatedConsentGranting(context,
                            false,
                            CuebiqSDK.RegulationConsentFlow.SETTINGS,
                            context.getResources().getString(R.string.cdo_delete_data_string));

                    listener.onAllDone();
                } else {
                    listener.onAllFail();
                }
            }
        });
    }
}
