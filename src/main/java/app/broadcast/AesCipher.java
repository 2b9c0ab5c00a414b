/*
 * Builds an AES/CBC/PKCS5Padding cipher whose key comes from a password and salt, then runs it
 * over byte arrays. create makes an instance and initialises it once, doFinal transforms input,
 * and reinitCipher can reset the same cipher with a new IV or mode while reusing the stored key.
 * The key factory and cipher calls go through reflection, with class and method names rebuilt at
 * runtime by decode from a static byte table that the static initialiser fills first. Exceptions
 * are logged and turned into null results or silent returns instead of being thrown.
 */
package app.broadcast;

import com.calldorado.android.Logger;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    /** Table from which class and method names are decoded. */
    private static byte[] encodedData;
    private static int dataSeed;

    /**
     * Returns the password from the last initCipher call; it is stored before the key is derived,
     * so it is set even when setup later fails.
     */
    public final String getPassword() {
        return password;
    }

    private String password = null;

    /**
     * Key length in bits and iteration count passed to PBEKeySpec; being static, they apply to
     * every instance.
     */
    private static int keySize = 256;
    private static int iterationCount = 128;

    /**
     * Set by initCipher and reused by reinitCipher; they stay null if setup fails before reaching
     * them.
     */
    private SecretKey secretKey = null;
    private Cipher cipher = null;

    /**
     * Shared by all instances and created lazily under the class lock by getKeyFactory.
     */
    private static SecretKeyFactory factory = null;

    static AesCipher create(String password, byte[] salt, byte[] iv,
                            int mode) {
        // The success flag from initCipher is discarded, so the caller gets an instance even when
        // setup failed; doFinal on it then logs and returns null.
        AesCipher cipherHelper = new AesCipher();
        cipherHelper.initCipher(password, salt, iv, mode);
        return cipherHelper;
    }

    private static synchronized SecretKeyFactory getKeyFactory() {
        // If creation fails, factory stays null, so the next call tries again and deriveKey
        // returns null in the meantime.
        if (factory == null) {
            try {
                try {
                    // Finds, by decoded names, a static method that takes one String, calls it
                    // with the algorithm name PBKDF2WithHmacSHA1 and casts the result to
                    // SecretKeyFactory.
                    factory = (SecretKeyFactory) Class
                            .forName(decode((byte) -encodedData[10],
                                    (byte) (encodedData[56] - 1), encodedData[4]))
                            .getMethod(
                                    decode(encodedData[1],
                                            encodedData[20],
                                            encodedData[20] | 40),
                                    new Class[]{String.class})
                            .invoke(null, new Object[]{
                                    "PBKDF2WithHmacSHA1"});
                } catch (Throwable throwable) {
                    // Unwraps the reflective wrapper so the outer catch logs the underlying
                    // exception's own message.
                    throw rethrowCause(throwable);
                }
            } catch (Exception exception) {
                Logger.e("createSecretKeyFactory", exception.getLocalizedMessage());
            }
        }
        return factory;
    }

    private static SecretKey deriveKey(final String password,
                                       final byte[] salt) {
        SecretKey derivedKey = null;
        try {
            // Uses 128 iterations and a 256-bit length; a null password throws here and the method
            // returns null.
            final PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount, keySize);
            final SecretKeyFactory keyFactory = getKeyFactory();
            SecretKey generatedKey;
            try {
                // Calls, on the shared factory, the decoded method that takes a KeySpec; a null
                // factory makes this throw, and the failure is logged.
                generatedKey = (SecretKey) Class.forName(decode((byte) (-encodedData[10]), (byte) (encodedData[56] - 1), encodedData[4])).getMethod(decode((byte) (encodedData[6] - 1), encodedData[20], (byte) (-encodedData[24])), KeySpec.class).invoke(keyFactory, new Object[]{pbeKeySpec});
            } catch (Throwable throwable) {
                throw rethrowCause(throwable);
            }
            // Keeps only the raw derived bytes and labels them AES for the cipher.
            derivedKey = new SecretKeySpec(generatedKey.getEncoded(), "AES");
        } catch (Exception exception) {
            Logger.e("getSecretKey", exception.getLocalizedMessage());
        }
        return derivedKey;
    }

    private boolean initCipher(final String password, final byte[] salt, final byte[] iv, final int mode) {
        Cipher cipher = null;
        boolean initialised = false;
        try {
            this.password = password;
            this.secretKey = deriveKey(password, salt);
            try {
                // Obtains the cipher through a decoded static one-String method with the
                // transformation AES/CBC/PKCS5Padding.
                cipher = (Cipher) Class.forName(decode((byte) (-encodedData[32]), (byte) (encodedData[56] - 1), (byte) (encodedData[56] | 53))).getMethod(decode(encodedData[1], encodedData[20], encodedData[20] | 40), new Class[]{String.class}).invoke(null, new Object[]{"AES/CBC/PKCS5Padding"});
            } catch (Throwable throwable) {
                throw rethrowCause(throwable);
            }
            // Stored before the key setup call, so doFinal and reinitCipher can still reach it if
            // that call fails.
            this.cipher = cipher;
            // With an IV, the three-parameter method (int, Key, AlgorithmParameterSpec) is used;
            // otherwise the two-parameter form without an IV.
            if (iv != null) {
                try {
                    Class.forName(decode((byte) (-encodedData[32]), (byte) (encodedData[56] - 1), (byte) (encodedData[56] | 53))).getMethod(decode((byte) (encodedData[56] - 1), encodedData[56], (byte) (-encodedData[28])), Integer.TYPE, Key.class, AlgorithmParameterSpec.class).invoke(cipher, new Object[]{mode, this.secretKey, new IvParameterSpec(iv)});
                } catch (Throwable throwable) {
                    throw rethrowCause(throwable);
                }
            } else {
                try {
                    Class.forName(decode((byte) (-encodedData[32]), (byte) (encodedData[56] - 1), (byte) (encodedData[56] | 53))).getMethod(decode((byte) (encodedData[56] - 1), encodedData[56], (byte) (-encodedData[28])), Integer.TYPE, Key.class).invoke(cipher, new Object[]{mode, this.secretKey});
                } catch (Throwable throwable) {
                    throw rethrowCause(throwable);
                }
            }
            // Reached only when every step above returned without an exception.
            initialised = true;
        } catch (Exception ex) {
            Logger.e("getCipher", ex.getLocalizedMessage());
        }
        return initialised;
    }

    public final byte[] doFinal(final byte[] input) {
        byte[] output = null;
        try {
            try {
                // Invokes the decoded byte[] method on this instance's cipher and returns its
                // byte[] result; a null cipher or a processing error is caught, and null is
                // returned.
                output = (byte[]) Class.forName(decode((byte) (-encodedData[32]), (byte) (encodedData[56] - 1), (byte) (encodedData[56] | 53))).getMethod(decode(encodedData[20], (byte) (encodedData[20] + 3), (byte) ((encodedData[20] + 3) | 0x41)), byte[].class).invoke(this.cipher, new Object[]{input});
            } catch (Throwable throwable) {
                throw rethrowCause(throwable);
            }
        } catch (Exception ex) {
            Logger.e("execute", "e= " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * Resets an existing instance's cipher with a new mode and optional IV, reusing its stored key
     * so the key derivation is not repeated. Errors are only logged, so the caller cannot tell
     * whether the reset took effect.
     */
    static void reinitCipher(final AesCipher aesCipher, final byte[] iv, final int mode) {
        try {
            if (iv != null) {
                try {
                    Class.forName(decode((byte) (-encodedData[32]), (byte) (encodedData[56] - 1), (byte) (encodedData[56] | 53))).getMethod(decode((byte) (encodedData[56] - 1), encodedData[56], (byte) (-encodedData[28])), Integer.TYPE, Key.class, AlgorithmParameterSpec.class).invoke(aesCipher.cipher, new Object[]{mode, aesCipher.secretKey, new IvParameterSpec(iv)});
                } catch (Throwable throwable) {
                    throw rethrowCause(throwable);
                }
            } else {
                try {
                    Class.forName(decode((byte) (-encodedData[32]), (byte) (encodedData[56] - 1), (byte) (encodedData[56] | 53))).getMethod(decode((byte) (encodedData[56] - 1), encodedData[56], (byte) (-encodedData[28])), Integer.TYPE, Key.class).invoke(aesCipher.cipher, new Object[]{mode, aesCipher.secretKey});
                } catch (Throwable throwable) {
                    throw rethrowCause(throwable);
                }
            }
        } catch (Exception ex) {
            Logger.e("init", ex.getLocalizedMessage());
        }
    }

    public AesCipher() {
    }

    private static void initData() {
        encodedData =
                new byte[]{
                        42, 7, 64, -73, (byte) 255, -31, 11, -33, 64, -63,
                        -25, -17, (byte) 255, -14, -5, 55, -47, -28, -8, -25,
                        3, -25, 31, -36, -30, 41, -37, -12, -27, -5,
                        -13, -17, -15, -5, -21, -8, -19, (byte) 255, -23, 7,
                        -29, 5, 8, -28, -8, -25, 3, -25, -8, -25,
                        33, -47, -15, -11, 9, -23, 1, -12, (byte) 255,
                        -31, 11, -33, 64, -63, -25, -17, (byte) 255, -14,
                        -5, 55, -31, -48, -17, -2, -7, -23, -21, 31,
                        -45, -15, 3, -21
                };
        dataSeed = 0xb7;
    }

    /** Decodes a name of the given length (minus 4) from the data table, starting at the given offset. */
    private static String decode(short length, int value, int index) {
        // Produces length+4 bytes. The first is 106 minus value, and each later byte is the
        // previous byte minus the next table entry minus 10, reading from index+5 onward. For
        // length 0 and index 2 it yields four bytes and reads table entries 7, 8 and 9. new
        // String(bytes, 0) maps each byte to a char with a zero high byte.
        int size = length + 4;
        byte[] table = encodedData;
        int position = index + 4;
        int current = 106 - value;
        byte[] result = new byte[size];
        int last = size - 1;
        int count;
        if (table == null) {
            current = position + -current - 10;
            count = 0;
        } else {
            count = 0;
        }
        while (true) {
            position++;
            result[count] = (byte) current;
            int next = count + 1;
            // The check comes after the write, so exactly size bytes are filled and no table entry
            // is read past the last byte.
            if (count == last) {
                return new String(result, 0);
            }
            // The sum is computed as an int and truncated to a byte only when stored on the next
            // pass.
            current = current + -table[position] - 10;
            count = next;
        }
    }

    /** Rethrows the cause of a failed reflective call, or the failure itself when it has none. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowCause(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked cause be thrown without declaring it. The
        // RuntimeException return type lets callers write throw rethrowCause(...), so the compiler
        // sees the branch end; the method never returns normally.
        Throwable cause = thrown.getCause();
        if (cause != null) {
            throw (T) cause;
        }
        throw (T) thrown;
    }

    static {
        // Fills the table before any static method can call decode.
        initData();
    }
}
