/*
 * Stand-in for the native SPS helpers com.p2p.h265_api.HWH265_GetWidth_APIs. It is not the
 * vendor's library; it finds the SPS in an Annex-B frame and reads the picture size from it
 * (H.264: ITU-T H.264 7.3.2.1.1; H.265: ITU-T H.265 7.3.2.2), the way its callers use them.
 */
package com.p2p.h265_api;

/**
 * Finds the first SPS in an Annex-B frame and reads the picture size from it. getSpsInfoFromFrame
 * looks for a 00 00 01 start code whose NAL type is 7 when codec is 78 and 33 otherwise. The
 * parsers take its out[0] as spsOff and out[1] as spsLen. Each parser skips the NAL header (one
 * byte for H.264, two for H.265), copies the rest into Bits with any 03 after two zero bytes
 * dropped, and walks the SPS fields up to the coded size and cropping window. Cropping is scaled
 * by chroma subsampling: a 4:2:0 frame-only H.264 SPS with 120 by 68 macroblocks and bottom offset
 * 4 gives 1920 by 1088 - 2*4 = 1080. A read past the data, or an Exp-Golomb code with more than 31
 * leading zeros, throws inside Bits, and the parser returns -1.
 */
public class HWH265_GetWidth_APIs {
    private static final int CODEC_H264 = 78;

    /**
     * Finds the first SPS NAL unit of an Annex-B frame: out[0] = offset of its NAL header,
     * out[1] = its length up to the next start code, out[2] = its NAL type. Returns 0, or -1 when
     * the frame holds no SPS.
     */
    public static int getSpsInfoFromFrame(byte[] frame, int len, int[] out, int codec) {
        len = Math.min(len, frame.length);
        for (int i = 0; i + 3 < len; i++) {
            if (frame[i] != 0 || frame[i + 1] != 0 || frame[i + 2] != 1) {
                continue;
            }
            int start = i + 3;
            int type = codec == CODEC_H264 ? frame[start] & 0x1F : (frame[start] >> 1) & 0x3F;
            if (type != (codec == CODEC_H264 ? 7 : 33)) {
                continue;
            }
            int end = start;
            while (end + 2 < len && !(frame[end] == 0 && frame[end + 1] == 0 && (frame[end + 2] == 1 || frame[end + 2] == 0))) {
                end++;
            }
            if (end + 2 >= len) {
                end = len;
            }
            out[0] = start;
            out[1] = end - start;
            if (out.length > 2) {
                out[2] = type;
            }
            return 0;
        }
        return -1;
    }

    /** Sets size[0] = width and size[1] = height from an H.264 SPS. Returns 0, or -1 if it cannot be read. */
    public static int h264ParseSequenceParameterSet(byte[] frame, int spsLen, int[] size, int spsOff) {
        try {
            Bits b = new Bits(frame, spsOff + 1, spsLen - 1);
            int profile = b.u(8);
            b.skip(16);
            b.ue();
            int chroma = 1;
            boolean separate = false;
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                    || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139
                    || profile == 134 || profile == 135) {
                chroma = b.ue();
                if (chroma == 3) {
                    separate = b.u(1) == 1;
                }
                b.ue();
                b.ue();
                b.skip(1);
                if (b.u(1) == 1) {
                    for (int i = 0; i < (chroma != 3 ? 8 : 12); i++) {
                        if (b.u(1) == 1) {
                            skipScalingList(b, i < 6 ? 16 : 64);
                        }
                    }
                }
            }
            b.ue();
            int pocType = b.ue();
            if (pocType == 0) {
                b.ue();
            } else if (pocType == 1) {
                b.skip(1);
                b.se();
                b.se();
                for (int i = b.ue(); i > 0; i--) {
                    b.se();
                }
            }
            b.ue();
            b.skip(1);
            int widthMbs = b.ue() + 1;
            int heightMaps = b.ue() + 1;
            int frameMbsOnly = b.u(1);
            if (frameMbsOnly == 0) {
                b.skip(1);
            }
            b.skip(1);
            int left = 0, right = 0, top = 0, bottom = 0;
            if (b.u(1) == 1) {
                left = b.ue();
                right = b.ue();
                top = b.ue();
                bottom = b.ue();
            }
            int cropX = 1;
            int cropY = 2 - frameMbsOnly;
            if (chroma != 0 && !separate) {
                cropX = chroma == 3 ? 1 : 2;
                cropY *= chroma == 1 ? 2 : 1;
            }
            size[0] = widthMbs * 16 - cropX * (left + right);
            size[1] = (2 - frameMbsOnly) * heightMaps * 16 - cropY * (top + bottom);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Sets size[0] = width and size[1] = height from an H.265 SPS. Returns 0, or -1 if it cannot be read. */
    public static int h265ParseSequenceParameterSet(byte[] frame, int spsLen, int[] size, int spsOff) {
        try {
            Bits b = new Bits(frame, spsOff + 2, spsLen - 2);
            b.skip(4);
            int maxSubLayers = b.u(3);
            b.skip(1);
            // profile_tier_level: general profile (88 bits) and level (8 bits), then the sub-layers
            b.skip(96);
            boolean[] profilePresent = new boolean[maxSubLayers];
            boolean[] levelPresent = new boolean[maxSubLayers];
            for (int i = 0; i < maxSubLayers; i++) {
                profilePresent[i] = b.u(1) == 1;
                levelPresent[i] = b.u(1) == 1;
            }
            if (maxSubLayers > 0) {
                b.skip(2 * (8 - maxSubLayers));
            }
            for (int i = 0; i < maxSubLayers; i++) {
                b.skip((profilePresent[i] ? 88 : 0) + (levelPresent[i] ? 8 : 0));
            }
            b.ue();
            int chroma = b.ue();
            boolean separate = chroma == 3 && b.u(1) == 1;
            int width = b.ue();
            int height = b.ue();
            if (b.u(1) == 1) {
                int subWidth = !separate && (chroma == 1 || chroma == 2) ? 2 : 1;
                int subHeight = !separate && chroma == 1 ? 2 : 1;
                width -= subWidth * (b.ue() + b.ue());
                height -= subHeight * (b.ue() + b.ue());
            }
            size[0] = width;
            size[1] = height;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void skipScalingList(Bits b, int count) {
        int last = 8;
        int next = 8;
        for (int j = 0; j < count; j++) {
            if (next != 0) {
                next = (last + b.se() + 256) % 256;
            }
            last = next == 0 ? last : next;
        }
    }

    /** Bit reader over a NAL payload with the emulation-prevention bytes (00 00 03) taken out. */
    private static final class Bits {
        private final byte[] data;
        private final int length;
        private int pos;

        Bits(byte[] src, int off, int len) {
            data = new byte[Math.max(len, 0)];
            int n = 0;
            int zeros = 0;
            for (int i = off; i < off + len && i < src.length; i++) {
                if (zeros >= 2 && src[i] == 3) {
                    zeros = 0;
                    continue;
                }
                zeros = src[i] == 0 ? zeros + 1 : 0;
                data[n++] = src[i];
            }
            length = n * 8;
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                if (pos >= length) {
                    throw new IndexOutOfBoundsException("SPS ends early");
                }
                v = (v << 1) | ((data[pos >> 3] >> (7 - (pos & 7))) & 1);
                pos++;
            }
            return v;
        }

        void skip(int n) {
            if (pos + n > length) {
                throw new IndexOutOfBoundsException("SPS ends early");
            }
            pos += n;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) {
                if (++zeros > 31) {
                    throw new IllegalStateException("bad Exp-Golomb code");
                }
            }
            return (int) ((1L << zeros) - 1 + u(zeros));
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
