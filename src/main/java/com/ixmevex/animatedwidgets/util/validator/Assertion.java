package com.ixmevex.animatedwidgets.util.validator;

/**
 * A simple assertion class, aimed to throw an IllegalArgumentException to validate summary
 * conditions regarding methods parameters
 */
public class Assertion {

    /**
     * Throws an exception if expression is true
     *
     * @param expression the parameter to verify
     */
    public static void assertIsFalse(boolean expression) {
        if (expression) {
            throw new IllegalArgumentException("The expression is False");
        }
    }

    /**
     * Throws an exception if expression is true
     *
     * @param expression the parameter to verify
     * @param errorMessage the message to put in the exception
     */
    public static void assertIsFalse(boolean expression, String errorMessage) {
        if (expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Throws an exception if object is null.
     *
     * @param o the parameter to verify
     * @param <T> the type of argument.
     */
    public static <T> void assertNotNull(T o) {
        // Only null is rejected; an empty string passes this check.
        if (o == null)
            throw new IllegalArgumentException("The object is null");
    }

    /**
     * Throws an exception if object is null.
     *
     * @param o the parameter to verify
     * @param errorMessage the message to put in the exception
     * @param <T> the type of argument.
     */
    public static <T> void assertNotNull(T o, String errorMessage) {
        // The caller's errorMessage becomes the exception message unchanged.
        if (o == null)
            throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Throws an exception if a string is null or empty.
     * @param string the parameter to verify
     * @param <T> the type of argument.
     */
    public static <T extends String> void assertNotNullOrEmpty(T string) {
        // Because of trim(), a value like " \n " is rejected along with null and "".
        if (string == null || string.trim().length() == 0)
            throw new IllegalArgumentException("The object is null or empty");
    }

    /**
     * Throws an exception if a string is null or empty.
     *
     * @param string the parameter to verify
     * @param errorMessage the message to put in the exception
     * @param <T> the type of argument.
     */
    public static <T extends String> void assertNotNullOrEmpty(T string, String errorMessage) {
        // Same trimmed emptiness check as the single-argument form, reported with the caller's
        // message.
        if (string == null || string.trim().length() == 0)
            throw new IllegalArgumentException(errorMessage);
    }
}
