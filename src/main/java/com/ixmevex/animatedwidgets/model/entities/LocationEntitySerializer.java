package com.ixmevex.animatedwidgets.model.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a {@link LocationEntity} to and from JSON. ApplicationSettingsRepository stores its
 * list of locations through the same two static methods, so both share one format.
 */
public class LocationEntitySerializer {

    /**
     * The JSON field names. Renaming one means that field can no longer be read from data saved
     * earlier.
     */
    private static final String LOCATION = "Location";
    private static final String COUNTRY = "Country";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String ALTITUDE = "Altitude";
    private static final String COUNTRY_FULL_NAME = "CountryFullName";

    /**
     * A null location gives null, so org.json leaves the key out.
     */
    public String toJsonString(final LocationEntity location) throws JSONException {
        return location == null ? null : toJsonObject(location).toString();
    }

    public LocationEntity toEntity(final String json) throws JSONException {
        return toEntity(new JSONObject(json));
    }

    public static JSONObject toJsonObject(final LocationEntity location) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LOCATION, location.getName());
        jsonObject.put(COUNTRY, location.getCountry());
        // With org.json, putting a null value removes the key, so a missing coordinate is simply
        // absent. A NaN or infinite coordinate throws JSONException.
        jsonObject.put(LATITUDE, location.getLatitude());
        jsonObject.put(LONGITUDE, location.getLongitude());
        jsonObject.put(ALTITUDE, location.getAltitude());
        jsonObject.put(COUNTRY_FULL_NAME, location.getCountryFullName());
        return jsonObject;
    }

    public static LocationEntity toEntity(final JSONObject jsonObject) {
        // isNull is true for a missing key or a JSON null. Checking it first keeps the coordinate
        // null instead of the NaN that optDouble returns.
        return new LocationEntity(
                jsonObject.optString(LOCATION, null),
                jsonObject.optString(COUNTRY, null),
                jsonObject.isNull(LATITUDE) ? null : jsonObject.optDouble(LATITUDE),
                jsonObject.isNull(LONGITUDE) ? null : jsonObject.optDouble(LONGITUDE),
                jsonObject.isNull(ALTITUDE) ? null : jsonObject.optDouble(ALTITUDE),
                jsonObject.optString(COUNTRY_FULL_NAME, null));
    }
}
