/*
 * String checks that match the whole string against a regex. The two matching methods throw
 * NullPointerException on null, while isEmpty treats null as empty.
 */
package com.norvevo.tms.base.utils;

public class ValidationUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** 11 位数字、以 1 开头 */
    public static boolean isPhoneNumber(String s) {
        return s.matches("1\\d{10}");
    }

    public static boolean isDigitsOfLength(String s, int length) {
        // The length goes straight into the pattern; for example, 6 gives \d{6}.
        return s.matches("\\d{" + length + "}");
    }
}
