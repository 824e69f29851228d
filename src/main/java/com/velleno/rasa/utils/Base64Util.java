package com.velleno.rasa.utils;

import android.util.Base64;

/**
 * Base64 as the camera and the push server use it: standard alphabet with padding, no line
 * breaks.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Line breaks in the input are ignored. Malformed input gives an empty array.
     */
    public static byte[] decode(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
