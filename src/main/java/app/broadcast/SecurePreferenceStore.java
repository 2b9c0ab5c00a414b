/*
 * Wraps a SharedPreferences backend chosen once at construction: an EncryptedPreferences instance
 * when setup succeeds, otherwise the plain private preference file of the same name, with
 * secureActive recording which one is in use. The constructor first reads a separate migration
 * preference file, and until its hasMigratedEncryption flag is set, migrateFrom tries to open the
 * existing encrypted file by probing several salts and copies any readable entries into a fresh
 * instance. The typed getters delegate to the backend; when a read throws, they overwrite the key
 * with the default and return it. Static helpers check for and delete preference XML files in the
 * app's shared_prefs directory.
 */
package app.broadcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.calldorado.util.AppUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SecurePreferenceStore {
    /**
     * Mask that decodeString XORs into every output character; initKey sets it from the static
     * initializer, so it is in place before any instance or static helper runs.
     */
    private static long xorKey;
    /**
     * Backend for every read and write; both constructor paths assign it, so it is non-null once
     * construction finishes.
     */
    private SharedPreferences prefs;
    /**
     * True only when the try block in the constructor completed, meaning prefs is an encrypted
     * instance rather than the plain-file fallback.
     */
    private boolean secureActive;
    private static final String logTag = SecurePreferenceStore.class.getSimpleName();
    // Counters stepped by every call; their parity guards deliberate null dereferences.
    private static int opIndex = 1;
    private static int opSeed = 0;

    static void initKey() {
        xorKey = -7107618475097151958L;
    }

    static {
        initKey();
        int i = opSeed + 37;
        opIndex = i % 128;
        if (i % 2 == 0) {
            ((SecurePreferenceStore) null).hashCode();
        }
    }

    /**
     * Migration is attempted only while the flag in the migration file is false; later
     * constructions open a fresh encrypted instance directly. Any exception inside the try,
     * including one thrown by migrateFrom or by the EncryptedPreferences constructor, lands in the
     * catch and switches to plain storage.
     */
    public SecurePreferenceStore(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("calldorado_migration", Context.MODE_PRIVATE);
            if (!sharedPreferences.getBoolean("hasMigratedEncryption", false)) {
                com.calldorado.android.Logger.debug(logTag, "Trying to migrate secure preference");
                this.prefs = migrateFrom(context, sharedPreferences);
                if (this.prefs != null) {
                    // A non-null migrated instance is kept whether or not sdkIsInitialized reads
                    // true; this check only chooses the log message.
                    if (this.prefs.getBoolean("sdkIsInitialized", false)) {
                        com.calldorado.android.Logger.debug(logTag, "Migration is successful, using migrated instance");
                    } else {
                        com.calldorado.android.Logger.debug(logTag, "Migration has failed, restarting cdo");
                    }
                } else {
                    com.calldorado.android.Logger.debug(logTag, "Migration, nothing to migrate, restarting cdo");
                }
            }
            // prefs is still null here when migration ran on an earlier construction, when no old
            // file existed, or when no salt could read the old file.
            if (this.prefs == null) {
                com.calldorado.android.Logger.debug(logTag, "Using secure preferences new instance");
                this.prefs = new EncryptedPreferences(context, decodeString("").intern(), "calldorado_sec");
            }
            this.secureActive = true;
        } catch (Exception e) {
            com.calldorado.android.Logger.debug(logTag, "Using normal preferences");
            // The fallback opens the same file name without encryption, so values written through
            // it are stored as plain preferences.
            this.prefs = context.getSharedPreferences("calldorado_sec", Context.MODE_PRIVATE);
            this.secureActive = false;
            e.printStackTrace();
        }
    }

    /**
     * Edits go straight to the chosen backend; nothing is saved until the caller commits or
     * applies the returned editor.
     */
    public final SharedPreferences.Editor edit() {
        opSeed = (opIndex + 25) % 128;
        SharedPreferences.Editor editor = this.prefs.edit();
        opIndex = (opSeed + 65) % 128;
        return editor;
    }

    public final Map<String, ?> getAll() {
        opSeed = (opIndex + 95) % 128;
        Map<String, ?> all = this.prefs.getAll();
        opSeed = (opIndex + 89) % 128;
        return all;
    }

    public final boolean contains(String key) {
        opSeed = (opIndex + 31) % 128;
        boolean contains = this.prefs.contains(key);
        opIndex = (opSeed + 49) % 128;
        return contains;
    }

    /**
     * A read can throw when the stored value cannot be returned as a String; for example, on the
     * plain backend a key written with putInt makes getString("k", "x") throw ClassCastException.
     * The catch then overwrites the key with "x" asynchronously and returns "x", so later reads of
     * that key succeed.
     */
    public final String getString(String key, String defaultValue) {
        String string;
        opSeed = (opIndex + 115) % 128;
        try {
            string = this.prefs.getString(key, defaultValue);
        } catch (Exception e) {
            this.prefs.edit().putString(key, defaultValue).apply();
            e.printStackTrace();
            return defaultValue;
        }
        int i = opIndex + 17;
        opSeed = i % 128;
        if (i % 2 != 0) {
            ((SecurePreferenceStore) null).hashCode();
        }
        return string;
    }

    /**
     * Follows the same read-or-reset rule as getString: a failed read stores defaultValue under
     * the key and returns it.
     */
    public final int getInt(String key, int defaultValue) {
        int i = opSeed + 1;
        opIndex = i % 128;
        int value;
        try {
            value = this.prefs.getInt(key, defaultValue);
            if (i % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } catch (Exception e) {
            this.prefs.edit().putInt(key, defaultValue).apply();
            e.printStackTrace();
            return defaultValue;
        }
        opIndex = (opSeed + 73) % 128;
        return value;
    }

    public final long getLong(String key, long defaultValue) {
        int i = opSeed + 7;
        opIndex = i % 128;
        try {
            long value = this.prefs.getLong(key, defaultValue);
            if (i % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return value;
        } catch (Exception e) {
            this.prefs.edit().putLong(key, defaultValue).apply();
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * There is no caller default; 0.0f is returned both for a missing key and after a failed read,
     * and a failed read also writes 0.0f back.
     */
    public final float getFloat(String key) {
        float value;
        opSeed = (opIndex + 3) % 128;
        try {
            value = this.prefs.getFloat(key, 0.0f);
        } catch (Exception e) {
            this.prefs.edit().putFloat(key, 0.0f).apply();
            e.printStackTrace();
            return 0.0f;
        }
        opIndex = (opSeed + 13) % 128;
        return value;
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        boolean value;
        opIndex = (opSeed + 57) % 128;
        try {
            value = this.prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            this.prefs.edit().putBoolean(key, defaultValue).apply();
            e.printStackTrace();
            return defaultValue;
        }
        int i = opSeed + 13;
        opIndex = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    /**
     * Has an effect only for the encrypted backend: it calls the static
     * EncryptedPreferences.clearCache and does nothing when the plain fallback is in use.
     */
    public final void reset() {
        int i = opSeed + 107;
        opIndex = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        if (!(this.prefs instanceof EncryptedPreferences)) {
            return;
        }
        int i2 = opIndex + 5;
        opSeed = i2 % 128;
        EncryptedPreferences.clearCache();
        if (i2 % 2 != 0) {
            ((SecurePreferenceStore) null).hashCode();
        }
    }

    /**
     * Finds the shared_prefs directory as a sibling of the files directory. For example, a files
     * path of /data/data/pkg/files gives /data/data/pkg/shared_prefs/<name>.xml. Returns false for
     * a null context, a null files directory or path, or any exception. Being static synchronized,
     * it shares one class lock with deletePrefsFile.
     */
    private static synchronized boolean hasPrefsFile(Context context, String name) {
        checkFile:
        if (context != null) {
            try {
                if (context.getFilesDir() == null) {
                    break checkFile;
                }
                opIndex = (opSeed + 97) % 128;
                if (context.getFilesDir().getPath() == null) {
                    break checkFile;
                }
                String path = context.getFilesDir().getPath();
                if (path != null) {
                    String dir = new File(path).getParent() + "/shared_prefs/";
                    return new File(dir + name + ".xml").exists();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            int i = opIndex + 47;
            opSeed = i % 128;
            if (i % 2 != 0) {
                ((SecurePreferenceStore) null).hashCode();
            }
            return false;
        }
        opSeed = (opIndex + 1) % 128;
        return false;
    }

    /**
     * Uses the same path rule as hasPrefsFile, through getFilesDir().getParent(). The file is
     * deleted only if it exists, and the logged flag is File.delete's result. Exceptions are
     * printed and swallowed, so callers get no failure signal.
     */
    public static synchronized void deletePrefsFile(Context context, String name) {
        int i = opIndex + 125;
        opSeed = i % 128;
        try {
            if (i % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            if (context != null && context.getFilesDir() != null && context.getFilesDir().getPath() != null) {
                String dir = context.getFilesDir().getParent() + "/shared_prefs/";
                File file = new File(dir + name + ".xml");
                if (file.exists()) {
                    boolean delete = file.delete();
                    com.calldorado.android.Logger.info(logTag, "Shared pref " + name + " deleted with success = " + delete);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int i2 = opIndex + 7;
        opSeed = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns a readable encrypted instance holding the old entries, or null when there is no old
     * file or no salt decrypts it. In both cases the migration flag is committed, so the attempt
     * is made once.
     */
    private static EncryptedPreferences migrateFrom(Context context, SharedPreferences sharedPreferences) {
        EncryptedPreferences migrated = null;
        int i = opIndex + 17;
        opSeed = i % 128;
        String secret = decodeString("").intern();
        boolean exists = hasPrefsFile(context, "calldorado_sec");
        if (i % 2 != 0) {
            ((SecurePreferenceStore) null).hashCode();
        }
        // With no old file, the flag is committed synchronously so that later constructions skip
        // migration, and null tells the constructor to open a new instance.
        if (!exists) {
            sharedPreferences.edit().putBoolean("hasMigratedEncryption", true).commit();
            return null;
        }
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(context, secret, "calldorado_sec", true);
        com.calldorado.android.Logger.info(logTag, "Sec prefs exist!");
        boolean saltWorks;
        // sdkIsInitialized serves as a check value: a key and salt pair is accepted only when it
        // decrypts this flag as true.
        if (encryptedPreferences.getBoolean("sdkIsInitialized", false)) {
            com.calldorado.android.Logger.info(logTag, "Device serial salt works");
            saltWorks = true;
        } else {
            String salt;
            // On API 28 or later, when the app also targets 28 or later, Build.getSerial needs
            // READ_PHONE_STATE, so Build.SERIAL is used when that permission is not granted. Salts
            // are tried in this order: the instance's initial salt, the device serial, the literal
            // "unknown", then ANDROID_ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AppUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.P) {
                int i2 = opIndex + 79;
                opSeed = i2 % 128;
                int permission = context.checkSelfPermission("android.permission.READ_PHONE_STATE");
                if (i2 % 2 != 0) {
                    ((SecurePreferenceStore) null).hashCode();
                }
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    salt = Build.SERIAL;
                } else {
                    com.calldorado.android.Logger.info(logTag, "generateSalt: Generating salt with getSerial().");
                    salt = Build.getSerial();
                }
            } else {
                salt = Build.SERIAL;
            }
            encryptedPreferences.setKeyAndSalt(secret, salt);
            if (encryptedPreferences.getBoolean("sdkIsInitialized", false)) {
                com.calldorado.android.Logger.info(logTag, "Device serial salt works as salt");
                saltWorks = true;
            } else {
                encryptedPreferences.setKeyAndSalt(secret, "unknown");
                if (encryptedPreferences.getBoolean("sdkIsInitialized", false)) {
                    com.calldorado.android.Logger.info(logTag, "\"unknown\" works as salt");
                    saltWorks = true;
                } else {
                    encryptedPreferences.setKeyAndSalt(secret, Settings.Secure.getString(context.getContentResolver(), "android_id"));
                    if (encryptedPreferences.getBoolean("sdkIsInitialized", false)) {
                        com.calldorado.android.Logger.info(logTag, "ANDROID_ID works as salt");
                        saltWorks = true;
                    } else {
                        com.calldorado.android.Logger.info(logTag, "New user, not migrating");
                        saltWorks = false;
                    }
                }
            }
        }
        if (saltWorks) {
            int i3 = opIndex + 111;
            opSeed = i3 % 128;
            // The entries are read into a map before the file is cleared, so entrySet still holds
            // the old values after the clear commits.
            Map<String, String> all = encryptedPreferences.getAll();
            Set<Map.Entry<String, String>> entrySet = all.entrySet();
            int size = all.size();
            if (i3 % 2 != 0) {
                ((SecurePreferenceStore) null).hashCode();
            }
            if (size > 0) {
                // Re-write every entry into a fresh instance
                encryptedPreferences.new Editor((byte) 0).clear().commit();
                // The old instance is cleared and a new one is opened with the last flag false,
                // which receives the copied entries.
                encryptedPreferences = new EncryptedPreferences(context, secret, "calldorado_sec", false);
                com.calldorado.android.Logger.info(logTag, "Sec prefs contains entries!");
                EncryptedPreferences.Editor editor = encryptedPreferences.new Editor((byte) 0);
                // The editor is deactivated for the bulk copy and reactivated only after commit;
                // keep that order if the loop changes.
                editor.setActive(false);
                Iterator<Map.Entry<String, String>> it = entrySet.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> next = it.next();
                    String key = next.getKey();
                    Object value = next.getValue();
                    // Values are dispatched on their runtime type; any value that is not an
                    // Integer, String, Boolean, Long or Float is skipped and so is lost by the
                    // clear above.
                    if (value instanceof Integer) {
                        editor.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof String) {
                        int i4 = opIndex + 39;
                        opSeed = i4 % 128;
                        editor.putString(key, (String) value);
                        if (i4 % 2 != 0) {
                            int length = ((Object[]) null).length;
                        }
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, ((Boolean) value).booleanValue());
                    } else if (value instanceof Long) {
                        editor.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        editor.putFloat(key, ((Float) value).floatValue());
                    }
                }
                editor.commit();
                editor.setActive(true);
            }
            migrated = encryptedPreferences;
        }
        // Committed whether or not any salt worked, so a device whose old data cannot be read is
        // not probed again.
        sharedPreferences.edit().putBoolean("hasMigratedEncryption", true).commit();
        return migrated;
    }

    /**
     * Treats the first character as a per-string key. Each later character at index i becomes
     * (char) (cArr[i] ^ (i * c) ^ xorKey), keeping only the low 16 bits, so the result is one
     * character shorter than the input.
     */
    private static String decodeString(String str) {
        char[] cArr = null;
        int i = opSeed + 119;
        opIndex = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        if (str != null) {
            cArr = str.toCharArray();
            opIndex = (opSeed + 107) % 128;
        }
        char c = cArr[0];
        char[] cArr2 = new char[cArr.length - 1];
        for (int i2 = 1; i2 < cArr.length; i2++) {
            cArr2[i2 - 1] = (char) ((cArr[i2] ^ (i2 * c)) ^ xorKey);
        }
        return new String(cArr2);
    }
}
