/*
 * Runs the upgrade routine when a package-replaced broadcast concerns this app.
 * MY_PACKAGE_REPLACED calls UpgradeHelper.runUpgrade directly. For PACKAGE_REPLACED, the package
 * in the intent data is compared with a string returned by a reflective call on the context, and
 * only a match runs the upgrade. A non-matching PACKAGE_REPLACED, and any other action, goes to
 * the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calldorado.android.Logger;
import com.calldorado.util.UpgradeHelper;

/**
 *
 * This is a chained intent handler that handles replaced packages
 *
 */
public class PackageReplacedIntentHandler extends ChainedIntentHandler {
	
	public static final String TAG;
	
	private static byte lookupTable[] = null;
	private static int tableSeed;

	static {
		initTable();
		TAG = PackageReplacedIntentHandler.class.getSimpleName();
	}
	
	public PackageReplacedIntentHandler(Context context) {
		super(context);
	}

    @Override
    public final void handleIntent(Intent intent) {
		try {
			// This branch does not forward the intent to the next handler.
			if (intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED") && enabled) {

				Logger.debug(TAG, " processing intent ...");
				this.intent = intent;
				UpgradeHelper.runUpgrade(context, TAG);

			} else if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")
					&& enabled) {
				Logger.debug(TAG, " processing intent ... replaced2");
				Uri data = intent.getData();
				if (data != null) {
					// Lowercasing before replaceAll strips both "package:" and "PACKAGE:", e.g.
					// "package:Com.Example.App" becomes "com.example.app".
					String packageData = data.toString().trim().toLowerCase().replaceAll("package:", "");
					String resolvedName;
					try {
						byte first = (byte) (lookupTable[5] - 1);
						byte second = first;
						Class<?> target = Class.forName(decodeName(first, second, second));
						byte third = lookupTable[38];
						byte fourth = third;
						// invoke wraps an exception thrown by the called method in
						// InvocationTargetException, so the catch below rethrows its cause instead
						// of the wrapper.
						resolvedName = (String) target.getMethod(decodeName(third, fourth, fourth), null).invoke(context, null);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					// Both sides are trimmed and lowercased, so case and surrounding spaces do not
					// affect the match.
					if (packageData.equals(resolvedName.trim().toLowerCase())) {

						StringBuilder builder = new StringBuilder("PackageData=")
								.append(data.toString().trim().toLowerCase().replaceAll("package:", ""))
								.append(", AppPackageName=");
						String logName;
						try {
							byte first = (byte) (lookupTable[5] - 1);
							byte second = first;
							Class<?> target = Class.forName(decodeName(first, second, second));
							byte third = lookupTable[38];
							byte fourth = third;
							logName = (String) target.getMethod(decodeName(third, fourth, fourth), null).invoke(context, null);
						} catch (Throwable e) {
							Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
						Logger.debug(TAG, builder.append(logName.trim().toLowerCase()).toString());

						Logger.debug(TAG, "Running upgrading logic");

						this.intent = intent;
						UpgradeHelper.runUpgrade(context, TAG);
						// Returning here keeps a matched broadcast from reaching the next handler.
						return;
					}
				}
				if (data != null) {
					StringBuilder builder = new StringBuilder("Skipping upgrade of this package=")
							.append(data.toString().trim().toLowerCase().replaceAll("package:", ""))
							.append(", Calldorado app listening=");
					String listeningName;
					try {
						byte first = (byte) (lookupTable[5] - 1);
						byte second = first;
						Class<?> target = Class.forName(decodeName(first, second, second));
						byte third = lookupTable[38];
						byte fourth = third;
						listeningName = (String) target.getMethod(decodeName(third, fourth, fourth), null).invoke(context, null);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					Logger.debug(TAG, builder.append(listeningName.trim().toLowerCase()).toString());
				}
				// Reached when data is null or the package differs, so the broadcast continues
				// down the chain.
				if (nextHandler != null) {
					nextHandler.handleIntent(intent);
				}
				
			} else {
				if (nextHandler != null) {
					nextHandler.handleIntent(intent);
				}
			}
		} catch (Throwable undeclared) {
			// sneakyThrow lets checked exceptions rethrown from the reflective calls escape
			// handleIntent, which declares none.
			throw sneakyThrow(undeclared);
		}
	}

		private static void initTable() {
	        lookupTable = new byte[]{};
	        tableSeed = 66;
    	}
		
		/**
		 * Builds lengthFactor*9+14 bytes, e.g. 14 for 0 and 23 for 1. With a table, the first byte
		 * is 103-seed*6, and each later byte subtracts table[index]+8 from the previous value
		 * while index moves forward from 26-start*22.
		 */
		private static String decodeName(short seed, byte start, short lengthFactor) {
			int length = lengthFactor * 9 + 14;
			byte[] table = lookupTable;
			int value = 103 - seed * 6;
			int index = 26 - start * 22;
			byte[] out = new byte[length];
			done: {
				int pos;
				int delta;
				if (table == null) {
					pos = 0;
					delta = index;
				} else {
					pos = 1;
					out[0] = (byte) value;
					if (pos == length) {
						break done;
					}
					delta = table[index];
				}
				while (true) {
					value = value + -delta - 8;
					index++;
					out[pos] = (byte) value;
					pos++;
					if (pos == length) {
						break;
					}
					delta = table[index];
				}
			}
			return new String(out, 0);
		} 
	
	/**
	 * The cast to T is erased at runtime, so the throwable leaves unchanged and unwrapped; the
	 * return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
