/*
 * Receives broadcasts and reads each incoming intent's action, without acting on it or keeping the
 * result.
 */
package hr.dortera.android.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastFromCDO extends BroadcastReceiver {

	private String TAG = "BROADCASTS FROM CDO";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		intent.getAction();
		
	}
}
