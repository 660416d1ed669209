package com.eldato.android.config;

import android.util.Base64;

/**
 * Decodes Base64 into a given buffer; android.util.Base64 does the decoding.
 */
class Base64DecodeState {

    byte[] output;

    /** Bytes written to output. */
    int op;

    private final int flags;

    Base64DecodeState(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
    }

    /** False when the input is not Base64 or does not fit the buffer. */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] decoded;
        try {
            decoded = Base64.decode(input, offset, len, flags);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (op + decoded.length > output.length) {
            return false;
        }
        System.arraycopy(decoded, 0, output, op, decoded.length);
        op += decoded.length;
        return true;
    }
}
