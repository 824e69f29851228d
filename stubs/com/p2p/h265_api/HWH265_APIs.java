/*
 * Stand-in for the native H.265 decoder com.p2p.h265_api.HWH265_APIs. It is not the vendor's
 * library and decodes nothing: no decoder is ever created (-1, which the callers read as "none")
 * and decodeAU produces no picture (0).
 */
package com.p2p.h265_api;

public class HWH265_APIs {

    /** Returns the decoder handle for the channel; -1 = no decoder. */
    public static int createWithChannel(int channel, int width, int height) {
        return -1;
    }

    /** Returns the picture count written to yuv; always 0, and info is left as it is. */
    public static int decodeAU(int channel, byte[] in, int len, byte[] yuv, int yuvSize, int[] info) {
        return 0;
    }

    /** Returns 0 (released). */
    public static int delete(int channel) {
        return 0;
    }
}
