package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.exceptions.CannotGetLocationException;

import java.util.List;

/**
 * Falls back to a backup geocoder when the default one cannot get the location.
 */
public class LocationGeocoderWithFailover implements LocationGeocoder {
    private static final String TAG = "LocationGeocoderWithFailover";

    private final LocationGeocoder androidLocationGeocoder;
    private final LocationGeocoder openWeatherLocationGeocoder;

    /**
     * Creates a new instance of the {@link LocationGeocoderWithFailover} class.
     *
     * @param androidLocationGeocoder   default location geocoder.
     * @param openWeatherLocationGeocoder backup geocoder.
     */
    public LocationGeocoderWithFailover(LocationGeocoder androidLocationGeocoder,
                                        LocationGeocoder openWeatherLocationGeocoder) {
        this.androidLocationGeocoder = androidLocationGeocoder;
        this.openWeatherLocationGeocoder = openWeatherLocationGeocoder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocationEntity getFromLocation(double latitude, double longitude) {
        LocationEntity locationEntity;
        try {
            // Only CannotGetLocationException and its subtypes switch to the backup, and other
            // exceptions propagate. A null result is returned as is and does not trigger the
            // backup.
            locationEntity = this.androidLocationGeocoder.getFromLocation(latitude, longitude);
        } catch (CannotGetLocationException e) {
            // failover on open weather if we cannot get the address from the default provider
            e.getLocalizedMessage();
            // An exception from the backup propagates, and the original failure is dropped.
            locationEntity = this.openWeatherLocationGeocoder.getFromLocation(latitude, longitude);
        }
        return locationEntity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<LocationEntity> getFromLocationName(String locationName, int maxResults) {
        List<LocationEntity> locationEntities;
        try {
            // An empty list counts as a result, not a failure, so it never reaches the backup.
            locationEntities = this.androidLocationGeocoder.getFromLocationName(locationName, maxResults);
        } catch (CannotGetLocationException e) {
            // failover on open weather if we cannot get the address from the default provider
            e.getLocalizedMessage();
            locationEntities = this.openWeatherLocationGeocoder.getFromLocationName(locationName, maxResults);
        }
        return locationEntities;
    }


}
