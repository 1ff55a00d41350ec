/*
 * Signals a missing bitmap as a WidgetException, passing a message alone or a message with its
 * cause to the superclass.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs when the required bitmap is not found
 */
public class BitmapNotFoundException extends WidgetException {

  public BitmapNotFoundException(final String message) {
    super(message);
  }

  public BitmapNotFoundException(final String detailMessage,
                                 final Throwable throwable) {
    super(detailMessage, throwable);
  }
}
