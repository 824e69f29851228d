/*
 * Concatenates a random int, possibly negative, the current epoch milliseconds and the Random
 * object's hash code into one decimal string.
 */
package com.velleno.rasa.utils;

import java.util.Random;

public class MacAddressUtil {


    public static String getUUID() {
        Random random = new Random();
        String deviceId1 = "" + random.nextInt() + System.currentTimeMillis() + random.hashCode();
        return deviceId1;
    }
}
