/*
 * Stand-in for the native decoder library com.welteren.core.FfmpegIF. It is not the vendor's
 * library and decodes nothing: decoders "open" (0) but never produce a picture (0), and parseTS
 * reads no file. changeYUV2RGB565 is a plain colour conversion and works.
 */
package com.welteren.core;

public class FfmpegIF {
    private static final FfmpegIF INSTANCE = new FfmpegIF();

    public static FfmpegIF getInstance() {
        return INSTANCE;
    }

    /** Hooks the TS demuxer's callbacks; there is no demuxer here. */
    public void initTsCallback() {
    }

    /** Returns 0: a decoder for the channel is ready. */
    public static int DecodeInitWithStringChannel(String channel, int width, int height, int pixelFormat) {
        return 0;
    }

    public static int DecodeReleaseWithStringChannel(String channel) {
        return 0;
    }

    /** Returns 1 when a picture was written to yuv (info[0] = width, info[1] = height); always 0 here. */
    public static int DecodingNewYUVWithStringChannel(String channel, byte[] yuv, int yuvSize, byte[] in, int inLen, int[] info) {
        return 0;
    }

    /** Demuxes a TS file into TsPlayManager; not done by this stand-in. */
    public static void parseTS(String path, int decodeType, String savePath, long timestamp) {
    }

    /** I420 (Y plane, then U and V at quarter size) to RGB565, two bytes per pixel, low byte first. */
    public static void changeYUV2RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        int frame = width * height;
        int quarter = frame / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xFF) - 16;
                int uv = (y / 2) * (width / 2) + x / 2;
                int d = (yuv[frame + uv] & 0xFF) - 128;
                int e = (yuv[frame + quarter + uv] & 0xFF) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                int pixel = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
                int i = 2 * (y * width + x);
                rgb[i] = (byte) pixel;
                rgb[i + 1] = (byte) (pixel >> 8);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
