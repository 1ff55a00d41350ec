package com.ixmevex.animatedwidgets.util.validation;

import org.json.JSONObject;

/**
 * A simple validation class, aimed to throw an IllegalArgumentException to validate different
 * summary conditions regarding methods parameters.
 */
public class Validator {

    /**
     * Validates a JSON field not null
     *
     * @param jsonObject the Json object to validate
     * @param fieldKey the key field to lookup and validate not null
     */
    public static void validateFieldNotNull(final JSONObject jsonObject, final String fieldKey) {
        // isNull is true both when the key is absent and when it maps to JSONObject.NULL, so
        // either case is rejected. A null jsonObject fails earlier with a NullPointerException.
        if (jsonObject.isNull(fieldKey)) {
            throw new IllegalArgumentException("The " + fieldKey + " cannot be null");
        }
    }

    /**
     * Throws an exception if expression is false
     *
     * @param expression the parameter to verify
     */
    public static void validateIsTrue(final boolean expression) {
        // This single-argument form throws when the expression is false.
        if (!expression) {
            throw new IllegalArgumentException("The expression is False");
        }
    }

    /**
     * Throws an exception if expression is true
     *
     * @param expression the parameter to verify
     * @param errorMessage the message to put in the exception
     */
    public static void validateIsTrue(final boolean expression, final String errorMessage) {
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
    public static <T> void validateNotNull(final T argument) {
        // Only null is rejected; empty strings and collections pass.
        if (argument == null)
            throw new IllegalArgumentException("The argument is null");
    }

    /**
     * Throws an exception if object is null.
     *
     * @param argument the parameter to verify
     * @param argumentName the name of the argument to verify
     * @param <T> the type of argument.
     */
    public static <T> void validateNotNull(final T argument, final String argumentName) {
        // argumentName is placed in the message by concatenation, so a null name shows up as the
        // text "null".
        if (argument == null)
            throw new IllegalArgumentException("The argument: " + argumentName + " cannot be null.");
    }

    /**
     * Throws an exception if a string is null or empty.
     * @param string the parameter to verify
     * @param <T> the type of argument.
     */
    public static <T extends String> void validateNotNullOrEmpty(final T string) {
        // trim() makes whitespace-only strings such as "  " fail as well as null and "".
        if (string == null || string.trim().length() == 0)
            throw new IllegalArgumentException("The object is null or empty");
    }

    /**
     * Throws an exception if a string is null or empty.
     *
     * @param string the parameter to verify
     * @param argumentName the name of the argument to verify
     * @param <T> the type of argument.
     */
    public static <T extends String> void validateNotNullOrEmpty(final T string, final String argumentName) {
        if (string == null || string.trim().length() == 0)
            throw new IllegalArgumentException("The argument: " + argumentName + " cannot be null.");
    }

    /**
     * Validates that a String field inside of a JSONObject is not null or empty.
     *
     * @param jsonObject the parameter to verify
     * @param fieldName the field name to be verified
     */
    public static void validateStringFieldNotNullOrEmpty(final JSONObject jsonObject, final String fieldName) {
        // A missing key falls back to null, so an absent field fails the same check as a blank
        // value.
        final String fieldValue = jsonObject.optString(fieldName, null);
        final String errorMessage = "The field: " + fieldName + " cannot be null or empty.";
        validateNotNullOrEmpty(fieldValue, errorMessage);
    }
}
