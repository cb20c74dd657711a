/*
 * Stand-in for the Landi utility class (not the maker's code): plain string checks.
 */
package com.landicorp.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for a decimal number such as "10" or "10.50", surrounding blanks allowed. */
    public static boolean isNumber(String text) {
        return text != null && text.trim().matches("\\d+(\\.\\d+)?");
    }
}
