/*
 * Location failure raised for I/O errors during geocoding, so handlers of
 * CannotGetLocationException also receive it.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

/**
 * Occurs in IOExceptions associated with geocoding.
 */
public class IoGeocoderException extends CannotGetLocationException {

  public IoGeocoderException(final String message) {
    super(message);
  }

  public IoGeocoderException(final String detailMessage,
      final Throwable throwable) {
    super(detailMessage, throwable);
  }

}
