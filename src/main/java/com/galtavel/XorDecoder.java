/*
 * Turns Base64 text back into a string by XORing its bytes with a fixed key, itself built by
 * XORing two Base64 constants byte by byte.
 */
package com.galtavel;

import android.util.Base64;

public final class XorDecoder {


    /**
     * Works in place, cycling the key: with a 4-byte key, message byte 5 uses key[1]. Returns the
     * message length.
     */
    private static int xorBytes(final byte[] message, final byte[] key) {
        int i = 0;

        for (; i < message.length; i++) {
            final byte keyInd = key[i % key.length];
            final byte decodeByte = message[i];
            message[i] = (byte) (decodeByte ^ keyInd);
        }

        return i;
    }

    // The key is the XOR of two encoded halves
    private static byte[] getKey() {
        final byte[] firstKey = Base64.decode("4KV28bIcyAYAqKhc5P85wA==", Base64.NO_WRAP);
        final byte[] secondKey = Base64.decode("luhCw/xFo19ozJkyoqtouQ==", Base64.NO_WRAP);

        // Sized by firstKey but looped over secondKey, so both must decode to the same length.
        final byte[] result = new byte[firstKey.length];

        for (int i = 0; i < secondKey.length; i++) {
            final byte fifth = firstKey[i];
            final byte sixth = secondKey[i];
            result[i] = ((byte) (fifth ^ sixth));
        }

        return result;
    }

    public static String decode(final String key) {
        final byte[] decoded = Base64.decode(key.getBytes(), Base64.NO_WRAP);
        final byte[] xor = getKey();
        xorBytes(decoded, xor);
        return new String(decoded);
    }
}
