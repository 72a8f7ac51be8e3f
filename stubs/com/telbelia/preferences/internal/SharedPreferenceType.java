/*
 * Stand-in for the payment SDK's SharedPreferenceType (the SDK library is not to be had): the type
 * of a shared preference value, one for each value result of preferences.internal.wrappers. It
 * travels in a parcel by constant name.
 */
package com.telbelia.preferences.internal;

public enum SharedPreferenceType {
    BOOLEAN, FLOAT, INTEGER, LONG, STRING, STRING_LIST
}
