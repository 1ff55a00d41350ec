package com.ixmevex.animatedwidgets.util.validation;

import java.util.List;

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
     * @param argument the parameter to verify
     * @param <T> the type of argument.
     */
    public static <T> void assertNotNull(T argument) {
        // Only null is rejected. Any non-null value passes, including an empty string or an empty
        // list.
        if (argument == null)
            throw new IllegalArgumentException("The object is null");
    }

    /**
     * Throws an exception if object is null.
     *
     * @param argument the parameter to verify
     * @param errorMessage the message to put in the exception
     * @param <T> the type of argument.
     */
    public static <T> void assertNotNull(T argument, String errorMessage) {
        // The caller's errorMessage becomes the exception message unchanged.
        if (argument == null)
            throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Throws an exception if a string is null or empty.
     * @param string the parameter to verify
     * @param <T> the type of argument.
     */
    public static <T extends String> void assertNotNullOrEmpty(T string) {
        // Because of trim(), a string of only whitespace such as "  \t" counts as empty and is
        // rejected, like null and "".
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
        // Same trimmed check as above, for example "   " fails, but reported with the caller's
        // message.
        if (string == null || string.trim().length() == 0)
            throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Throws an exception if a List is null or empty.
     *
     * @param list the parameter to verify
     * @param <T> the type of argument.
     */
    public static <T extends List> void assertNotNullOrEmpty(T list) {
        // Only the size is checked. A list holding null elements, for example [null], has size 1
        // and passes.
        if (list == null || list.size() == 0)
            throw new IllegalArgumentException("The list is null or empty");
    }
}
