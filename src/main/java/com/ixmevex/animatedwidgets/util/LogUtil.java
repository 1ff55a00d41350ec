package com.ixmevex.animatedwidgets.util;

/**
 * Utility class for handling logging.
 */
public class LogUtil {

    /**
     * Returns the string representation of the specified {@code array}. If {@code array} is null,
     * "null array" will be returned.
     *
     * @param array array used to create the string.
     * @return the string representation of the specified {@code array}. If {@code array} is null,
     * "null array" will be returned.
     */
    public static String toString(final int[] array) {
        if(array == null) {
            return "null array";
        }
        // An empty array returns null, not "". Elements are joined by single spaces, e.g. {1, 2,
        // 3} -> "1 2 3".
        String res = null;
        for (final int element : array) {
            if (res == null) {
                res = String.valueOf(element);
            } else {
                res = res + " " + element;
            }
        }
        return res;
    }

}
