/*
 * HTTP connection failure for I/O errors, so handlers of HttpConnectionException also receive it.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

/**
 * Occurs in IOExceptions associated with the http connection.
 */
public class IoHttpConnectionException extends HttpConnectionException {

  public IoHttpConnectionException(final String message) {
    super(message);
  }

  public IoHttpConnectionException(final String detailMessage,
                                   final Throwable throwable) {
    super(detailMessage, throwable);
  }

}
