/*
 * HTTP connection failure raised when no network is available, caught by handlers of
 * HttpConnectionException.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

/**
 * Occurs when no network is available.
 */
public class NoNetworkConnectionException extends HttpConnectionException {

  public NoNetworkConnectionException(final String message) {
    super(message);
  }

  public NoNetworkConnectionException(final String detailMessage,
                                      final Throwable throwable) {
    super(detailMessage, throwable);
  }
}
