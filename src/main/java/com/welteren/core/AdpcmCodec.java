package com.welteren.core;

/**
 * G.711 audio codec (ITU-T G.711): 16-bit linear PCM, low byte first, to and from 8-bit A-law or
 * µ-law, one byte per sample. The camera talks 8 kHz mono.
 *
 * The methods keep the call shape the SDK uses, (out, state, in, length): G.711 has no state
 * between samples, so the int[] state is left untouched. Decoding writes 2 * length bytes and
 * returns that count; encoding reads length bytes (length / 2 samples), writes one byte per
 * sample, sets outLength[0] to the count and returns it.
 */
public class AdpcmCodec {

    private static final int SIGN_BIT = 0x80;
    private static final int QUANT_MASK = 0x0F;
    private static final int SEG_SHIFT = 4;
    private static final int SEG_MASK = 0x70;
    /** µ-law adds this bias before finding the segment. */
    private static final int ULAW_BIAS = 0x84;
    private static final int ULAW_CLIP = 8159;

    private static final short[] ALAW_TO_LINEAR = new short[256];
    private static final short[] ULAW_TO_LINEAR = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            ALAW_TO_LINEAR[i] = (short) alawToLinear(i);
            ULAW_TO_LINEAR[i] = (short) ulawToLinear(i);
        }
    }

    public static int G711A_AudioDecode(byte[] out, int[] state, byte[] in, int length) {
        return decode(ALAW_TO_LINEAR, out, in, length);
    }

    public static int G711U_AudioDecode(byte[] out, int[] state, byte[] in, int length) {
        return decode(ULAW_TO_LINEAR, out, in, length);
    }

    public static int G711A_AudioEncode(byte[] out, int[] outLength, byte[] pcm, int length) {
        int samples = Math.min(Math.min(length, pcm.length) / 2, out.length);
        for (int i = 0; i < samples; i++) {
            out[i] = (byte) linearToAlaw(sample(pcm, i));
        }
        outLength[0] = samples;
        return samples;
    }

    public static int G711U_AudioEncode(byte[] out, int[] outLength, byte[] pcm, int length) {
        int samples = Math.min(Math.min(length, pcm.length) / 2, out.length);
        for (int i = 0; i < samples; i++) {
            out[i] = (byte) linearToUlaw(sample(pcm, i));
        }
        outLength[0] = samples;
        return samples;
    }

    private static int decode(short[] table, byte[] out, byte[] in, int length) {
        int samples = Math.min(Math.min(length, in.length), out.length / 2);
        for (int i = 0; i < samples; i++) {
            short value = table[in[i] & 0xFF];
            out[2 * i] = (byte) value;
            out[2 * i + 1] = (byte) (value >> 8);
        }
        return 2 * samples;
    }

    private static int sample(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xFF) | (pcm[2 * index + 1] << 8));
    }

    /** The segment (0..7) whose upper bound 2^(base + segment) - 1 holds value, or 8 if none does. */
    private static int segment(int value, int base) {
        int segment = 0;
        while (segment < 8 && value > (1 << (base + segment)) - 1) {
            segment++;
        }
        return segment;
    }

    /** A-law works on the top 13 bits: sign, then 3 segment bits and 4 step bits, even bits inverted. */
    private static int linearToAlaw(int pcm) {
        int value = pcm >> 3;
        int mask;
        if (value >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            value = -value - 1;
        }
        int segment = segment(value, 5);
        if (segment >= 8) {
            return 0x7F ^ mask;
        }
        int steps = segment < 2 ? value >> 1 : value >> segment;
        return ((segment << SEG_SHIFT) | (steps & QUANT_MASK)) ^ mask;
    }

    private static int alawToLinear(int alaw) {
        alaw ^= 0x55;
        int value = (alaw & QUANT_MASK) << 4;
        int segment = (alaw & SEG_MASK) >> SEG_SHIFT;
        if (segment == 0) {
            value += 8;
        } else {
            value = (value + 0x108) << (segment - 1);
        }
        return (alaw & SIGN_BIT) != 0 ? value : -value;
    }

    /** µ-law works on the top 14 bits plus a bias: sign, 3 segment bits and 4 step bits, all inverted. */
    private static int linearToUlaw(int pcm) {
        int value = pcm >> 2;
        int mask;
        if (value < 0) {
            value = -value;
            mask = 0x7F;
        } else {
            mask = 0xFF;
        }
        if (value > ULAW_CLIP) {
            value = ULAW_CLIP;
        }
        value += ULAW_BIAS >> 2;
        int segment = segment(value, 6);
        if (segment >= 8) {
            return 0x7F ^ mask;
        }
        return ((segment << SEG_SHIFT) | ((value >> (segment + 1)) & QUANT_MASK)) ^ mask;
    }

    private static int ulawToLinear(int ulaw) {
        ulaw = ~ulaw & 0xFF;
        int value = (((ulaw & QUANT_MASK) << 3) + ULAW_BIAS) << ((ulaw & SEG_MASK) >> SEG_SHIFT);
        return (ulaw & SIGN_BIT) != 0 ? ULAW_BIAS - value : value - ULAW_BIAS;
    }
}
