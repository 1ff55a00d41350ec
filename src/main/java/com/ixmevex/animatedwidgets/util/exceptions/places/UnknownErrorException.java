package com.ixmevex.animatedwidgets.util.exceptions.places;

/**
 * An exception to be thrown when a places request fails with an unknown error.
 */
public class UnknownErrorException extends PlacesException {
    /**
     * Creates a new UnknownErrorException class with the specified error message.
     *
     * @param message the error message.
     */
    public UnknownErrorException(String message) {
        // Subtype of PlacesException, so a catch of the base type also catches this one.
        super(message);
    }

    /**
     * Creates a new UnknownErrorException class with the specified error message and
     * inner exception.
     *
     * @param message        the error message.
     * @param innerException the inner exception.
     */
    public UnknownErrorException(String message, Throwable innerException) {
        // The cause is passed unchanged to PlacesException.
        super(message, innerException);
    }
}
