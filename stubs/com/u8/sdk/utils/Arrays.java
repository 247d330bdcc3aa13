// Stand-in for the U8 framework's array helper.
package com.u8.sdk.utils;

public class Arrays {
    /**
     * Whether the array holds an element equal to value.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
