/*
 * Completes a partially known location. When coordinates are missing it looks them up from the
 * place name and country, and when name or country is missing it looks those up from the
 * coordinates. The forward lookup asks the geocoder for one match. The reverse lookup falls back
 * to a localized generic label when the geocoder fails or finds nothing. Fields already present in
 * the input are kept as given.
 */
package com.ixmevex.animatedwidgets.model.repositories.util;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.exceptions.CannotGetLocationException;
import com.ixmevex.animatedwidgets.util.location.LocationGeocoder;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.List;

public class LocationUtil {

    private final static String TAG = LocationUtil.class.getSimpleName();

    //region Members
    private final LocationGeocoder locationGeocoder;
    private final Context context;
    //endregion

    //region Constructors
    public LocationUtil(LocationGeocoder locationGeocoder, Context context) {
        Validator.validateNotNull(locationGeocoder);
        Validator.validateNotNull(context);

        this.locationGeocoder = locationGeocoder;
        this.context = context;
    }
    //endregion

    //region Public methods
    public LocationEntity getLocationEntityWithAllFieldsFilled(LocationEntity locationEntity) {
        Validator.validateNotNull(locationEntity);
        LocationEntity location = null;
        double latitude;
        double longitude;
        // Without coordinates they come from a name/country lookup; if that finds nothing, the
        // whole call returns null.
        if (!locationEntity.hasLatitudeAndLongitude()) {
            location = getLocationWithLatitudeAndLongitude(
                    locationEntity.getName(),
                    locationEntity.getCountry());
            if (location == null) {
                return null;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            latitude = locationEntity.getLatitude();
            longitude = locationEntity.getLongitude();
        }
        String name = locationEntity.getName();
        String country = locationEntity.getCountry();
        String countryFullName = locationEntity.getCountryFullName();
        // Reverse lookup runs only when name or country is null or empty; a missing full country
        // name alone does not trigger it. Each blank field is then taken from the lookup result,
        // which is never null at this point.
        if (locationEntity.getName() == null || locationEntity.getName().isEmpty() || locationEntity.getCountry() == null || locationEntity.getCountry().isEmpty()) {
            location = getLocationFromLatitudeLongitude(latitude, longitude);
            if (name == null || name.length() <= 0) {
                name = location.getName();
            }
            if (country == null || country.length() <= 0) {
                country = location.getCountry();
            }
            if (countryFullName == null || countryFullName.length() <= 0) {
                countryFullName = location.getCountryFullName();
            }
        }
        return new LocationEntity(name, country, latitude, longitude, null, countryFullName);
    }
    //endregion

    //region Private methods
    private LocationEntity getLocationFromLatitudeLongitude(double latitude, double longitude) {
        LocationEntity location = null;
        try {
            // A CannotGetLocationException and a null result both lead to the fallback below.
            location = locationGeocoder.getFromLocation(latitude, longitude);
        } catch (CannotGetLocationException ex) {
            //fall back to a generic location below
            location = null;
        }
        if (location == null) {
            // The fallback puts the same localized label in name and country and leaves the full
            // country name null, so callers always get an entity with the given coordinates.
            location = new LocationEntity(
                    context.getString(R.string.your_location),
                    context.getString(R.string.your_location),
                    latitude,
                    longitude,
                    null,
                    null);
        }
        return location;
    }

    private LocationEntity getLocationWithLatitudeAndLongitude(String name, String country) {
        // The lookup stops only when both are null. When just one is null, only the other goes
        // into the query.
        if (name == null && country == null) {
            return null;
        }
        // With both parts set the query is "name,country"; when one is null, only the other is
        // sent.
        String fullLocationName = name == null ? country : country == null ? name : name + "," + country;
        LocationEntity locationEntity;
        // At most one match is requested and only the first is used; a null or empty list makes
        // this lookup return null.
        List<LocationEntity> locations = locationGeocoder.getFromLocationName(fullLocationName, 1);
        if (locations != null && locations.size() > 0) {
            locationEntity = locations.get(0);
            return locationEntity;
        }
        return null;
    }
    //endregion
}
