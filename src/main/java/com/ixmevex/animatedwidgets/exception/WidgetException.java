package com.ixmevex.animatedwidgets.exception;

/**
 * Application-specific runtime exception.
 */
public class WidgetException extends RuntimeException{

    /**
     * Creates the exception with the given message.
     */
    public WidgetException(String message) {
        // Unchecked, so methods that throw it need not declare it and callers are not forced to
        // catch it.
        super(message);
    }

    /**
     * Creates the exception with the given message and cause.
     */
    public WidgetException(String message, Throwable cause) {
        super(message, cause);
    }
}
