package com.ixmevex.animatedwidgets.util;

/**
 * Utility class for handling string manipulation.
 */
public class TextUtils {

    /**
     * Convert the first letter of a string to uppercase.
     * @param value the value witch needs the first letter converted.
     * @return a string witch is equals with {@code value} except the first letter will be
     * uppercase.
     */
    public static String capitalizeFirstLetter(final String value) {
        // Null or empty input returns "", never null.
        if(value != null && value.length() != 0) {
            final char[] newValueCharArray = value.toCharArray();
            newValueCharArray[0] = Character.toUpperCase(newValueCharArray[0]);
            return new String(newValueCharArray);
        }
        return "";
    }

    /**
     * Returns a titleized string.
     *
     * @param value value which will be capitalized.
     * @return the value with each word's first letter capitalized.
     */
    public static String titleize(final String value) {
        // Unlike capitalizeFirstLetter, a null value throws NullPointerException here.
        final char[] chars = value.toCharArray();
        final int length = value.length();
        // found starts true, so the first non-whitespace character is upper-cased, as is every one
        // after whitespace. For example, "new york" -> "New York".
        boolean found = true;
        for (int i = 0; i < length; ++i) {
            if (Character.isWhitespace(chars[i])) {
                found = true;
            } else if (found) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = false;
            }
        }
        return new String(chars);
    }
}
