package com.ixmevex.animatedwidgets.util.exceptions.places;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * An exception to be thrown when a places request fails.
 */
public class PlacesException extends WidgetException {
    /**
     * Creates a new PlacesException class with the specified error message.
     *
     * @param message the error message.
     */
    public PlacesException(String message) {
        // Base type of the places exceptions in this package, so a single catch of PlacesException
        // handles all of them.
        super(message);
    }

    /**
     * Creates a new PlacesException class with the specified error message and
     * inner exception.
     *
     * @param message        the error message.
     * @param innerException the inner exception.
     */
    public PlacesException(String message, Throwable innerException) {
        // The cause is passed unchanged to WidgetException.
        super(message, innerException);
    }
}
