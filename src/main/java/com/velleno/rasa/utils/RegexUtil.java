package com.velleno.rasa.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small regular-expression helpers for file names and account text.
 */
public class RegexUtil {

    /**
     * Returns the first match of regex in input (the whole match, group 0), or "" when there is
     * none or either argument is null. getValue("\\d+", "ab12cd345") gives "12".
     */
    public static String getValue(String regex, String input) {
        if (regex == null || input == null) {
            return "";
        }
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * True when the whole input matches regex; false for a null input.
     */
    public static boolean matches(String regex, String input) {
        if (regex == null || input == null) {
            return false;
        }
        return Pattern.matches(regex, input);
    }
}
