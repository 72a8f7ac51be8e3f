/*
 * Stand-in for the payment SDK's StringUtils (the SDK library is not to be had).
 */
package com.telbelia.helpers;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
