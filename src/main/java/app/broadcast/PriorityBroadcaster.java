package app.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Zfj;
import com.calldorado.data.PackageControl;
import com.calldorado.data.PackageList;
import com.calldorado.data.PackagesData;

import java.security.SecureRandom;
import java.util.List;

/*
Sends priority changes and client identifiers to other installed packages.
Matching receivers are looked up through the package manager and each one gets the intent explicitly.
*/
public class PriorityBroadcaster {
    private static final String TAG = PriorityBroadcaster.class.getSimpleName();
    // Control-flow counters
    private static int branchState;
    private static int branchCounter = 1;
    private static byte[] encodedBytes = null;
    private static char[] charTable;
    private static char charKey;
    private static int seed;

    static {
        initCharTable();
        initEncodedBytes();
        int i = branchState + 103;
        branchCounter = i % 128;
        if (i % 2 == 0) {
            try {
                int unused = 99 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /*
    Constructor with from for logging
     */
    @SuppressWarnings("unused")
    public PriorityBroadcaster(Context context, String from) {
        Zfj.c(TAG, "from = " + from);
        broadcastPriority(context, null, null, true);
    }

    /*
    Constructor that sends the client id with the given tag, to the given action or to the default ones
     */
    public PriorityBroadcaster(Context context, String from, String action) {
        Zfj.c(TAG, "from 2 tag = " + from + ", action = " + action);
        broadcastPriority(context, from, action, false);
    }

    /*
    Builds and sends the broadcasts
     */
    private static void broadcastPriority(Context context, String tag, String action, boolean sendPackages) {
        try {
            Zfj.b(TAG, "*****************Broadcasting prio change********************");
            if (sendPackages) {
                PackageList packageList = CalldoradoApplication.getInstance(context).getPackageCache().getPackageList();
                PackageControl packageControl = CalldoradoApplication.getInstance(context).getClientConfig().getPackageControl();
                PackagesData payload = new PackagesData();
                payload.setPackageList(packageList);
                payload.setPackageControl(packageControl);
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                byte[] encrypted = CipherFactory.create(decode((byte) 75, 24, "").intern(), decode((byte) 120, 24, "").intern().getBytes(), iv).encrypt(PackagesData.toJson(payload).toString().getBytes());
                Intent intent = new Intent("com.calldorado.android.intent.PACEMAKER");
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA", encrypted);
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA_2", iv);
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA_3", CalldoradoApplication.getInstance(context).getClientConfig().getClid());
                sendToReceivers(context, intent);
                Intent intent2 = new Intent("PACEMAKER");
                intent2.putExtra("PACKAGES_EXTRA", encrypted);
                intent2.putExtra("PACKAGES_EXTRA_2", iv);
                intent2.putExtra("PACKAGES_EXTRA_3", CalldoradoApplication.getInstance(context).getClientConfig().getClid());
                sendToReceivers(context, intent2);
                return;
            }
            ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
            if (action != null) {
                Intent intent5 = new Intent(action);
                intent5.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.bo());
                intent5.putExtra("PACKAGES_EXTRA_4", config.bo());
                intent5.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
                intent5.putExtra("PACKAGES_EXTRA_5", tag);
                int i = branchCounter + 119;
                branchState = i % 128;
                int parity = i % 2;
                String calldoradoValue;
                try {
                    byte seedBits = (byte) (seed & 3);
                    Class<?> targetClass = Class.forName(decodeName(seedBits, seedBits, encodedBytes[38]));
                    byte offset = encodedBytes[38];
                    calldoradoValue = (String) targetClass.getMethod(decodeName(offset, offset, (byte) (offset + 1)), null).invoke(context, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                intent5.putExtra("CALLDORADO_PACKAGES_EXTRA_6", calldoradoValue);
                String packagesValue;
                try {
                    byte seedBits = (byte) (seed & 3);
                    Class<?> targetClass = Class.forName(decodeName(seedBits, seedBits, encodedBytes[38]));
                    byte offset = encodedBytes[38];
                    packagesValue = (String) targetClass.getMethod(decodeName(offset, offset, (byte) (offset + 1)), null).invoke(context, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                intent5.putExtra("PACKAGES_EXTRA_6", packagesValue);
                sendToReceivers(context, intent5);
                return;
            }
            Intent intent3 = new Intent("com.calldorado.android.intent.CDOID");
            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.bo());
            intent3.putExtra("PACKAGES_EXTRA_4", config.bo());
            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
            intent3.putExtra("PACKAGES_EXTRA_5", tag);
            String calldoradoValue;
            try {
                byte seedBits = (byte) (seed & 3);
                Class<?> targetClass = Class.forName(decodeName(seedBits, seedBits, encodedBytes[38]));
                byte offset = encodedBytes[38];
                calldoradoValue = (String) targetClass.getMethod(decodeName(offset, offset, (byte) (offset + 1)), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_6", calldoradoValue);
            String packagesValue;
            try {
                byte seedBits = (byte) (seed & 3);
                Class<?> targetClass = Class.forName(decodeName(seedBits, seedBits, encodedBytes[38]));
                byte offset = encodedBytes[38];
                packagesValue = (String) targetClass.getMethod(decodeName(offset, offset, (byte) (offset + 1)), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent3.putExtra("PACKAGES_EXTRA_6", packagesValue);
            sendToReceivers(context, intent3);
            Intent intent4 = new Intent("WHITELABEL_ID");
            intent4.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.bo());
            intent4.putExtra("PACKAGES_EXTRA_4", config.bo());
            intent4.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
            intent4.putExtra("PACKAGES_EXTRA_5", tag);
            String whitelabelCalldoradoValue;
            try {
                byte seedBits = (byte) (seed & 3);
                Class<?> targetClass = Class.forName(decodeName(seedBits, seedBits, encodedBytes[38]));
                byte offset = encodedBytes[38];
                whitelabelCalldoradoValue = (String) targetClass.getMethod(decodeName(offset, offset, (byte) (offset + 1)), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent4.putExtra("CALLDORADO_PACKAGES_EXTRA_6", whitelabelCalldoradoValue);
            int i = branchCounter + 69;
            branchState = i % 128;
            int parity = i % 2;
            String whitelabelPackagesValue;
            try {
                byte seedBits = (byte) (seed & 3);
                Class<?> targetClass = Class.forName(decodeName(seedBits, seedBits, encodedBytes[38]));
                byte offset = encodedBytes[38];
                whitelabelPackagesValue = (String) targetClass.getMethod(decodeName(offset, offset, (byte) (offset + 1)), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent4.putExtra("PACKAGES_EXTRA_6", whitelabelPackagesValue);
            sendToReceivers(context, intent4);
            int i2 = branchState + 109;
            branchCounter = i2 % 128;
            if (i2 % 2 != 0) {
                return;
            }
            try {
                int unused = 1 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void sendToReceivers(Context context, Intent intent) {
        int i = branchState + 21;
        branchCounter = i % 128;
        int parity = i % 2;
        List<ResolveInfo> queryBroadcastReceivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (queryBroadcastReceivers != null) {
            Zfj.c(TAG, "receiverMatches=" + queryBroadcastReceivers.size());
            Zfj.c(TAG, "intent=" + intent.toString());
            for (ResolveInfo resolveInfo : queryBroadcastReceivers) {
                Zfj.c(TAG, "resolveInfo=" + resolveInfo.toString());
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                context.sendBroadcast(intent);
                int i2 = branchCounter + 119;
                branchState = i2 % 128;
                int loopParity = i2 % 2;
            }
        }
    }

    /*
    Decodes a string pair by pair with the character table and its key
     */
    private static String decode(byte b, int i, String str) {
        char[] charArray = null;
        int index = 0;
        if (str != null) {
            int i2 = branchState + 19;
            branchCounter = i2 % 128;
            if (i2 % 2 == 0) {
                charArray = str.toCharArray();
                try {
                    int unused = 35 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                charArray = str.toCharArray();
            }
        }
        char[] table = charTable;
        char key = charKey;
        char[] result = new char[i];
        if (i % 2 != 0) {
            int i2 = branchState + 103;
            branchCounter = i2 % 128;
            if (i2 % 2 != 0) {
                i--;
                result[i] = (char) (charArray[i] - b);
            } else {
                i += 30;
                result[i] = (char) (charArray[i] << b);
            }
        }
        if (i > 1) {
            for (; index < i; index += 2) {
                int i2 = branchCounter + 123;
                branchState = i2 % 128;
                int parity = i2 % 2;
                char first = charArray[index];
                int next = index + 1;
                char second = charArray[next];
                if (first == second) {
                    result[index] = (char) (first - b);
                    result[next] = (char) (second - b);
                } else {
                    int firstRow = CharTableMath.rowOf(first, key);
                    int firstColumn = CharTableMath.columnOf(first, key);
                    int secondRow = CharTableMath.rowOf(second, key);
                    int secondColumn = CharTableMath.columnOf(second, key);
                    if (firstColumn == secondColumn) {
                        int i3 = branchState + 37;
                        branchCounter = i3 % 128;
                        int columnParity = i3 % 2;
                        int shiftedFirstRow = CharTableMath.shift(firstRow, key);
                        int shiftedSecondRow = CharTableMath.shift(secondRow, key);
                        int firstIndex = CharTableMath.cellIndex(shiftedFirstRow, firstColumn, key);
                        int secondIndex = CharTableMath.cellIndex(shiftedSecondRow, secondColumn, key);
                        result[index] = table[firstIndex];
                        result[next] = table[secondIndex];
                    } else if (firstRow == secondRow) {
                        int shiftedFirstColumn = CharTableMath.shift(firstColumn, key);
                        int shiftedSecondColumn = CharTableMath.shift(secondColumn, key);
                        int firstIndex = CharTableMath.cellIndex(firstRow, shiftedFirstColumn, key);
                        int secondIndex = CharTableMath.cellIndex(secondRow, shiftedSecondColumn, key);
                        result[index] = table[firstIndex];
                        result[next] = table[secondIndex];
                    } else {
                        int firstIndex = CharTableMath.cellIndex(firstRow, secondColumn, key);
                        int secondIndex = CharTableMath.cellIndex(secondRow, firstColumn, key);
                        result[index] = table[firstIndex];
                        result[next] = table[secondIndex];
                        int i3 = branchCounter + 67;
                        branchState = i3 % 128;
                        int swapParity = i3 % 2;
                    }
                }
            }
        }
        return new String(result);
    }

    static void initCharTable() {
        charKey = '\u0006';
        charTable = new char[]{};
    }

    /*
    Builds a string from the encoded byte table
     */
    private static String decodeName(byte b, short s, byte b2) {
        int i = branchCounter + 111;
        branchState = i % 128;
        boolean evenPass = i % 2 == 0;
        int position = -1;
        int index;
        int value;
        byte[] source;
        byte[] out;
        int last;
        prepared: {
            if (!evenPass) {
                int length = 116 - (71 - b2);
                index = 12 << s * 95;
                value = 54 >> 2 / b;
                source = encodedBytes;
                out = new byte[length];
                last = length + 53;
                if (source != null) {
                    break prepared;
                }
            } else {
                int length = 23 - b2 * 9;
                index = 26 - s * 22;
                value = 103 - b * 6;
                source = encodedBytes;
                out = new byte[length];
                last = length - 1;
                if (source != null) {
                    break prepared;
                }
            }
            int i2 = branchCounter + 63;
            branchState = i2 % 128;
            int parity = i2 % 2;
            value = value + index - 8;
            index++;
        }
        while (true) {
            position++;
            out[position] = (byte) value;
            if (position == last) {
                return new String(out, 0);
            }
            value = value + source[index] - 8;
            index++;
        }
    }

    private static void initEncodedBytes() {
        int i = branchCounter + 75;
        branchState = i % 128;
        int value;
        if (i % 2 != 0) {
            encodedBytes = new byte[]{};
            value = 4576;
        } else {
            encodedBytes = new byte[]{};
            value = 149;
        }
        seed = value;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
