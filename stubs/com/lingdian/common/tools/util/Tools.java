// Stand-in for the lingdian common tools library (com.lingdian.common.tools.util.Tools), which is
// not served here: the few text helpers the app calls.
package com.lingdian.common.tools.util;

/**
 * Text helpers.
 */
public class Tools {

    /**
     * True for null, "" or text of blanks only.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
