package com.ixmevex.animatedwidgets.util.exceptions.places;

/**
 * An exception to be thrown when a places request is denied.
 */
public class PlacesRequestDeniedException extends PlacesException {
    /**
     * Creates a new PlacesRequestDeniedException class with the specified error message.
     *
     * @param message the error message.
     */
    public PlacesRequestDeniedException(String message) {
        // Subtype of PlacesException, so a catch of the base type also catches this one.
        super(message);
    }

    /**
     * Creates a new PlacesRequestDeniedException class with the specified error message and
     * inner exception.
     *
     * @param message        the error message.
     * @param innerException the inner exception.
     */
    public PlacesRequestDeniedException(String message, Throwable innerException) {
        // The cause is passed unchanged to PlacesException.
        super(message, innerException);
    }
}
