/*
 * Model-layer exception that takes a message and, optionally, a cause, passing both straight to
 * WidgetException.
 */
package com.ixmevex.animatedwidgets.model.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

public final class ModelErrorException extends WidgetException {
    public ModelErrorException(final String message) {
        super(message);
    }

    public ModelErrorException(final String message, final Throwable causeException) {
        super(message, causeException);
    }
}
