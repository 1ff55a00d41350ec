package com.ixmevex.animatedwidgets.util.location;

import android.app.PendingIntent;
import android.location.Location;

/**
 * The wrapper around the Android.Location API or Google Play Service.
 */
public interface LocationClient {

    /**
     * Gets the current location.
     *
     * @return the current location.
     */
    Location getLocation();

    /**
     * Updates are delivered through the given PendingIntent rather than through a callback.
     */
    void requestLocationUpdates(PendingIntent pendingIntent);

    void removeLocationUpdates(PendingIntent pendingIntent);
}
