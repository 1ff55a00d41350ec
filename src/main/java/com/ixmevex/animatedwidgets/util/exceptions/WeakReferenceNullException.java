package com.ixmevex.animatedwidgets.util.exceptions;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs when a Weak Reference is null.
 */
public class WeakReferenceNullException extends WidgetException {

  /**
   * This type has only a message constructor, so no cause can be attached.
   */
  public WeakReferenceNullException(final String message) {
    super(message);
  }

}
