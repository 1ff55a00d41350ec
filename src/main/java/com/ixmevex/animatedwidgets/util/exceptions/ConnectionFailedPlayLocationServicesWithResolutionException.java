package com.ixmevex.animatedwidgets.util.exceptions;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Occurs when location play services fail to connect, but connection failed
 * could be resolved.
 */
public class ConnectionFailedPlayLocationServicesWithResolutionException extends
    WidgetException {

  /**
   * Connection failed result.
   */
  private final ConnectionResult connectionResult;

  /**
   * The connection result is stored as given, with no null check, and getConnectionResult returns
   * it.
   */
  public ConnectionFailedPlayLocationServicesWithResolutionException(
      final String message,
      final ConnectionResult connectionResult) {
    super(message);
    this.connectionResult = connectionResult;
  }

  /**
   * Keeps both the cause and the connection result. The result is not checked for null.
   */
  public ConnectionFailedPlayLocationServicesWithResolutionException(
      final String detailMessage,
      final Throwable throwable,
      final ConnectionResult connectionResult) {
    super(detailMessage, throwable);
    this.connectionResult = connectionResult;
  }

  /**
   * The connection result.
   * 
   * @return The connection result.
   */
  public ConnectionResult getConnectionResult() {
    // This may be null if a null result was passed to the constructor.
    return connectionResult;
  }

}
