package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.Logger;

/**
 * 
 * This is a chained intent handler that handles WIC position updates sent by another app.
 * 
 */
public class WicPositionIntentHandler extends ChainedIntentHandler {

	private static final String TAG = "";

	public WicPositionIntentHandler(Context context) {
		super(context);

	}

	@Override
	public final void handleIntent(Intent intent) {
		if (intent.getAction().equals("com.calldorado.android.intent.WIC_POSITION")) {
			Logger.debug(TAG, " processing intent ...");
			this.intent = intent;
			int position = this.intent.getIntExtra("wicPosition", 0);
			application.getClientConfig().setWicPosition(position);

		} else {
			// pass on to next handler in the chain
			if (nextHandler != null) {
				nextHandler.handleIntent(intent);
			}
		}
	}
}
