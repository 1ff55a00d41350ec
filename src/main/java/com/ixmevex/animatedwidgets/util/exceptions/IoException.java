/*
 * Wraps an I/O failure as a WidgetException, keeping a message and, optionally, the underlying
 * cause.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs in IOExceptions.
 */
public class IoException extends WidgetException {

  public IoException(final String message) {
    super(message);
  }

  public IoException(final String detailMessage,
                     final Throwable throwable) {
    super(detailMessage, throwable);
  }
}
