/*
 * Checks and splits device ids made of an upper-case prefix, six digits and five upper-case
 * letters, joined by hyphens.
 */
package com.velleno.rasa.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DIDUtils {

    public static boolean isDid(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        // The anchors make find() act as a full match, so IOTB-123456-ABSDE passes but the same id
        // with a trailing space fails.
        String regex = "^(" + "IOT(B|D|E)[A-Z]{0,3}" + "|" + "NGL[A-Z]{0,4}" + "|" + "NGLS[A-Z]{0,3}" + "|" + "SZWAAA[A-Z]{0,2}" +
                "|" + "KYPTP[A-Z]{0,2}" + "|" + "[A-Z]ZWYZ[A-Z]?" + "|" + "YLIOTA[A-Z]{0,3}" + ")" + "-" + "\\d{6}" + "-" + "[A-Z]{5}" + "$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(did);
        return matcher.find();
    }

    public static boolean isIOT(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        return did.startsWith("IOTB") || did.startsWith("IOTD") || did.startsWith("IOTE") || did.startsWith("YLIOTA");
    }

    public static final String getDidMiddleNumber(String did) {
        // did: IOTB-123456-ABSDE
        String[] sDids = did.split("-");
        // A single space, not an empty string, is returned when the id has fewer than three hyphen
        // parts, e.g. IOTB-123456.
        String middleNumber = " ";
        if (sDids != null && sDids.length > 2) {
            middleNumber = sDids[1];
        }

        return middleNumber;
    }

}
