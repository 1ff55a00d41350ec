package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;

import java.util.List;

/**
 * Converts between coordinates and location information.
 */
public interface LocationGeocoder {

    /**
     * Returns an {@link LocationEntity} containing the location information of this
     * location point, or null if the search failed.
     *
     * @param latitude  the latitude of the location to be searched for.
     * @param longitude the longitude of the location to be searched for.
     */
    LocationEntity getFromLocation(double latitude, double longitude);

    /**
     * Returns an list of {@link LocationEntity} containing the location information.
     *
     * @param locationName the name of the location to be searched for.
     * @param maxResults   the maximum number of addresses the result will contain.
     */
    List<LocationEntity> getFromLocationName(String locationName, int maxResults);


}
