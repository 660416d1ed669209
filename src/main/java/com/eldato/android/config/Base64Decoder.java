/*
 * Decodes a base-64 string in one Base64DecodeState pass, then trims the output to the count of
 * bytes written.
 */
package com.eldato.android.config;

public class Base64Decoder {

    private Base64Decoder() {}

    public static byte[] decode(String str, int flags) {

        byte[] input = str.getBytes();
        int len = input.length;
        // Preallocates three bytes per four input chars, so 8 chars gives 6 bytes.
        Base64DecodeState state = new Base64DecodeState(flags, new byte[len*3/4]);
        if (!state.process(input, 0, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        }

        byte[] ret = state.output;
        if (ret.length == state.op) {
            return ret;
        }
        byte[] buf = new byte[state.op];
        System.arraycopy(ret, 0, buf, 0, state.op);
        return buf;
    }
}
