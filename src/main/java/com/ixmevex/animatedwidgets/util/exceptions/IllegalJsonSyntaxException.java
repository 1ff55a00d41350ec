/*
 * Signals invalid JSON input as a WidgetException, passing a message alone or a message with its
 * cause upward.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs when trying to parse wrong Json Syntax.
 */
public class IllegalJsonSyntaxException extends WidgetException {

  public IllegalJsonSyntaxException(final String message) {
    super(message);
  }

  public IllegalJsonSyntaxException(final String detailMessage,
                                    final Throwable throwable) {
    super(detailMessage, throwable);
  }
}
