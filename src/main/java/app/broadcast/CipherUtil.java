/*
 * Decrypts data that another party encrypted with a shared password, salt and IV. create builds
 * one AesCipher fixed to decrypt mode, and decrypt passes each whole message through its doFinal.
 * Because the constructor is private, create is the only way to get an instance.
 */
package app.broadcast;

import javax.crypto.Cipher;

/**
 * Decrypts what another app encrypted with the same password and salt, over an AesCipher in
 * decrypt mode.
 */
public final class CipherUtil {
    private final AesCipher cipher;

    private CipherUtil(AesCipher cipher) {
        this.cipher = cipher;
    }

    public static CipherUtil create(String password, byte[] salt, byte[] iv) {
        return new CipherUtil(AesCipher.create(password, salt, iv, Cipher.DECRYPT_MODE));
    }

    /** Returns null on any failure, as AesCipher.doFinal does. */
    public byte[] decrypt(byte[] data) {
        return cipher.doFinal(data);
    }
}
