package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.exceptions.CannotGetLocationException;
import com.ixmevex.animatedwidgets.util.location.LocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Used to get the current location of the device as a LocationEntity.
 */
public final class CurrentLocationProvider {
    private final LocationUtil locationUtil;
    private final LocationGeocoder geocoder;
    private final Context context;

    /**
     * Constructor of CurrentLocationProvider.
     * @param context The application context.
     * @param locationUtil Used to get the current location.
     * @param geocoder Used to get the current address from a location.
     */
    public CurrentLocationProvider(
            @NonNull final Context context,
            @NonNull final LocationUtil locationUtil,
            @NonNull final LocationGeocoder geocoder) {
        this.locationUtil = locationUtil;
        this.context = context;
        this.geocoder = geocoder;
    }

    /**
     * Builds a LocationEntity from the latitude and longitude passed as parameter.
     * @param latitude The device latitude.
     * @param longitude The device longitude.
     * @return Returns a LocationEntity containing the current address or, if not available,
     * one named with the "your location" text.
     */
    private LocationEntity resolveLocation(final double latitude, final double longitude) {
        LocationEntity locationEntity;
        try {
            // Only CannotGetLocationException is caught. Any other exception from the geocoder
            // propagates to the caller.
            locationEntity = geocoder.getFromLocation(latitude, longitude);
        } catch (CannotGetLocationException e) {
            locationEntity = null;
        }

        if(locationEntity == null) {
            // The fallback uses the localized "your location" text as both name and country and
            // keeps the coordinates, so this method never returns null.
            String yourLocationText = context.getString(R.string.your_location);
            locationEntity =
                    new LocationEntity(
                            yourLocationText,
                            yourLocationText,
                            latitude,
                            longitude,
                            null,
                            null);
        }
        return locationEntity;
    }

    /**
     * Gets the current location as LocationEntity.
     * @return Return a LocationEntity object containing the current location.
     */
    public LocationEntity getCurrentLocation() {
        Location currentLocationAsAndroidLocation = locationUtil.getCurrentLocation();
        // This is the only null result, because resolveLocation always returns an entity.
        if(currentLocationAsAndroidLocation == null) {
            return null;
        }
        // Only latitude and longitude are passed on, so the device altitude is dropped.
        return resolveLocation(currentLocationAsAndroidLocation.getLatitude(),
                currentLocationAsAndroidLocation.getLongitude());
    }
}
