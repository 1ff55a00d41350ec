/*
 * Signals that no location provider is available, as a WidgetException that can also carry the
 * location settings Status. Two of its four constructors take a Status; the other two set it to
 * null, so getLocationSettingsStatus may return null.
 */
package com.ixmevex.animatedwidgets.util.exceptions;

import com.google.android.gms.common.api.Status;
import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs when an error occurred in location due to no available location providers.
 */
public class NoAvailableLocationProvidersException extends WidgetException {

  /**
   * Stays null unless a constructor taking a Status was used.
   */
  private final Status locationSettingsStatus;

  public NoAvailableLocationProvidersException(final String message) {
    super(message);
    locationSettingsStatus = null;
  }

  public NoAvailableLocationProvidersException(final String message,
                                               final Status locationSettingsStatus) {
    super(message);
    this.locationSettingsStatus = locationSettingsStatus;
  }

  public NoAvailableLocationProvidersException(final String detailMessage,
                                               final Throwable throwable) {
    super(detailMessage, throwable);
    this.locationSettingsStatus = null;
  }

  public NoAvailableLocationProvidersException(final String detailMessage,
                                               final Throwable throwable,
                                               final Status locationSettingsStatus) {
    super(detailMessage, throwable);
    this.locationSettingsStatus = locationSettingsStatus;
  }

  /**
   * Callers must handle null here, since only two constructors set a Status.
   */
  public Status getLocationSettingsStatus() {
    return locationSettingsStatus;
  }

}
