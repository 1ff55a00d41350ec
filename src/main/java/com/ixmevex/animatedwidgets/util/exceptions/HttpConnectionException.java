/*
 * Signals a failed HTTP connection as a WidgetException; network-absence and I/O connection
 * failures extend this type.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Exception in an HTTP Connection.
 */
public class HttpConnectionException extends WidgetException {

  public HttpConnectionException(final String message) {
    super(message);
  }

  public HttpConnectionException(final String detailMessage,
                                 final Throwable throwable) {
    super(detailMessage, throwable);
  }

}
