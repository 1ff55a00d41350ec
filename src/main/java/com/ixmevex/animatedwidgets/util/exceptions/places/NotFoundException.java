package com.ixmevex.animatedwidgets.util.exceptions.places;

/**
 * An exception to be thrown when a places request finds no location.
 */
public class NotFoundException extends PlacesException {
    /**
     * Creates a new NotFoundException class with the specified error message.
     *
     * @param message the error message.
     */
    public NotFoundException(String message) {
        super(message);
    }
}
