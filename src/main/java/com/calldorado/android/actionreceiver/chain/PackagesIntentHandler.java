/*
 * Handles PACEMAKER broadcasts that carry an encrypted package list and package control from other
 * clients. The payload, key and sender clid are read from extras, and broadcasts from this app's
 * own clid are ignored. Otherwise the sender's last-seen time in the stored PackageControl is
 * refreshed. The payload is decrypted with CipherUtil and parsed as JSON into PackagesData. Its
 * package list and package control each replace the stored ones only when nothing is stored or the
 * received date is strictly later. Other actions, and any intent while disabled, pass to the next
 * handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.CharScrambler;
import app.broadcast.CipherUtil;
import core.PackageCache;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.data.ClientEntry;
import com.calldorado.data.PackageControl;
import com.calldorado.data.PackageEntry;
import com.calldorado.data.PackageList;
import com.calldorado.data.PackagesData;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a chained intent handler that handles package list and package control
 * updates broadcast by other apps
 */
public class PackagesIntentHandler extends ChainedIntentHandler {
    private static final String TAG = PackagesIntentHandler.class.getSimpleName();

    private static byte[] lookupTable = null;
    private static int tableSeed;
    /**
     * The four keys feed CharScrambler.unscramble in decode and are set by initKeys.
     */
    private static char scrambleKey1;
    private static char scrambleKey2;
    private static char scrambleKey3;
    private static char scrambleKey4;

    static {
        // Both run once at class load, so the keys and the table are in place before any handler
        // method is called.
        initKeys();
        initTable();
    }

    public PackagesIntentHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if ((intent.getAction().equals("com.calldorado.android.intent.PACEMAKER") || intent.getAction().equals("PACEMAKER")) && enabled) {
            Logger.debug(TAG, " processing intent ...");
            this.intent = intent;
            Bundle extras = this.intent.getExtras();
            byte[] byteMessage = extras.getByteArray("CALLDORADO_PACKAGES_EXTRA");

            // Each extra is looked up under its CALLDORADO_-prefixed name first, then under the
            // unprefixed name.
            if (byteMessage == null) {
                byteMessage = this.intent.getExtras().getByteArray("PACKAGES_EXTRA");
            }

            byte[] keyBytes = this.intent.getExtras().getByteArray("CALLDORADO_PACKAGES_EXTRA_2");
            if (keyBytes == null) {
                keyBytes = this.intent.getExtras().getByteArray("PACKAGES_EXTRA_2");
            }

            String clid = this.intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_3");
            if (clid == null) {
                clid = this.intent.getStringExtra("PACKAGES_EXTRA_3");
            }

            ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
            Logger.info(TAG, "Broadcast received from clid: " + clid);
            // A broadcast sent by this app stops here, before any decryption or cache update.
            if (clid != null && clid.equals(clientConfig.getClid())) {
                Logger.info(TAG, "Broadcast received from self...returning");
                return;
            } else {
                PackageControl packageControl = clientConfig.getPackageControl();
                if (packageControl != null) {
                    // Only an already registered client gets its timestamp updated, and the
                    // modified PackageControl is handed back to the config through
                    // setPackageControl.
                    ClientEntry clef = packageControl.findByClid(clid);
                    if (clef != null) {
                        // update the 'last seen' timestamp
                        clef.setLastSeen(System.currentTimeMillis());
                        clientConfig.setPackageControl(packageControl);
                    }
                }
            }

            String rawJsonStr = null;
            byte[] rawJsonByteArr;
            try {
                // The cipher is built from two decoded constants and the key bytes sent with the
                // broadcast. A null decrypt result leaves rawJsonStr null, and nothing more is
                // done.
                rawJsonByteArr = CipherUtil.create(decode("").intern(), decode("").intern().getBytes(), keyBytes).decrypt(byteMessage);
                if (rawJsonByteArr != null) {
                    rawJsonStr = new String(rawJsonByteArr, 0, rawJsonByteArr.length, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                rawJsonStr = null;
                e.printStackTrace();
            }

            if (rawJsonStr != null) {
                Logger.debug(TAG, "rawJsonStr" + rawJsonStr);
                JSONObject mainObj = null;
                try {
                    // A malformed payload only prints the JSONException; mainObj stays null and
                    // stored data is left unchanged.
                    mainObj = new JSONObject(rawJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mainObj != null) {
                    CalldoradoApplication application = CalldoradoApplication.getInstance(context);
                    PackagesData packageData = PackagesData.fromJson(mainObj);

                    // add package list to cache
                    processPackageList(application, packageData.getPackageList());

                    PackageControl pControl = packageData.getPackageControl();
                    if (pControl != null) {
                        // set package control if there isn't one already or if the new one is newer
                        PackageControl oldPackageControl = application.getClientConfig().getPackageControl();
                        // Dates are compared with after, so a control with the same date as the
                        // stored one is ignored.
                        if (oldPackageControl == null || pControl.getDate().after(oldPackageControl.getDate())) {
                            application.getClientConfig().setPackageControl(pControl);
                        }
                    }
                }
            }
        } else {
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }

    /**
     * Update package list
     */
    private void processPackageList(CalldoradoApplication application, PackageList packageList) {
        try {
            // A null list leaves the cache, package id and primary package untouched.
            if (packageList == null) {
                return;
            }

            // if cached package list is older than the one received or doesn't exist at all then store new one
            PackageCache packageCache = application.getPackageCache();
            PackageList oldPackageList = packageCache.getPackageList();

            // A list dated one day after the cached one replaces it, while one with the same date
            // does not and skips the loop entirely.
            if (oldPackageList == null || packageList.getDate().after(oldPackageList.getDate())) {
                application.getPackageCache().setPackageList(packageList);
                int index = 0;
                for (PackageEntry entry : packageList.getPackages()) {
                    String resolvedName;
                    try {
                        byte first = (byte) (lookupTable[38] - 1);
                        byte second = (byte) -first;
                        // The reflective lookup on the context runs again for every entry. The
                        // string it returns is compared case-insensitively with the entry's
                        // package name, and a match stores that entry's id.
                        Class<?> target = Class.forName(decodeName(first, second, second));
                        byte third = (byte) -lookupTable[4];
                        byte fourth = lookupTable[38];
                        resolvedName = (String) target.getMethod(decodeName(third, fourth, fourth), null).invoke(this.context, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    if (resolvedName.equalsIgnoreCase(entry.getPackageName())) {
                        application.getClientConfig().setPackageId(entry.getId());
                    }

                    // the first entry of the list is stored as the primary package
                    if (index == 0) {
                        application.getClientConfig().setPrimaryPackageName(entry.getPackageName());
                        // Registration also happens only on the first entry, so it runs once per
                        // accepted list.
                        application.getReceiverRegistry().register(this.context, "inforeceiver");
                    }
                    index++;
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows checked exceptions from the reflective call unchanged, through a method
            // that declares none.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads the input two chars at a time through CharScrambler.unscramble, so its length must be
     * even; an odd length fails with ArrayIndexOutOfBoundsException on the last pair. The first
     * unscrambled char gives how many chars follow it in the result, e.g. a first char of 5
     * returns result[1..5].
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        char[] result = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            CharScrambler.unscramble(pair, scrambleKey1, scrambleKey2, scrambleKey3, scrambleKey4);
            result[i] = pair[0];
            result[i + 1] = pair[1];
        }
        // the first decoded char holds the length of the string
        char length = result[0];
        return new String(result, 1, length);
    }

    /**
     * Builds lengthFactor*9+14 bytes, e.g. 32 for lengthFactor 2. The first byte is 103-seed*6,
     * and each later byte subtracts table[index]+8 from the previous value, with index starting at
     * start+5 for the second byte.
     */
    private static String decodeName(short start, byte lengthFactor, short seed) {
        int value = 103 - seed * 6;
        byte[] table = lookupTable;
        int index = start + 4;
        int length = lengthFactor * 9 + 14;
        byte[] out = new byte[length];
        int pos = 0;
        if (table == null) {
            value = index + -length - 8;
        }
        while (true) {
            int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                // new String(bytes, 0) gives each char a zero high byte, so every byte maps to the
                // char with the same unsigned value.
                return new String(out, 0);
            }
            index++;
            byte delta = table[index];
            pos = next;
            value = value + -delta - 8;
        }
    }

    static void initKeys() {
        scrambleKey1 = '\ua859';
        scrambleKey3 = '\ubf2e';
        scrambleKey4 = '\u96f9';
        scrambleKey2 = '\uce5c';
    }

    private static void initTable() {
        lookupTable = new byte[]{};
        tableSeed = 247;
    }

    /**
     * Erasure removes the cast to T, so any throwable, checked or not, is rethrown as is.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
