package com.ixmevex.animatedwidgets.util.location;

import android.app.PendingIntent;
import android.location.Location;

/**
 * Basic version of the location client which will works only with the play services.
 */
public class LocationClientPlayServices implements LocationClient {

    /**
     * The log tag for this class.
     */
    public static final String TAG = "LocationClientPlayServices";

    /**
     * The play services location client util.
     */
    private final PlayServicesLocationClientUtil playServicesLocationClientUtil;

    /**
     * Creates a new instance of the {@link LocationClientPlayServices} class.
     *
     * @param playServicesLocationClientUtil the google play services location client util.
     */
    public LocationClientPlayServices(PlayServicesLocationClientUtil playServicesLocationClientUtil) {
        this.playServicesLocationClientUtil = playServicesLocationClientUtil;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Location getLocation() {

        // Delegates entirely to the util, so whatever it returns or throws reaches LocationUtil
        // unchanged. There, any exception except
        // ConnectionFailedPlayLocationServicesWithResolutionException triggers the Android
        // fallback.
        return this.playServicesLocationClientUtil.getLastLocation();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestLocationUpdates(PendingIntent pendingIntent) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeLocationUpdates(PendingIntent pendingIntent) {
    }


}
