package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixmevex.animatedwidgets.util.exceptions.ConnectionFailedPlayLocationServicesWithResolutionException;

/**
 * This is a facade class working as an wrapper around all methods working with the location
 * which should be used only through this class.
 */
public class LocationUtil {
    /**
     * The log tag for this class.
     */
    private static final String TAG = "LocationClient";



    /**
     * The context of this application.
     */
    private final Context context;
    /**
     * The Android LocationClient wrapper.
     */
    private final LocationClient androidLocationClient;
    /**
     * The Google Play Services LocationClient wrapper.
     */
    private final LocationClient locationClientPlayServices;
    /**
     * The google api availability required to check if the google play services are available.
     */
    private final GoogleApiAvailability googleApiAvailability;

    /**
     * Creates a new instance of the {@link LocationUtil} class.
     *
     * @param context                     the context of this application.
     * @param androidLocationClient         the android location util.
     * @param locationClientPlayServices the Google play service location util.
     * @param googleApiAvailability       the google api availability required to check if the google play services
     */
    public LocationUtil(Context context,
                        LocationClient androidLocationClient,
                        LocationClient locationClientPlayServices,
                        @NonNull GoogleApiAvailability googleApiAvailability) {
        this.context = context;
        this.androidLocationClient = androidLocationClient;
        this.locationClientPlayServices = locationClientPlayServices;
        this.googleApiAvailability = googleApiAvailability;
    }

    /**
     * Gets the current location using the google play services api.
     *
     * @return the current location.
     */
    private Location getLocationUsingPlayServices() {
        Location location;
        try {
            // Play services are tried first. Any failure except the resolution exception falls
            // back to the standard Android client.
            location = this.locationClientPlayServices.getLocation();
        } catch (ConnectionFailedPlayLocationServicesWithResolutionException exception) {
            // Rethrown directly so that it is never hidden by the Android fallback.
            throw exception;
        } catch (Exception e) {
            try {
                // Only an exception leads here. A null location from play services is returned
                // without trying the Android client.
                location = getLocationUsingStandardAndroid();
            } catch (Exception e1) {
                //throw the original exception instead of the current one (if any) to keep the original description of the Error.
                throw e;
            }
        }

        return location;
    }

    /**
     * Gets the current location using the standard android api.
     *
     * @return the current location.
     */
    private Location getLocationUsingStandardAndroid() {
        return this.androidLocationClient.getLocation();
    }

    /**
     * Obtain the current location. If there is no device location the method will throws an exception.
     *
     * @return the current location.
     */
    public Location getCurrentLocation() {

        if (this.googleApiAvailability.isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
            // Without play services there is no fallback chain, and errors from the Android client
            // go straight to the caller.
            return getLocationUsingPlayServices();
        } else {
            // On this path any Android client exception reaches the caller directly.
            return getLocationUsingStandardAndroid();
        }
    }

    /**
     * Checks whether the distance between the current location and the send latitude and longitude is over
     * the sent distance parameter.
     *
     * @param latitude  the latitude.
     * @param longitude the longitude.
     * @param meters    the distances to which the current location should be tested.
     * @return true if the distance between the LocationClient current location and the send latitude and longitude is over
     * the sent distance parameter, false otherwise.
     */
    public boolean isDistanceBetweenCurrentLocationAndLocationFartherThanDistance(
            double latitude, double longitude, float meters) {

        try {
            Location currentLocation = getCurrentLocation();
            float[] results = new float[1];
            // The distance in meters is written to results[0]. A one-element array is enough
            // because bearings are written only when the array is longer.
            Location.distanceBetween(latitude,
                    longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), results);

            // Strictly greater, so an equal distance counts as not farther. For example, 1000.0 m
            // against meters 1000 returns false.
            if (results[0] > meters) {
                return true;
            }
        } catch (Exception e) {
            //ignore the error
            e.getMessage();
            // Any failure, including having no location at all, reads as not farther.
            return false;
        }

        return false;
    }
}
