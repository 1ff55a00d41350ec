package com.ixmevex.animatedwidgets.util.exceptions;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs when location play services fail to connect and even more, connection
 * failed could not be resolved.
 */
public class ConnectionFailedPlayLocationServicesWithoutResolutionException extends
    WidgetException {
  /**
   * Connection failed result.
   */
  private final ConnectionResult connectionResult;

  /**
   * The connection result is stored as given, with no null check.
   */
  public ConnectionFailedPlayLocationServicesWithoutResolutionException(
      final String message,
      final ConnectionResult connectionResult) {
    super(message);
    this.connectionResult = connectionResult;
  }

  /**
   * Keeps both the cause and the connection result.
   */
  public ConnectionFailedPlayLocationServicesWithoutResolutionException(
      final String detailMessage,
      final Throwable throwable,
      final ConnectionResult connectionResult) {
    super(detailMessage, throwable);
    this.connectionResult = connectionResult;
  }

}
