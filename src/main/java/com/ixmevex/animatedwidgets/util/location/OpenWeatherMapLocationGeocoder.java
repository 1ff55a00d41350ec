/*
 * Turns a place name into candidate locations, and a coordinate pair into one location, by calling
 * OpenWeatherMap over HTTP and parsing the JSON reply into LocationEntity objects. Each public
 * method builds a URL, fetches the body through the shared HttpConnectionUtil, then passes the
 * text to its matching parser. The name search uses the find endpoint. The reverse lookup reuses
 * the weather URL from OpenWeatherConstants, with metric units and the current language, and reads
 * name, country and coordinates from that reply. Malformed JSON in either reply is rethrown as
 * IoGeocoderException carrying the raw body.
 */
package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.repositories.OpenWeatherConstants;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.LocaleUtil;
import com.ixmevex.animatedwidgets.util.exceptions.IoGeocoderException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get coordinates for location names and vice versa using OpenWeatherMap API.
 */
public class OpenWeatherMapLocationGeocoder implements LocationGeocoder {
    private static final String TAG = "OpenWeatherMapLocationGeocoder";

    private final LocaleUtil localeUtil;
    private final HttpConnectionUtil httpConnectionUtil;

    public OpenWeatherMapLocationGeocoder(final HttpConnectionUtil httpConnectionUtil,
                                          final LocaleUtil localeUtil) {
        this.httpConnectionUtil = httpConnectionUtil;
        this.localeUtil = localeUtil;
    }

    /**
     * The name is URL-encoded as UTF-8 so spaces and non-ASCII letters survive the query string;
     * for example, "São Paulo" becomes "S%C3%A3o+Paulo".
     */
    private String constructFindLocationUrl(final String locationName) {
        final StringBuilder urlBuilder = new StringBuilder("http://api.openweathermap.org/data/2.5/find?");
        urlBuilder.append("appid=").append("YOUR_OPENWEATHERMAP_APP_ID").append("&");
        urlBuilder.append("mode=json&");
        urlBuilder.append("q=");
        try {
            urlBuilder.append(URLEncoder.encode(locationName, "utf-8"));
        } catch (UnsupportedEncodingException usException) {
            usException.getMessage();
        }
        return urlBuilder.toString();
    }

    /**
     * Units are fixed to metric, but the parser reads only name, sys.country and coord from this
     * reply, so the unit choice does not change the returned location.
     */
    private String constructUrl(final double latitude, final double longitude, final String localeTag) {
        return OpenWeatherConstants.constructUrl(latitude, longitude, WeatherMeasureUnits.METRIC, localeTag);
    }

    /**
     * Parses the find reply's "list" array, in array order, into locations. A maxResults of zero
     * or below makes the loop bound non-positive, so the result is an empty list.
     */
    private List<LocationEntity> parseFoundLocations(final String responseJson, final int maxResults) {
        try {
            final JSONObject jsonObject = new JSONObject(responseJson);
            final JSONArray jsonArray = jsonObject.getJSONArray("list");
            final List<LocationEntity> foundLocations = new ArrayList<>();

            final int searchResultsLength;
            // The bound is the smaller of the array length and maxResults; with 5 entries and
            // maxResults 3, only indexes 0 to 2 are read.
            if (jsonArray.length() <= maxResults) {
                searchResultsLength = jsonArray.length();
            } else {
                searchResultsLength = maxResults;
            }

            for (int i = 0; i < searchResultsLength; i++) {
                final JSONObject jsonObjectEl = jsonArray.getJSONObject(i);

                final String foundLocationName = jsonObjectEl.getString("name");
                // A skipped entry still uses up one of the maxResults slots, so the returned list
                // can be shorter than the cap even when more entries exist.
                if (foundLocationName == null || foundLocationName.length() == 0) {
                    continue;
                }

                final JSONObject sysObject = jsonObjectEl.getJSONObject("sys");
                final String countryName = sysObject.getString("country");

                final JSONObject coordObject = jsonObjectEl.getJSONObject("coord");

                final double longitude = coordObject.getDouble("lon");
                final double latitude = coordObject.getDouble("lat");

                // The country value from sys fills both the second and the last constructor
                // arguments, and the fifth argument stays null.
                foundLocations.add(new LocationEntity(foundLocationName, countryName, latitude, longitude, null, countryName));
            }

            return foundLocations;
        } catch (JSONException jsonException) {
            jsonException.getMessage();
            final String jsonInvalidErrorMessage = "The json response is invalid: " + responseJson;
            throw new IoGeocoderException(jsonInvalidErrorMessage, jsonException);
        }
    }

    /**
     * Reads a single weather object rather than a list. Unlike the search parser, it passes null
     * as the last constructor argument instead of the country.
     */
    private LocationEntity parseLocation(final String responseJson) {
        try {
            final JSONObject jsonObject = new JSONObject(responseJson);

            final String foundLocationName = jsonObject.getString("name");
            final JSONObject sysObject = jsonObject.getJSONObject("sys");
            final String countryCode = sysObject.getString("country");
            final JSONObject coordObject = jsonObject.getJSONObject("coord");

            final double longitude = coordObject.getDouble("lon");
            final double latitude = coordObject.getDouble("lat");
            return new LocationEntity(foundLocationName, countryCode, latitude, longitude, null, null);
        } catch (JSONException jsonException) {
            jsonException.getMessage();
            final String jsonInvalidErrorMessage = "The json response is invalid: " + responseJson;
            throw new IoGeocoderException(jsonInvalidErrorMessage, jsonException);
        }
    }

    @Override
    public LocationEntity getFromLocation(final double latitude, final double longitude) {
        // The current language code from LocaleUtil is added to the request URL.
        final String url = constructUrl(latitude, longitude, this.localeUtil.getCurrentLanguageCode());

        final String response = this.httpConnectionUtil.getHttpResponse(url);
        return parseLocation(response);
    }

    @Override
    public List<LocationEntity> getFromLocationName(final String locationName, final int maxResults) {
        // Only JSON errors are wrapped in this class; whatever getHttpResponse throws passes
        // through unchanged.
        final String url = constructFindLocationUrl(locationName);

        final String response = this.httpConnectionUtil.getHttpResponse(url);
        return parseFoundLocations(response, maxResults);
    }
}
