/*
 * Signals that a location could not be obtained, as a WidgetException; geocoder-specific location
 * failures extend this type.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs when the location cannot be obtained.
 */
public class CannotGetLocationException extends WidgetException {

  public CannotGetLocationException(final String message) {
    super(message);
  }

  public CannotGetLocationException(final String detailMessage,
                                    final Throwable throwable) {
    super(detailMessage, throwable);
  }

}
