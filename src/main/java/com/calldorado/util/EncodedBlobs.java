/*
 * Builds one byte array by joining three fixed-length byte chunks, each copied out of a string
 * literal, with assemble calling the chunk methods in a fixed order.
 */
package com.calldorado.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class EncodedBlobs {

    private static byte[] firstChunk() throws UnsupportedEncodingException {
        String raw = "";
        byte[] bytes = new byte[6193];
        // ISO-8859-1 turns each character into exactly one byte, so characters map one-to-one onto
        // the array positions copied here.
        System.arraycopy(raw.getBytes("ISO-8859-1"), 0, bytes, 0, 6193);
        return bytes;
    }

    private static byte[] secondChunk() throws UnsupportedEncodingException {
        String raw = "";
        byte[] bytes = new byte[6230];
        System.arraycopy(raw.getBytes("ISO-8859-1"), 0, bytes, 0, 6230);
        return bytes;
    }

    private static byte[] thirdChunk() throws UnsupportedEncodingException {
        String raw = "";
        byte[] bytes = new byte[6173];
        System.arraycopy(raw.getBytes("ISO-8859-1"), 0, bytes, 0, 6173);
        return bytes;
    }

    public static byte[] assemble() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The result holds the first, second, then third chunk, 6193 + 6230 + 6173 = 18596
            // bytes when all three succeed.
            out.write(firstChunk());
            out.write(secondChunk());
            out.write(thirdChunk());
        } catch (Exception e) {
            // A failing chunk is only logged; the bytes written before it are still returned.
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
