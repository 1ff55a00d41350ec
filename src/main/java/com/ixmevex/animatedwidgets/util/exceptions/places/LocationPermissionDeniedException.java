package com.ixmevex.animatedwidgets.util.exceptions.places;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * An exception to be thrown when the location permissions is denied.
 */
public class LocationPermissionDeniedException extends WidgetException {
    /**
     * Creates a new LocationPermissionDeniedException class with the specified error message.
     *
     * @param message the error message.
     */
    public LocationPermissionDeniedException(String message) {
        // Thrown when the permission check reports no grant, so there is no underlying cause to
        // keep.
        super(message);
    }

    /**
     * Creates a new LocationPermissionDeniedException class with the specified error message and
     * inner exception.
     *
     * @param message        the error message.
     * @param innerException the inner exception.
     */
    public LocationPermissionDeniedException(String message, Throwable innerException) {
        // Used to wrap the SecurityException from the location manager, so the original failure
        // stays in the cause chain.
        super(message, innerException);
    }
}
