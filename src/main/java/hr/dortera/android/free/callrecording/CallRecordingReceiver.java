/*
 * Turns a CALL_RECORDING broadcast into starting or stopping CallRecorderService and passes on the
 * caller's number and name. Only broadcasts with fromCdo set do anything, and isStart picks
 * whether the service starts or stops.
 */
package hr.dortera.android.free.callrecording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import dortera.callrecording.CallRecorderService;

public class CallRecordingReceiver extends BroadcastReceiver {

	private static final String TAG = CallRecordingReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "CallRecordingReceiver received");
		// Broadcasts without extras are dropped early, since every flag read below would default
		// to false and nothing would run anyway.
		if (intent != null && intent.getExtras() != null) {

			if (intent.getAction().equals("com.calldorado.android.intent.CALL_RECORDING")) {
				String number = intent.getStringExtra("phoneNumber");
				String name = intent.getStringExtra("name");
				// Both flags default to false when absent, so a broadcast with fromCdo true but no
				// isStart is handled as a stop request.
				boolean isFromCdo = intent.getBooleanExtra("fromCdo", false);
				boolean isStart = intent.getBooleanExtra("isStart", false);

				Intent service;

				if (isFromCdo) {

					if (isStart) {

						service = new Intent(context, CallRecorderService.class);
						service.putExtra("phoneNumber", number);
						service.putExtra("name", name);
						service.putExtra("fromCdo", true);
						// The call recorder runs in the foreground, which Android 8.0 and later lets
						// a receiver start while the app is in the background.
						ContextCompat.startForegroundService(context, service);
						Log.d(TAG, "CallRecordingReceiver CallRecorderService started");

					} else {

						// stopService matches the service by its component, so the number and name
						// extras here don't change which service is stopped.
						service = new Intent(context, CallRecorderService.class);
						service.putExtra("phoneNumber", number);
						service.putExtra("name", name);
						context.stopService(service);
						Log.d(TAG, "CallRecordingReceiver CallRecorderService stopped");
					}
				}
			}
		}
	}

}
