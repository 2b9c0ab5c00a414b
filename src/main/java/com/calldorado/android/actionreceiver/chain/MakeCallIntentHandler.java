/*
 * Opens the dialer with the number from the "phone" extra of an enabled MAKE_CALL intent; other
 * intents go to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calldorado.android.Logger;

/**
 * 
 * This is a chained intent handler that handles place a call
 * 
 */
public class MakeCallIntentHandler extends ChainedIntentHandler {

	private static final String TAG = "";

	public MakeCallIntentHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(Intent intent) {
		if (intent.getAction().equals("com.calldorado.android.intent.MAKE_CALL") && enabled) {
			Logger.debug(TAG, " processing intent ...");
			this.intent = intent;
			String telno = this.intent.getStringExtra("phone");

			if (telno != null) 
			{

				Logger.debug(TAG, "" + telno);
				Intent i = new Intent(Intent.ACTION_DIAL);
				Uri number = Uri.parse("" + telno);
				// A bare number such as "12345" parses without a scheme, so it is rebuilt as a tel
				// URI.
				if (!"tel".equalsIgnoreCase(number.getScheme())) {
					number = Uri.fromParts("tel", telno, null);
				}
				i.setData(number);
				// Starting an activity from a context that is not an Activity requires a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else {
			if (nextHandler != null) {
				nextHandler.handleIntent(intent);
			}
		}
	}
}
