/*
 * Reacts to search and phone-state broadcasts by handing Calldorado a RecordButtonView as its
 * custom WIC action view. Its startService sends the CALL_RECORDING start broadcast that
 * CallRecordingReceiver handles.
 */
package hr.dortera.android.free.remoteAftercall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calldorado.Calldorado;

import dortera.shared.RecordButtonView;

public class SetupFragmentReceiver extends BroadcastReceiver {

	private static final String TAG = "SetupFragmntReceiver";
	private static final String CALL_RECORDING = "com.calldorado.android.intent.CALL_RECORDING";
	private boolean isServiceInitialized = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive() 1");

		if (intent.getAction().equals("com.calldorado.android.intent.SEARCH") ||
				intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			Log.d(TAG, "onReceive() 2");
			// A new RecordButtonView is built from the receiving context on every matching
			// broadcast.
			Calldorado.setWicActionCustomView(new RecordButtonView(context));
		}
	}

	public void startService(Context context) {
		isServiceInitialized = true;

		Intent intentCallRec = new Intent();
		intentCallRec.setAction(CALL_RECORDING);
		// fromCdo and isStart must both be true here, or CallRecordingReceiver ignores the
		// broadcast or stops the service instead.
		intentCallRec.putExtra("fromCdo", true);
		intentCallRec.putExtra("isInitSevice", true);
		intentCallRec.putExtra("isStart", true);
		// Addressed to this app, so its manifest receiver gets it on Android 8.0 and later.
		intentCallRec.setPackage(context.getPackageName());
		context.sendBroadcast(intentCallRec);
	}

}
