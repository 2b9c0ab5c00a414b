/*
 * Background service that marks itself as started in the CalldoradoApplication config on creation,
 * installs an event callback on the shared CalldoradoEventsManager, and registers ReceiverChain
 * under its TAG. onDestroy clears that callback again, so the singleton manager never keeps a
 * callback into a destroyed service. Clients launch it through start with an action string, or
 * bind to it through LocalBinder.
 */
package com.calldorado.permissions.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calldorado.CalldoradoEventsManager;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.LogHelper;
import com.calldorado.android.NetworkStateListener;
import com.calldorado.android.actionreceiver.chain.ReceiverChain;
import com.calldorado.permissions.CalldoradoPermissionHandler;

public class InitService extends Service implements NetworkStateListener {

	public static final String TAG = "InitService";

	private final IBinder binder = new LocalBinder();
	private int startId = 0;

	public InitService() {
	}

	public final class LocalBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LogHelper.info(TAG, "onCreate: we startin' alright!");

		CalldoradoApplication.getInstance(this).getConfig().setServiceStarted(true);

		CalldoradoEventsManager.getInstance().setEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
			@Override
			public void onLoadingStarted() {
				LogHelper.debug(TAG, "onLoadingStarted");
			}

			@Override
			public void onLoadingFinished() {
				LogHelper.debug(TAG, "onLoadingFinished");
			}

			@Override
			public void onLoadingError(String error) {
				LogHelper.error(TAG, "onLoadingError = " + error);
				// A loading error goes to the permission handler with empty permission and result
				// arrays, tagged with a string naming where it came from.
				CalldoradoPermissionHandler.handlePermissionResult(InitService.this, new String[0],
						new int[0], "InitService.onLoadingError()");
			}
		});

		ReceiverChain.register(this, TAG);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogHelper.info(TAG, "onStartCommand - Start id=" + startId + ", flags=" + flags);

		// Only the latest start id is kept, and each call overwrites the previous one.
		this.startId = startId;

		// Tells Android OS not to restart this service if
		// it gets killed
		return START_NOT_STICKY;

	}

	@Override
	public void onDestroy() {

		LogHelper.debug(TAG, "onDestroy");
		CalldoradoEventsManager.getInstance().setEventCallback(null);
		super.onDestroy();

	}

	@Override
	public final void onNetworkStateChanged(boolean isConnected) {
		if (isConnected) {
			LogHelper.debug(TAG, "Network restored!");

		}
	}

	/**
	 * Sets the given action on the intent and starts the service; repeated calls reach
	 * onStartCommand again, while onCreate runs only when no instance exists yet.
	 */
	public static void start(Context context, String action) {
		Intent intent = new Intent(context, InitService.class);
		intent.setAction(action);
		context.startService(intent);
	}
}
