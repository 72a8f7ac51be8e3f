/*
 * Stand-in for the payment SDK's BundleHelper (the SDK library is not to be had): typed access to
 * a Bundle under the name of an option enum constant. Amounts are kept as their decimal string, so
 * the scale survives (12.50 stays 12.50), and enum values as their constant name.
 */
package com.telbelia.helpers;

import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;

public final class BundleHelper {

    private BundleHelper() {
    }

    /**
     * @return the amount stored under the key, or zero when none is stored.
     */
    public static BigDecimal getBigDecimal(Bundle bundle, Enum<?> key) {
        String value = bundle.getString(key.toString());
        return value == null ? BigDecimal.ZERO : new BigDecimal(value);
    }

    public static void putBigDecimal(Bundle bundle, Enum<?> key, BigDecimal value) {
        bundle.putString(key.toString(), value.toString());
    }

    public static String getString(Bundle bundle, Enum<?> key) {
        return bundle.getString(key.toString());
    }

    public static void putString(Bundle bundle, Enum<?> key, String value) {
        bundle.putString(key.toString(), value);
    }

    public static String[] getStringArray(Bundle bundle, Enum<?> key) {
        return bundle.getStringArray(key.toString());
    }

    public static void putStringArray(Bundle bundle, Enum<?> key, String[] values) {
        bundle.putStringArray(key.toString(), values);
    }

    /**
     * @return the constant stored under the key, or defaultValue when none is stored.
     */
    public static <T extends Enum<T>> T getEnum(Bundle bundle, Enum<?> key, Class<T> type, T defaultValue) {
        String name = bundle.getString(key.toString());
        return name == null ? defaultValue : Enum.valueOf(type, name);
    }

    public static void putEnum(Bundle bundle, Enum<?> key, Enum<?> value) {
        bundle.putString(key.toString(), value.name());
    }

    public static Bundle getBundleExtra(Intent intent, String name) {
        return intent.getBundleExtra(name);
    }
}
