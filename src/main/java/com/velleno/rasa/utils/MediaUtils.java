/*
 * Converts a raw frame into an RGB_565 Bitmap, letting the native FfmpegIF converter fill the
 * pixel buffer first.
 */
package com.velleno.rasa.utils;

import android.graphics.Bitmap;

import com.welteren.core.FfmpegIF;

import java.nio.ByteBuffer;

public class MediaUtils {

    public static Bitmap convertBitmap(byte[] data, int width, int height) {
        Bitmap bitmap = null;
        try {
            // RGB_565 takes 2 bytes per pixel, so a 640x480 frame needs 614400 bytes.
            int nBufSize = width * height * 2;
            byte[] yuv565 = new byte[nBufSize];

            FfmpegIF.changeYUV2RGB565(data, yuv565, width, height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            ByteBuffer buf = ByteBuffer.wrap(yuv565);
            bitmap.copyPixelsFromBuffer(buf);
        } catch (Exception e) {
            LogUtils.e("BaseMonitor", e.getMessage());
        }
        return bitmap;
    }
}
