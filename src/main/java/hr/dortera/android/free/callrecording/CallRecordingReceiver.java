package hr.dortera.android.free.callrecording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CallRecordingReceiver extends BroadcastReceiver {

	private static final String TAG = CallRecordingReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "CallRecordingReceiver received");
		if (intent != null && intent.getExtras() != null) {

			if (intent.getAction().equals("com.calldorado.android.intent.CALL_RECORDING")) {
				String number = intent.getStringExtra("phoneNumber");
				String name = intent.getStringExtra("name");
				boolean isFromCdo = intent.getBooleanExtra("fromCdo", false);
				boolean isStart = intent.getBooleanExtra("isStart", false);

				Intent service;

				if (isFromCdo) {

					if (isStart) {

						service = new Intent(context, CallRecorderService.class);
						service.putExtra("phoneNumber", number);
						service.putExtra("name", name);
						service.putExtra("fromCdo", true);
						context.startService(service);
						Log.d(TAG, "CallRecordingReceiver CallRecorderService started");

					} else {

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
