/*
 * Model-layer exception that always takes both a message and a cause, passing them to
 * WidgetException.
 */
package com.ixmevex.animatedwidgets.model.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

public final class ModelFailureException extends WidgetException {

    public ModelFailureException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
