package com.velleno.pushcore;

/**
 * String encoding of the push protocol (WiPN commands and replies when a WiPN key is set).
 * iPN_StringEnc turns the text in "in" (up to its first zero byte) into a zero-terminated run of
 * letters 'A'..'P', two per input byte, each byte mixed with the 16-byte key and the previous
 * output byte; iPN_StringDnc reverses it, so Dnc(key, Enc(key, x)) == x. The encoded form never
 * holds a zero byte, so callers can take its length with getValidLength.
 */
public class WiPN_StringEncDec {
    private static final int SEED = 0x5A;

    /**
     * Returns the encoded length (2 * input length), or -1 when the key is empty or "out" cannot
     * hold the result and its terminating zero within size bytes.
     */
    public int iPN_StringEnc(byte[] key, byte[] in, byte[] out, int size) {
        if (key == null || key.length == 0 || in == null || out == null) {
            return -1;
        }
        int limit = Math.min(size, out.length);
        int n = validLength(in);
        if (2 * n + 1 > limit) {
            return -1;
        }
        int prev = SEED;
        for (int i = 0; i < n; i++) {
            int c = (in[i] ^ key[i % key.length] ^ prev) & 0xFF;
            out[2 * i] = (byte) ('A' + (c >> 4));
            out[2 * i + 1] = (byte) ('A' + (c & 0x0F));
            prev = c;
        }
        out[2 * n] = 0;
        return 2 * n;
    }

    /**
     * Returns the decoded length, or -1 when the key is empty, the input is not an encoded
     * string, or "out" cannot hold the result and its terminating zero within size bytes.
     */
    public int iPN_StringDnc(byte[] key, byte[] in, byte[] out, int size) {
        if (key == null || key.length == 0 || in == null || out == null) {
            return -1;
        }
        int limit = Math.min(size, out.length);
        int n = validLength(in);
        if (n % 2 != 0 || n / 2 + 1 > limit) {
            return -1;
        }
        int prev = SEED;
        for (int i = 0; i < n / 2; i++) {
            int hi = in[2 * i] - 'A';
            int lo = in[2 * i + 1] - 'A';
            if (hi < 0 || hi > 15 || lo < 0 || lo > 15) {
                return -1;
            }
            int c = (hi << 4) | lo;
            out[i] = (byte) (c ^ key[i % key.length] ^ prev);
            prev = c;
        }
        out[n / 2] = 0;
        return n / 2;
    }

    private static int validLength(byte[] buf) {
        int i = 0;
        while (i < buf.length && buf[i] != 0) {
            i++;
        }
        return i;
    }
}
