/*
 * Signals that no location was found, as a WidgetException carrying a message and an optional
 * cause.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs when there is no location found.
 */
public class NoLocationFoundException extends WidgetException {

  public NoLocationFoundException(final String message) {
    super(message);
  }

  public NoLocationFoundException(final String detailMessage,
      final Throwable throwable) {
    super(detailMessage, throwable);
  }

}
