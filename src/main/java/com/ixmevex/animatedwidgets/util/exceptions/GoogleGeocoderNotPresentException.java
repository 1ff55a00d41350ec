package com.ixmevex.animatedwidgets.util.exceptions;

/**
 * Occurs when the Google geocoder is not present.
 */
public class GoogleGeocoderNotPresentException extends
    CannotGetLocationException {

  /**
   * Because this extends CannotGetLocationException, handlers of that type also catch it.
   */
  public GoogleGeocoderNotPresentException(final String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause.
   */
  public GoogleGeocoderNotPresentException(final String detailMessage,
      final Throwable throwable) {
    super(detailMessage, throwable);
  }
}
