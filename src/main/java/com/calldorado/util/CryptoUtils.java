/*
 * Provides helpers around AesCipher: random 16-byte IVs, encryption with a caller's IV, and
 * decryption with either a given IV or an IV read from the first 16 bytes of the input. The string
 * and key bytes passed to each cipher come from unscramble, which runs character pairs through
 * CharScrambler with four key characters that the static initializer sets through initKeys. Each
 * cipher is released right after its single doFinal. The static counters seedA and seedB change on
 * every public call, and only their parity is ever tested.
 */
package com.calldorado.util;

import app.broadcast.AesCipher;
import app.broadcast.CharScrambler;
import app.broadcast.CipherFactory;
import app.broadcast.CipherUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Utility class containing helper methods for crypto
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public final class CryptoUtils {

    private static final String TAG = CryptoUtils.class.getSimpleName();

    /**
     * The four characters handed to CharScrambler.decodePair; only initKeys assigns them.
     */
    private static char keyA;
    private static char keyC;
    private static char keyD;
    private static char keyB;

    private static int seedA;
    private static int seedB = 1;

    static {
        initKeys();

        int i = (seedA + 49) % 128;
        seedB = i;
        int i2 = i % 2;

    }

    /**
     * Generates 16 random bytes
     *
     * @return byte[] - An array of random byte values
     */
    public static byte[] randomBytes() {
        Random r = new SecureRandom();
        // Sixteen bytes match the IV length that decryptDefault splits off the front of its input.
        byte[] iv = new byte[16];
        r.nextBytes(iv);
        int i = seedA + 67;
        seedB = i % 128;
        int i2 = i % 2;

        if ((i2 != 0 ? 'P' : 5) == 'P') {
            return iv;
        }
        Object[] objArr = null;
        try {
            int length = objArr.length;
            return iv;
        } catch (Throwable th) {
            throw th;
        }
    }

    public static byte[] encrypt(byte[] data, byte[] iv) {
        int i = (seedB + 107) % 128;
        seedA = i;
        int i2 = i % 2;

        // The key argument is the decoded string's bytes in the platform default charset, and the
        // caller's IV is used as given.
        AesCipher c = CipherFactory.obtain(
                unscramble("").intern(),
                unscramble("").intern().getBytes(), iv);
        byte[] encrypted = c.doFinal(data);
        CipherFactory.release(c);
        int i3 = (seedA + 63) % 128;
        seedB = i3;
        int i4 = i3 % 2;


        return encrypted;
    }

    public static String decryptDefault(byte[] encrypted) throws UnsupportedEncodingException {
        // Null or empty input gives an empty string; any other input shorter than 16 bytes makes
        // the data array size negative and throws NegativeArraySizeException.
        if (encrypted == null || encrypted.length == 0) {
            int i = (seedB + 35) % 128;
            seedA = i;
            int i2 = i % 2;

            return "";
        }

        // Bytes 0 to 15 become the IV and the rest the ciphertext, so a 48-byte input yields a
        // 16-byte IV and 32 bytes of data.
        byte[] iv = new byte[16];
        byte[] data = new byte[encrypted.length - iv.length];
        System.arraycopy(encrypted, 0, iv, 0, iv.length);
        System.arraycopy(encrypted, iv.length, data, 0, encrypted.length - iv.length);
        AesCipher c = CipherUtil.obtain(
                unscramble("").intern(),
                unscramble("").intern().getBytes(), iv);
        byte[] decrypted = c.doFinal(data);
        CipherUtil.release(c);
        String str = null;
        if ((decrypted == null ? 'U' : 'X') == 'U') {
            int i3 = (seedB + 29) % 128;
            seedA = i3;
            int i4 = i3 % 2;

            if (i4 != 0) {
                try {
                    Object obj = null;
                    obj.hashCode();
                    return null;
                } catch (Throwable th) {
                    throw th;
                }
            }
        } else {
            // An unsupported charset name throws UnsupportedEncodingException, which the method
            // declares.
            str = new String(decrypted, 0, decrypted.length, "");
        }
        return str;
    }

    public static String decrypt(byte[] encrypted, byte[] iv) throws UnsupportedEncodingException {
        int i = (seedB + 11) % 128;
        seedA = i;
        // The counter's parity picks one of two branches, and each obtains a CipherUtil cipher
        // from the decoded strings and the given IV.
        char c = i % 2 != 0 ? '=' : 'C';
        byte[] decrypted;
        if (c != 'C') {
            AesCipher decryptCipher = CipherUtil.obtain(unscramble("").intern(),
                    unscramble("").intern().getBytes(), iv);

            decrypted = decryptCipher.doFinal(encrypted);
            CipherUtil.release(decryptCipher);
            int i2 = 0;
            try {
                i2 = 58 / 0;
                if ((decrypted == null ? 15 : 18) != 15) {

                    return new String(decrypted, 0, decrypted.length, "");
                }
                int i3 = (seedB + 73) % 128;
                seedA = i3;
                if (i3 % 2 != 0) {
                    Object obj = null;
                    obj.hashCode();

                    return null;
                } else {
                    return null;
                }

            } catch (Throwable th) {
                throw th;
            }
        } else {
            AesCipher decryptCipher = CipherUtil.obtain(unscramble("").intern(),
                    unscramble("").intern().getBytes(), iv);

            decrypted = decryptCipher.doFinal(encrypted);
            CipherUtil.release(decryptCipher);
            if (decrypted != null) {

                return new String(decrypted, 0, decrypted.length, "");
            } else {
                int i4 = (seedB + 73) % 128;
                seedA = i4;
                if (i4 % 2 != 0) {
                    Object obj2 = null;
                    obj2.hashCode();

                    return null;
                } else {
                    return null;
                }
            }
        }
    }

    private static String unscramble(String s) {
        int i = (seedA + 55) % 128;
        seedB = i;
        int i2 = i % 2;
        // A null argument leaves input null, so the next line throws NullPointerException.
        char[] input = s != null ? s.toCharArray() : null;
        char[] output = new char[input.length];
        char[] pair = new char[2];
        int i3 = seedB + 113;
        seedA = i3 % 128;
        boolean z;

        if (i3 % 2 != 0) {
            z = false;
        } else {
            z = true;
        }

        // decodes two characters at a time; the first decoded char holds the result length
        for (int i4 = 0; !(i4 < input.length ? false : true); i4 = i4 + 2) {
            int i5 = seedA + 49;
            seedB = i5 % 128;
            int i6 = i5 % 2;
            pair[0] = input[i4];
            // Each pass reads input[i4 + 1], so an odd-length input throws
            // ArrayIndexOutOfBoundsException on the last pass.
            pair[1] = input[i4 + 1];
            CharScrambler.decodePair(pair, keyA, keyD, keyB, keyC);
            output[i4] = pair[0];
            output[i4 + 1] = pair[1];
        }
        // Skips output[0] and takes the next output[0] characters, so that count must not exceed
        // the input length minus one.
        return new String(output, 1, output[0]);
    }

    /**
     * Package-visible and called from the static initializer; a second call writes the same four
     * values again.
     */
    static void initKeys() {
        keyA = '\u5e70';
        keyC = '\u7c07';
        keyD = '\u4011';
        keyB = '\ub381';
    }
}
