/*
 * Stand-in for com.welteren.egl.BmpOper of the vendor's GL renderer (not the vendor's file):
 * decodes a raw resource into a Bitmap.
 */
package com.welteren.egl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BmpOper {

    /** Returns the decoded bitmap, or null if the resource is not an image. */
    public static Bitmap getBmpFromRaw(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
